// Stand-in for Minecraft's DamageSource (class_1282): only what this mod calls.
package net.minecraft;

/** What dealt damage: a type name and the attacking entity, if any. */
public class class_1282 {
    private final String name;
    private final class_1297 attacker;

    public class_1282(String name, class_1297 attacker) {
        this.name = name;
        this.attacker = attacker;
    }

    /** A player's melee attack. */
    public static class_1282 playerAttack(class_1657 player) { return new class_1282("player", player); }

    /** getAttacker. */
    public class_1297 method_5529() { return attacker; }

    /** getName. */
    public String method_5525() { return name; }

    @Override public String toString() { return "DamageSource (" + name + (attacker != null ? ", " + attacker : "") + ")"; }
}
