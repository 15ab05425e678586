/*
 * Wraps one element class and builds an instance of it by reflection for each folder it is given.
 */
package app.multidex;

import java.io.File;

/**
 * Makes elements of a class loader's own element type for a folder, through that type's public
 * constructor taking a File (DexPathList$NativeLibraryElement on current Android).
 */
final class DexElementFactory {
    private final Class<?> elementType;

    DexElementFactory(Class<?> elementType) {
        this.elementType = elementType;
    }

    Object newElement(File dir) {
        try {
            // The constructor is looked up again on every call. Any reflective failure, including
            // an exception thrown inside the constructor, becomes a RuntimeException that names
            // the type.
            return ReflectUtils.findConstructor(this.elementType, File.class).newInstance(dir);
        } catch (ReflectiveOperationException exc) {
            throw new RuntimeException("Can not create element of " + this.elementType, exc);
        }
    }
}
