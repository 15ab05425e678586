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
     * Puts fileArr ahead of the class loader's existing native library directories and elements,
     * so they are searched first. A null or empty array leaves the loader untouched.
     */
    public static void install(PluginInfo pluginInfo, File[] fileArr) {
        try {
            Object pathList = null;
            if (fileArr != null && fileArr.length > 0) {
                PathClassLoader pathClassLoader = pluginInfo.classLoader;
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
                    throw new RuntimeException("Can not found lib paths -1");
                }

                Field directoriesField = findNativeLibraryDirectoriesField(pathList);
                boolean patched;
                if (directoriesField != null) {
                    Class cls = File[].class;
                    Class type = directoriesField.getType();
                    // The directory field may be a File[] or a List, depending on the DexPathList
                    // layout; any other type leaves it unpatched.
                    if (cls.isAssignableFrom(type)) {
                        File[] existing = (File[]) directoriesField.get(pathList);
                        directoriesField.set(pathList, FileUtils.concat(fileArr, existing));
                        patched = true;
                    } else if (List.class.isAssignableFrom(type)) {
                        List list = (List) directoriesField.get(pathList);
                        List arrayList = new ArrayList(fileArr.length);
                        Collections.addAll(arrayList, fileArr);
                        if (list != null && list.size() > 0) {
                            arrayList.addAll(list);
                        }
                        directoriesField.set(pathList, arrayList);
                        patched = true;
                    } else {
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
                    Class<?> componentType = elementsField.getType().getComponentType();
                    Object elements = elementsField.get(pathList);
                    // The new elements are built with the field's own component type, so the
                    // combined array can be assigned back to the field.
                    elementsField.set(pathList, FileUtils.concatArrays(createElemArray(componentType, fileArr), elements));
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
     * Builds an array typed as cls, one element per file, in the same order as fileArr.
     */
    private static Object createElemArray(Class<?> cls, File[] fileArr) {
        DexElementFactory dexElementFactory = new DexElementFactory(cls);
        int length = fileArr.length;
        Object newInstance = Array.newInstance(cls, length);
        for (int i = 0; i < length; i++) {
            Array.set(newInstance, i, dexElementFactory.newElement(fileArr[i]));
        }
        return newInstance;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Looks the field up by name first. Any lookup failure falls back to scanning the declared
     * fields, and null means nothing matched.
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
            // The field is private in DexPathList, so it must be made accessible before get and
            // set.
            field.setAccessible(true);
        } else {
            Field[] declaredFields = cls.getDeclaredFields();
            if (declaredFields != null && declaredFields.length > 0) {
                List arrayList = new ArrayList();
                for (Field field3 : declaredFields) {
                    if (field3 != null && field3.getType().isArray()) {
                        String name = field3.getName();
                        if (field3.getType() == File[].class && name.contains("native") && name.contains("Library")) {
                            arrayList.add(field3);
                        }
                    }
                }
                if (arrayList.size() <= 0) {
                    field = null;
                } else {
                    field = (Field) arrayList.get(0);
                    field.setAccessible(true);
                }
            } else {
                field = null;
            }
        }
        return field;
    }

    /**
     * Same lookup as the directories field, but for the elements field. Null means nothing
     * matched.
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
                List arrayList = new ArrayList();
                for (Field field3 : declaredFields) {
                    if (field3 != null) {
                        Class<?> type = field3.getType();
                        if (type.isArray()) {
                            String name = field3.getName();
                            if (name.contains("native") && name.contains("Library")) {
                                arrayList.add(field3);
                            }
                        }
                    }
                }
                if (arrayList.size() <= 0) {
                    field = null;
                } else {
                    field = (Field) arrayList.get(0);
                    field.setAccessible(true);
                }
            } else {
                field = null;
            }
        }
        return field;
    }
}
