// Stand-in for Minecraft's LivingEntity (class_1309): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

/** An entity with health (from its type's attributes), hands, armour and status effects. */
public abstract class class_1309 extends class_1297 {
    private final class_5132 attributes;
    private float health;
    private class_1282 lastDamageSource;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    private final List<class_1799> armor = new ArrayList<>(Collections.nCopies(4, class_1799.field_8037));
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132.class_5133 builder = FabricDefaultAttributeRegistry.ATTRIBUTES.get(type);
        this.attributes = (builder != null ? builder : new class_5132.class_5133()).method_26866();
        this.health = method_6063();
    }

    // ---- attributes and health ---------------------------------------------------------------

    /** getAttributeValue. */
    public double method_26825(class_1320 attribute) { return attributes.method_26864(attribute); }

    /** getMaxHealth. */
    public float method_6063() { return (float) method_26825(class_5134.field_23716); }

    /** getHealth. */
    public float method_6032() { return health; }

    /** setHealth. */
    public void method_6033(float health) { this.health = Math.max(0f, Math.min(health, method_6063())); }

    /** isDead. */
    public boolean method_29504() { return health <= 0f; }

    /** getRecentDamageSource. */
    public class_1282 method_6081() { return lastDamageSource; }

    /**
     * damage: invulnerable entities (and the dead) take none; otherwise health drops, and a mob
     * whose health reaches 0 is removed from its world.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908() != null && method_37908().field_9236) return false;
        if (method_5655() || method_31481() || method_29504()) return false;
        lastDamageSource = source;
        method_6033(health - amount);
        // The real game removes a dead mob only after its death animation; this stub removes it at
        // once.
        if (method_29504() && !(this instanceof class_1657)) method_31472();
        return true;
    }

    // ---- hands and armour --------------------------------------------------------------------

    /** getStackInHand. */
    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? method_6047() : method_6079(); }

    /** setStackInHand. */
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack; else offHand = stack;
    }

    /** getMainHandStack. */
    public class_1799 method_6047() { return mainHand; }

    /** getOffHandStack. */
    public class_1799 method_6079() { return offHand; }

    /** getArmorItems: feet, legs, chest, head. */
    @Override public Iterable<class_1799> method_5661() { return armor; }

    // ---- status effects ----------------------------------------------------------------------

    /** addStatusEffect: replaces an effect of the same type. */
    public boolean method_6092(class_1293 effect) {
        // The real method merges with an existing effect of the same type and can refuse one; this
        // stub always replaces and returns true.
        effects.put(effect.method_5579(), effect);
        return true;
    }

    /** hasStatusEffect. */
    public boolean method_6059(class_1291 type) { return effects.containsKey(type); }

    /** getStatusEffect. */
    public class_1293 method_6112(class_1291 type) { return effects.get(type); }

    /** getStatusEffects. */
    public Collection<class_1293> method_6026() { return Collections.unmodifiableCollection(effects.values()); }

    /** removeStatusEffect. */
    public boolean method_6016(class_1291 type) { return effects.remove(type) != null; }

    // ---- misc --------------------------------------------------------------------------------

    /** getRandom: the world's random. */
    public class_5819 method_6051() { return method_37908() != null ? method_37908().field_9229 : null; }

    /** travel (no physics). */
    public void method_6091(class_243 movementInput) { }

    /** tick: status effects run down. */
    @Override
    public void method_5773() {
        super.method_5773();
        effects.values().removeIf(e -> !e.tick());
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10566("Health", new class_2520.Prim((double) health));
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("Health")) {
            // getLong truncates: whole-point health round-trips, which is all this stand-in keeps.
            method_6033(nbt.method_10537("Health"));
        }
    }
}
