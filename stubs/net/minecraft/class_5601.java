// Stand-in for Minecraft's EntityModelLayer (class_5601): only what this mod calls.
package net.minecraft;

/** A model layer: the model id and the layer name. */
public class class_5601 {
    private final class_2960 id;
    private final String name;

    public class_5601(class_2960 id, String name) {
        this.id = id;
        this.name = name;
    }

    /** getId */
    public class_2960 method_35743() { return id; }

    /** getName */
    public String method_35744() { return name; }

    @Override public String toString() { return id + "#" + name; }
}
