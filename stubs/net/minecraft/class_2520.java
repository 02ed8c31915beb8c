// Stand-in for Minecraft's NbtElement (class_2520): a typed NBT value; toString gives its SNBT text.
package net.minecraft;

public interface class_2520 {
    class_2520 method_10707();

    /** Numbers, bytes and int arrays: the tags this mod stores without naming their classes. */
    record Prim(Object value) implements class_2520 {
        @Override public class_2520 method_10707() { return new Prim(value instanceof int[] a ? a.clone() : value); }

        @Override public String toString() {
            if (value instanceof Byte b) return b + "b";
            if (value instanceof Long l) return l + "L";
            if (value instanceof Double d) return d + "d";
            if (value instanceof int[] a) {
                StringBuilder sb = new StringBuilder("[I;");
                for (int i = 0; i < a.length; i++) sb.append(i == 0 ? "" : ",").append(a[i]);
                return sb.append(']').toString();
            }
            return String.valueOf(value);
        }

        long asLong() { return value instanceof Number n ? n.longValue() : 0L; }
    }
}
