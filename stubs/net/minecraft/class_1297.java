// Stand-in for Minecraft's Entity (class_1297): only what this mod calls.
package net.minecraft;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An entity: type, world, UUID, position and facing, custom name, tracked data, NBT save/load,
 * removal. No physics: velocity is only kept.
 */
public abstract class class_1297 implements class_1275, class_5568, class_9015 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private class_1937 world;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity;
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean sneaking;
    private boolean removed;
    /** dataTracker. */
    public final class_2945 field_6011;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.velocity = class_243.field_1353;
        this.field_6011 = new class_2945(this);
        this.method_5693();
    }

    /** initDataTracker: subclasses start their tracked values here. */
    protected void method_5693() { }

    /** getType. */
    public class_1299<?> method_5864() { return type; }

    /** getId: the entity's number in this run. */
    public int method_5628() { return id; }

    /** getWorld. */
    public class_1937 method_37908() { return world; }

    /** getServer: the server of the entity's server world, null on the client. */
    public net.minecraft.server.MinecraftServer method_5682() {
        return world instanceof class_3218 serverWorld ? serverWorld.method_8503() : null;
    }

    // ---- identity and names ------------------------------------------------------------------

    @Override public UUID method_5667() { return uuid; }

    /** setUuid. */
    public void method_5826(UUID uuid) { this.uuid = uuid; }

    /** getName: the custom name if set, else the entity type's name. */
    @Override public class_2561 method_5477() { return customName != null ? customName : type.method_5897(); }

    @Override public class_2561 method_5797() { return customName; }

    /** setCustomName. */
    public void method_5665(class_2561 name) { this.customName = name; }

    /** hasCustomName. */
    public boolean method_16914() { return customName != null; }

    /** setCustomNameVisible. */
    public void method_5880(boolean visible) { this.customNameVisible = visible; }

    /** isCustomNameVisible. */
    public boolean method_5807() { return customNameVisible; }

    /** getNameForScoreboard (ScoreHolder): the UUID text; players use their name. */
    public String method_5820() { return uuid.toString(); }

    /** hasPermissionLevel: only players (with an op level) have one. */
    public boolean method_5687(int level) { return false; }

    // ---- position ------------------------------------------------------------------------------

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public int method_31477() { return (int) Math.floor(x); }
    public int method_31478() { return (int) Math.floor(y); }
    public int method_31479() { return (int) Math.floor(z); }

    @Override public class_2338 method_24515() { return new class_2338(method_31477(), method_31478(), method_31479()); }

    /** setPosition. */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** refreshPositionAndAngles. */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    /** setYaw. */
    public void method_36456(float yaw) { this.yaw = yaw; }
    /** setPitch. */
    public void method_36457(float pitch) { this.pitch = pitch; }

    /** squaredDistanceTo(x, y, z). */
    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** squaredDistanceTo(entity). */
    public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }

    /** setVelocity (kept, nothing moves). */
    public void method_18799(class_243 velocity) { this.velocity = velocity; }

    /** getVelocity. */
    public class_243 method_18798() { return velocity; }

    // ---- state -------------------------------------------------------------------------------

    public boolean method_5715() { return sneaking; }
    /** setSneaking. */
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }
    /** Host-facing name of setSneaking. */
    public void setSneaking(boolean sneaking) { method_5660(sneaking); }

    /** isInvulnerable. */
    public boolean method_5655() { return false; }

    /** isPushable. */
    public boolean method_5810() { return true; }

    /** pushAwayFrom (no physics: nothing moves). */
    public void method_5697(class_1297 entity) { }

    /** getArmorItems: none for a plain entity. */
    public Iterable<class_1799> method_5661() { return Collections.emptyList(); }

    /** damage: a plain entity takes none. */
    public boolean method_5643(class_1282 source, float amount) { return false; }

    /** interact: what a player's right click on this entity does; nothing by default. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    /** tick: one game tick for this entity. */
    public void method_5773() { }

    // ---- removal -----------------------------------------------------------------------------

    /** discard: removes the entity from its world. */
    public void method_31472() {
        if (removed) return;
        removed = true;
        if (world != null) world.removeEntity(this);
    }

    /** isRemoved. */
    public boolean method_31481() { return removed; }

    /** Marks the entity removed without touching the world (the world calls this when it drops it). */
    public void setRemoved() { removed = true; }

    // ---- NBT ---------------------------------------------------------------------------------

    /** writeNbt: position, rotation, UUID, custom name, then the entity's own data. */
    public class_2487 method_5647(class_2487 nbt) {
        // Unlike Minecraft, this stub saves no velocity ("Motion") and none of the other entity
        // flags, and it stores "Rotation" as doubles where Minecraft uses floats.
        nbt.method_10566("Pos", doubles(x, y, z));
        nbt.method_10566("Rotation", doubles(yaw, pitch));
        nbt.method_25927("UUID", uuid);
        // The name is stored as plain text in this stub; Minecraft stores it as JSON text.
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        if (customNameVisible) nbt.method_10556("CustomNameVisible", true);
        method_5652(nbt);
        return nbt;
    }

    /** readNbt: what writeNbt saved, then the entity's own data. */
    public void method_5651(class_2487 nbt) {
        // A missing or wrong-sized "Pos" list leaves the position unchanged in this stub;
        // Minecraft reads zeros.
        if (nbt.method_10580("Pos") instanceof class_2499 pos && pos.size() == 3) {
            method_5814(num(pos, 0), num(pos, 1), num(pos, 2));
        }
        if (nbt.method_10580("Rotation") instanceof class_2499 rot && rot.size() == 2) {
            yaw = (float) num(rot, 0);
            pitch = (float) num(rot, 1);
        }
        if (nbt.method_10545("UUID")) uuid = nbt.method_25926("UUID");
        // A missing "CustomName" clears the name in this stub; Minecraft leaves it as it was.
        customName = nbt.method_10545("CustomName") ? class_2561.method_43470(nbt.method_10558("CustomName")) : null;
        customNameVisible = nbt.method_10577("CustomNameVisible");
        method_5749(nbt);
    }

    /** saveNbt: the type id ("id") and writeNbt, as needed by {@link class_1299#loadEntity}. */
    public boolean saveNbt(class_2487 nbt) {
        class_2960 typeId = class_7923.field_41177.method_10221(type);
        if (removed || typeId == null) return false;
        nbt.method_10582("id", typeId.toString());
        method_5647(nbt);
        return true;
    }

    /** writeCustomDataToNbt: the entity's own data. */
    public void method_5652(class_2487 nbt) { }

    /** readCustomDataFromNbt. */
    public void method_5749(class_2487 nbt) { }

    private static class_2499 doubles(double... values) {
        class_2499 list = new class_2499();
        for (double v : values) list.add(new class_2520.Prim(v));
        return list;
    }

    /** The element under a key, or null (put returns the previous value, which is then put back). */
    private static double num(class_2499 list, int i) {
        return list.get(i) instanceof class_2520.Prim p && p.value() instanceof Number n ? n.doubleValue() : 0.0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id
                + ", x=" + String.format("%.2f", x) + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
