// Stand-in for Minecraft's PlayerEntity (class_1657): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

/**
 * A player: profile (UUID and name), inventory (36 main slots, armour, off hand), messages.
 * Host-facing: {@link #interact}, {@link #attack}, {@link #messages}, {@link #messageSink}.
 */
public abstract class class_1657 extends class_1309 {
    /** Every message sent to any player is also given here (plain text) when set. */
    public static Consumer<String> messageSink;

    /** The messages sent to this player, as plain text; action bar ones start with "[actionbar] ". */
    public final List<String> messages = new ArrayList<>();

    private final GameProfile profile;
    private final class_1661 inventory;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        this.inventory = new class_1661(this);
        this.method_5826(profile.getId());
    }

    /** getGameProfile. */
    public GameProfile method_7334() { return profile; }

    /** getName: the profile name. */
    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    @Override public String method_5820() { return profile.getName(); }

    /** getInventory. */
    public class_1661 method_31548() { return inventory; }

    /** giveItemStack: inserts into the inventory; false when it did not all fit. */
    public boolean method_7270(class_1799 stack) { return method_31548().method_7394(stack); }

    /** dropItem(stack, retainOwnership): the stack as an item entity spawned at the player's feet; null when empty. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23318(), method_23321(), stack);
        method_37908().method_8649(item);
        return item;
    }

    /** sendMessage(text, actionBar): kept in {@link #messages} and given to {@link #messageSink}. */
    public void method_7353(class_2561 message, boolean overlay) {
        String line = (overlay ? "[actionbar] " : "") + message.getString();
        messages.add(line);
        Consumer<String> sink = messageSink;
        if (sink != null) sink.accept(line);
    }

    @Override public class_1799 method_6047() { return method_31548().method_7391(); }

    @Override public class_1799 method_6079() { return method_31548().offHand.get(0); }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        class_1661 inv = method_31548();
        if (hand == class_1268.field_5808) inv.main.set(inv.selectedSlot, stack);
        else inv.offHand.set(0, stack);
    }

    @Override public Iterable<class_1799> method_5661() { return method_31548().armor; }

    /**
     * Host-facing: the player right-clicks an entity with a hand (Entity.interact; for mobs this
     * is interactMob).
     */
    public class_1269 interact(class_1297 entity, class_1268 hand) {
        if (entity == null || entity.method_31481()) return class_1269.field_5811;
        return entity.method_5688(this, hand);
    }

    /** Host-facing: the player attacks (left-clicks) an entity: its damage with this player as attacker. */
    public boolean attack(class_1297 target) {
        if (target == null || target == this || target.method_31481()) return false;
        // The real attack uses the player's attack damage and weapon; this stub always deals a
        // fixed 1.0.
        return target.method_5643(class_1282.playerAttack(this), 1.0f);
    }
}
