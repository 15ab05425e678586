/*
 * Reflection helpers that look up constructors, methods and fields by searching a class and then
 * each superclass, making what they find accessible. Lookups by name throw when nothing matches,
 * while the wrappers for forName, static calls and field access swallow every Throwable and report
 * failure as null or false. Method lookup by JVM signature builds a descriptor for each declared
 * method and compares it as text.
 */
package app.multidex;

import android.support.annotation.NonNull;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class ReflectUtils {
    /**
     * Maps primitive type names to their JVM descriptor letters; read by appendDescriptor.
     */
    private static final ImmutableMap<String, String> PRIMITIVE_DESCRIPTORS;

    static {
        ImmutableMapBuilder<String, String> builder = new ImmutableMapBuilder<String, String>();
        builder.put("byte", "B");
        builder.put("char", "C");
        builder.put("short", "S");
        builder.put("int", "I");
        builder.put("long", "J");
        builder.put("float", "F");
        builder.put("double", "D");
        builder.put("void", "V");
        builder.put("boolean", "Z");

        PRIMITIVE_DESCRIPTORS = RegularImmutableMap.create(builder.size, builder.entries);
    }

    /**
     * Appends one '[' per array dimension, then a primitive letter or L, the name with dots as
     * slashes, and a semicolon: int[][] gives "[[I" and String[] gives "[Ljava/lang/String;".
     */
    private static void appendDescriptor(@NonNull Class<?> clz,
            @NonNull StringBuilder builder) {
        while (true) {
            String className = clz.getName();
            String value = PRIMITIVE_DESCRIPTORS.get(className);
            if (value != null) {
                builder.append(value);
                break;
            }
            if (clz.isArray()) {
                builder.append('[');
                clz = clz.getComponentType();
            } else {
                builder.append('L').append(className.replace(".", "/")).append(';');
                break;
            }
        }
    }

    /**
     * Null is ignored; setAccessible is called only when the object is not already accessible.
     */
    private static void makeAccessible(AccessibleObject accessibleObject) {
        if (accessibleObject == null) return;
        if (!accessibleObject.isAccessible()) {
            accessibleObject.setAccessible(true);
        }
    }

    /**
     * getConstructor sees public constructors only, and a match found on a superclass is returned
     * as is, so it builds an instance of that superclass.
     */
    public static <T> Constructor<T> findConstructor(Class<?> cls, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        Class<?> baseClass = cls;
        while (baseClass != null) {
            try {
                Constructor<T> constructor = (Constructor<T>)
                        baseClass.getConstructor(parameterTypes);
                makeAccessible(constructor);
                return constructor;
            } catch (NoSuchMethodException e) {
                baseClass = baseClass.getSuperclass();
            }
        }
        throw new NoSuchMethodException(
                "Constructor with parameters "
                        + Arrays.asList(parameterTypes) + " not found in " + cls
        );
    }

    /**
     * getDeclaredMethod matches any access level, and the nearest declaring class wins; interfaces
     * are not searched.
     */
    public static Method findMethod(Class<?> cls, String methodName, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        Class<?> baseClass = cls;
        while (baseClass != null) {
            try {
                Method method = baseClass.getDeclaredMethod(methodName, parameterTypes);
                makeAccessible(method);
                return method;
            } catch (NoSuchMethodException e) {
                baseClass = baseClass.getSuperclass();
            }
        }
        throw new NoSuchMethodException(
                "Method " + methodName
                        + " with parameters " + Arrays.asList(parameterTypes)
                        + " not found in " + cls
        );
    }


    /**
     * Compares each declared method against text like "toString()Ljava/lang/String;", subclass
     * before superclass, and returns the first match or null; the exception thrown on no match is
     * caught right away.
     */
    public static Method findMethodBySignature(Class<?> cls, String methodSignature) {
        try {
            Class<?> baseClass = cls;
            while (baseClass != null) {
                Method[] methods = baseClass.getDeclaredMethods();
                if (methods != null && methods.length > 0) {
                    for (Method method : methods) {
                        String name = method.getName();
                        Class<?> returnType = method.getReturnType();
                        Class<?>[] parameterTypes = method.getParameterTypes();
                        StringBuilder builder = new StringBuilder(name).append('(');
                        if (parameterTypes != null) {
                            for (Class<?> pType : parameterTypes) {
                                appendDescriptor(pType, builder);
                            }
                        }
                        builder.append(')');
                        appendDescriptor(returnType, builder);
                        if (methodSignature.equals(builder.toString())) {
                            makeAccessible(method);
                            return method;
                        }
                    }
                }
                baseClass = baseClass.getSuperclass();
            }
            throw new NoSuchMethodException("Method {" + methodSignature + "} not found in " + cls);
        } catch (NoSuchMethodException e) {
        }
        return null;
    }

    public static Method findMethod(Object obj, String methodName, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        return ReflectUtils.findMethod(obj.getClass(), methodName, parameterTypes);
    }

    /**
     * The nearest declaring class wins, so a field shadowed in a subclass hides the superclass
     * field of the same name.
     */
    public static Field findField(Class<?> cls, String fieldName) throws NoSuchFieldException {
        Class<?> baseClass = cls;
        while (baseClass != null) {
            try {
                Field field = baseClass.getDeclaredField(fieldName);
                makeAccessible(field);
                return field;
            } catch (NoSuchFieldException e) {
                baseClass = baseClass.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + cls);
    }

    public static Field findField(Object obj, String fieldName) throws NoSuchFieldException {
        return ReflectUtils.findField(obj.getClass(), fieldName);
    }

    /**
     * Any failure, including linkage errors, yields null.
     */
    public static <T> Class<T> forName(String className) {
        try {
            return (Class<T>) Class.forName(className);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * No parameter types are passed to findMethod, so only a no-argument static method is found; a
     * failure and a null result both return null.
     */
    public static <T> T invokeStatic(Class<?> cls, String methodName, Object... args) {
        T value = null;
        try {
            value = (T) ReflectUtils.findMethod(cls, methodName).invoke(null, args);
        } catch (Throwable e) {
        }
        return value;
    }


    /**
     * True only when both lookup and assignment succeed; the object's runtime class is searched.
     */
    public static boolean setFieldValue(Object obj, String fieldName, Object value) {
        boolean rv = false;
        try {
            findField(obj, fieldName).set(obj, value);
            rv = true;
        } catch (Throwable e) {
        }
        return rv;
    }

    /**
     * Returns null on any failure, which can't be told apart from a field holding null.
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        Object rv = null;
        try {
            rv = findField(obj, fieldName).get(obj);
        } catch (Throwable ignored) {
        }
        return rv;
    }
}
