// Stand-in for Minecraft's VillagerResemblingModel (class_620): only what this mod calls.
package net.minecraft;

/** The villager-shaped model, kept as its root part. */
public class class_620<T extends class_1297> {
    private final class_630 root;

    public class_620(class_630 root) { this.root = root; }

    /** getPart */
    public class_630 method_32008() { return root; }
}
