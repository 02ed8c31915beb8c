// Stand-in for Minecraft's TypedActionResult (class_1271): only what this mod calls.
package net.minecraft;

/** An action result with a value (the stack in hand after an item use). */
public class class_1271<T> {
    private final class_1269 result;
    private final T value;

    public class_1271(class_1269 result, T value) {
        this.result = result;
        this.value = value;
    }

    /** success. */
    public static <T> class_1271<T> method_22427(T data) { return new class_1271<>(class_1269.field_5812, data); }
    /** consume. */
    public static <T> class_1271<T> method_22428(T data) { return new class_1271<>(class_1269.field_21466, data); }
    /** pass. */
    public static <T> class_1271<T> method_22430(T data) { return new class_1271<>(class_1269.field_5811, data); }
    /** fail. */
    public static <T> class_1271<T> method_22431(T data) { return new class_1271<>(class_1269.field_5814, data); }

    /** getResult. */
    public class_1269 method_5467() { return result; }
    /** getValue. */
    public T method_5466() { return value; }

    @Override public String toString() { return result + "(" + value + ")"; }
}
