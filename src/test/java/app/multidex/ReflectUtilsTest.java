/*
 * Checks ReflectUtils lookups that climb from a class through its superclasses to find private
 * members declared higher up. Fields, methods by parameter types, methods by JVM descriptor,
 * constructors and static calls are all covered. The find methods throw on a miss, the descriptor
 * lookup returns null, and the field value helpers report failure through their return values
 * instead.
 */
package app.multidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;

public class ReflectUtilsTest {
    /**
     * Base keeps its members private, so a lookup started from Derived can only succeed by reading
     * declared members of each superclass in turn.
     */
    static class Base {
        private int count = 3;

        public Base() {
        }

        public Base(int count) {
            this.count = count;
        }

        /**
         * The JVM descriptor of this method is pick([[ILjava/lang/String;)[I.
         */
        private int[] pick(int[][] grid, String name) {
            return grid[name.length()];
        }

        private static String tag() {
            return "base";
        }
    }

    static class Derived extends Base {
    }

    @Test
    public void methodsAreFoundByDescriptorUpTheClassChain() throws Exception {
        assertEquals("size", ReflectUtils.findMethodBySignature(ArrayList.class, "size()I").getName());
        assertEquals(ReflectUtils.findMethod(Base.class, "pick", int[][].class, String.class),
                ReflectUtils.findMethodBySignature(Derived.class, "pick([[ILjava/lang/String;)[I"));
        assertNull(ReflectUtils.findMethodBySignature(Derived.class, "pick([[ILjava/lang/String;)I"));
    }

    @Test
    public void lookupsClimbSuperclassesAndThrowOnAMiss() throws Exception {
        assertEquals(Base.class, ReflectUtils.findField(Derived.class, "count").getDeclaringClass());
        // findMethod also accepts an instance and resolves the method from that instance's class.
        assertEquals(Base.class, ReflectUtils.findMethod(new Derived(), "pick", int[][].class, String.class).getDeclaringClass());
        assertEquals(Base.class, ReflectUtils.findConstructor(Derived.class, int.class).getDeclaringClass());
        // The private static tag is reached by starting from Derived.
        assertEquals("base", ReflectUtils.invokeStatic(Derived.class, "tag"));
        try {
            ReflectUtils.findField(Derived.class, "missing");
            fail();
        } catch (NoSuchFieldException expected) {
        }
        try {
            // Giving no parameter types fails, so the parameter types must match exactly and a
            // matching name alone is not enough.
            ReflectUtils.findMethod(Derived.class, "pick");
            fail();
        } catch (NoSuchMethodException expected) {
        }
        try {
            ReflectUtils.findConstructor(Derived.class, String.class);
            fail();
        } catch (NoSuchMethodException expected) {
        }
    }

    @Test
    public void fieldValuesAreSetAndReadWithoutThrowing() {
        Derived target = new Derived();
        // setFieldValue reports success as a boolean and getFieldValue gives null on a miss, where
        // findField would throw.
        assertEquals(true, ReflectUtils.setFieldValue(target, "count", 5));
        assertEquals(5, ReflectUtils.getFieldValue(target, "count"));
        assertFalse(ReflectUtils.setFieldValue(target, "missing", 5));
        assertNull(ReflectUtils.getFieldValue(target, "missing"));
    }
}
