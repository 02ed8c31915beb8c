// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): only what this mod calls.
package net.minecraft;

/** The client's connection handler: the packets themselves go through ClientPlayNetworking. */
public class class_634 {
    private final class_310 client;

    public class_634(class_310 client) {
        this.client = client;
    }

    /** Host-facing: the client this handler belongs to. */
    public class_310 getClient() { return client; }
}
