/*
 * Prepends extra native library directories to a PathClassLoader's search path by reflection.
 * install finds the loader's DexPathList, first by the field name and otherwise by scanning the
 * class hierarchy for a field of that type. It then patches two fields on that object: the
 * directory field, which may be a File array or a List, and the element array, whose entries
 * DexElementFactory builds. Both field lookups try a known name first, then fall back to the first
 * declared array field whose name contains "native" and "Library". A failure on the element array
 * is fatal only if the directory field could not be patched.
 */
package app.multidex;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SecondaryDexInjector {
    /**
     * Puts libraryDirs ahead of the class loader's existing native library directories and
     * elements, so they are searched first. A null or empty array leaves the loader untouched.
     */
    public static void install(PluginInfo pluginInfo, File[] libraryDirs) {
        try {
            Object pathList = null;
            if (libraryDirs != null && libraryDirs.length > 0) {
                PathClassLoader pathClassLoader = pluginInfo.classLoader;
                // The lookup by name comes first; a null result triggers the hierarchy scan below.
                Object fieldValue = ReflectUtils.getFieldValue(pathClassLoader, "pathList");
                if (fieldValue == null) {
                    // Look up the class hierarchy for a field of type DexPathList.
                    Class<?> cls = pathClassLoader.getClass();
                    Field pathListField;
                    search:
                    while (true) {
                        Field[] declaredFields = cls.getDeclaredFields();
                        if (declaredFields != null && declaredFields.length > 0) {
                            int length = declaredFields.length;
                            for (int i = 0; i < length; i++) {
                                Field field = declaredFields[i];
                                if (field != null && "dalvik.system.DexPathList".equals(field.getType().getName())) {
                                    pathListField = field;
                                    break search;
                                }
                            }
                        }
                        cls = cls.getSuperclass();
                        // The scan ends once cls is ClassLoader or Object, or has no superclass,
                        // and then leaves the field null.
                        if (cls == null || cls.isAssignableFrom(ClassLoader.class)) {
                            pathListField = null;
                            break;
                        }
                    }
                    if (pathListField != null) {
                        pathListField.setAccessible(true);
                        pathList = pathListField.get(pathClassLoader);
                    }
                } else {
                    pathList = fieldValue;
                }
                if (pathList == null) {
                    // Without a DexPathList nothing can be patched, so this throws before any
                    // field has been changed.
                    throw new RuntimeException("Can not found lib paths -1");
                }

                Field directoriesField = findNativeLibraryDirectoriesField(pathList);
                boolean patched;
                if (directoriesField != null) {
                    Class<?> type = directoriesField.getType();
                    if (File[].class.isAssignableFrom(type)) {
                        File[] existing = (File[]) directoriesField.get(pathList);
                        // The new directories go first; for example, [a] prepended to an existing
                        // [x, y] gives [a, x, y].
                        directoriesField.set(pathList, FileUtils.concat(libraryDirs, existing));
                        patched = true;
                    } else if (List.class.isAssignableFrom(type)) {
                        // A null or empty existing list is replaced by just the new directories.
                        // Either way, a new list is assigned rather than the old one being edited
                        // in place.
                        List list = (List) directoriesField.get(pathList);
                        List<File> dirs = new ArrayList<>(libraryDirs.length);
                        Collections.addAll(dirs, libraryDirs);
                        if (list != null && list.size() > 0) {
                            dirs.addAll(list);
                        }
                        directoriesField.set(pathList, dirs);
                        patched = true;
                    } else {
                        // An unrecognized field type counts as unpatched, which makes success of
                        // the element step below mandatory.
                        patched = false;
                    }
                } else {
                    patched = false;
                }

                try {
                    Field elementsField = findNativeLibraryElementsField(pathList);
                    if (elementsField == null) {
                        throw new RuntimeException("Can not found lib paths -1");
                    }
                    // The element type is taken from the field's array component type, so the new
                    // array can be assigned back to that field.
                    Class<?> componentType = elementsField.getType().getComponentType();
                    Object elements = elementsField.get(pathList);
                    // The new elements go before the existing ones, matching the order used for
                    // the directories.
                    elementsField.set(pathList, FileUtils.concatArrays(createElemArray(componentType, libraryDirs), elements));
                } catch (Throwable th) {
                    // Failing here is tolerated once the directories were patched.
                    if (!patched) {
                        throw th;
                    }
                }
            }
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    /**
     * Builds an array typed as cls, one element per file, in the same order as libraryDirs.
     */
    private static Object createElemArray(Class<?> cls, File[] libraryDirs) {
        // One factory serves every element, since they all share the same component type.
        DexElementFactory dexElementFactory = new DexElementFactory(cls);
        int length = libraryDirs.length;
        // Array.newInstance makes an array of the real element type rather than Object[], so
        // install can assign it to the reflected field.
        Object elements = Array.newInstance(cls, length);
        for (int i = 0; i < length; i++) {
            Array.set(elements, i, dexElementFactory.newElement(libraryDirs[i]));
        }
        return elements;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Returns the DexPathList's directory field, made accessible, or null. Failures of the named
     * lookup are swallowed. The fallback scans only the object's own declared fields and requires
     * the type to be exactly File[].
     */
    private static Field findNativeLibraryDirectoriesField(Object obj) {
        Field field;
        Class cls = obj.getClass();
        try {
            field = ReflectUtils.findField(cls, "nativeLibraryDirectories");
        } catch (Throwable th) {
            field = null;
        }
        if (field != null) {
            field.setAccessible(true);
        } else {
            Field[] declaredFields = cls.getDeclaredFields();
            if (declaredFields != null && declaredFields.length > 0) {
                List<Field> matches = new ArrayList<>();
                for (Field candidate : declaredFields) {
                    if (candidate != null && candidate.getType().isArray()) {
                        String name = candidate.getName();
                        if (candidate.getType() == File[].class && name.contains("native") && name.contains("Library")) {
                            // If several fields match, the first one returned by getDeclaredFields
                            // is used.
                            matches.add(candidate);
                        }
                    }
                }
                if (matches.size() <= 0) {
                    field = null;
                } else {
                    field = matches.get(0);
                    field.setAccessible(true);
                }
            } else {
                field = null;
            }
        }
        return field;
    }

    /**
     * Uses the same lookup strategy as the directories field, but the fallback accepts any array
     * type, because the element class is not known here.
     */
    private static Field findNativeLibraryElementsField(Object obj) {
        Field field;
        Class cls = obj.getClass();
        try {
            field = ReflectUtils.findField(cls, "nativeLibraryPathElements");
        } catch (Throwable th) {
            field = null;
        }
        if (field != null) {
            field.setAccessible(true);
        } else {
            Field[] declaredFields = cls.getDeclaredFields();
            if (declaredFields != null && declaredFields.length > 0) {
                List<Field> matches = new ArrayList<>();
                for (Field candidate : declaredFields) {
                    if (candidate != null) {
                        Class<?> type = candidate.getType();
                        if (type.isArray()) {
                            String name = candidate.getName();
                            if (name.contains("native") && name.contains("Library")) {
                                // As with the directories field, the first match returned by
                                // getDeclaredFields is used.
                                matches.add(candidate);
                            }
                        }
                    }
                }
                if (matches.size() <= 0) {
                    field = null;
                } else {
                    field = matches.get(0);
                    field.setAccessible(true);
                }
            } else {
                field = null;
            }
        }
        return field;
    }
}
