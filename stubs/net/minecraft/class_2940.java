// Stand-in for Minecraft's TrackedData (class_2940): only what this mod calls.
package net.minecraft;

/** The key of a tracked value: an id and the handler of its type. */
public class class_2940<T> {
    private final int id;
    private final class_2941<T> handler;

    public class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    /** getId. */
    public int method_12713() { return id; }

    /** getType. */
    public class_2941<T> method_12712() { return handler; }

    @Override public String toString() { return "<entity data: " + id + ">"; }
}
