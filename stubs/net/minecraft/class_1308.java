// Stand-in for Minecraft's MobEntity (class_1308): only what this mod calls.
package net.minecraft;

/** A mob: goals (recorded at creation on the server), persistence, interactMob on right click. */
public abstract class class_1308 extends class_1309 {
    /** goalSelector. */
    public final class_1355 field_6201 = new class_1355();
    /** targetSelector. */
    public final class_1355 field_6185 = new class_1355();
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        if (world != null && !world.field_9236) this.method_5959();
    }

    /** createMobAttributes: max health and movement speed at their defaults. */
    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133()
                .method_26867(class_5134.field_23716)
                .method_26867(class_5134.field_23719);
    }

    /** initGoals: nothing by default. */
    protected void method_5959() { }

    /** setPersistent. */
    public void method_5971() { persistent = true; }

    /** isPersistent. */
    public boolean method_5947() { return persistent; }

    /** cannotDespawn. */
    public boolean method_17326() { return persistent; }

    /** canBeLeashedBy. */
    public boolean method_5931(class_1657 player) { return true; }

    /** interact: a player's right click goes to interactMob. */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // The real interact handles leashes and dead mobs before interactMob; this stub always
        // passes straight to interactMob.
        return method_5992(player, hand);
    }

    /** interactMob: passes by default. */
    protected class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("PersistenceRequired", persistent);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        persistent = nbt.method_10577("PersistenceRequired");
    }
}
