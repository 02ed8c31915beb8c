// Stand-in for Minecraft's ItemStack (class_1799): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** An item, a count and an optional NBT compound. */
public final class class_1799 {
    /** EMPTY: air, count 0. */
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);

    private final class_1792 item;
    private int count;
    private class_2487 nbt;

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** isEmpty: air or a count of zero or less. */
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getItem: air for an empty stack. */
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    /** isOf. */
    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    /** getCount. */
    public int method_7947() { return method_7960() ? 0 : count; }

    /** setCount. */
    public void method_7939(int count) { if (this != field_8037) this.count = count; }

    /** increment. */
    public void method_7933(int amount) { method_7939(count + amount); }

    /** decrement. */
    public void method_7934(int amount) { method_7933(-amount); }

    /** getMaxCount. */
    public int method_7914() { return method_7909().method_7882(); }

    /** isStackable. */
    public boolean method_7946() { return method_7914() > 1; }

    /** getNbt: null when the stack has none. */
    public class_2487 method_7969() { return nbt; }

    /** hasNbt. */
    public boolean method_7985() { return nbt != null && !nbt.toString().equals("{}"); }

    /** getOrCreateNbt. */
    public class_2487 method_7948() {
        if (nbt == null) nbt = new class_2487();
        return nbt;
    }

    /** setNbt. */
    public void method_7980(class_2487 nbt) { if (this != field_8037) this.nbt = nbt; }

    /** split: takes up to amount items off this stack into a new one. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 out = method_7972();
        out.method_7939(taken);
        method_7934(taken);
        return taken <= 0 ? field_8037 : out;
    }

    /** copy. */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        if (nbt != null) copy.nbt = nbt.method_10707();
        return copy;
    }

    /** getName: a custom name (display.Name) if set, else the item's name for this stack. */
    public class_2561 method_7964() {
        if (nbt != null && nbt.method_10545("display")) {
            class_2487 display = nbt.method_10562("display");
            // Only the text field is kept here, and plain text is accepted; the game parses full
            // JSON text and drops a Name it cannot read.
            if (display.method_10545("Name")) return class_2561.method_43470(plainName(display.method_10558("Name")));
        }
        return method_7909().method_7864(this);
    }

    /** A display name is stored as JSON text ({"text":"..."}) or, here, as plain text. */
    private static String plainName(String stored) {
        String s = stored.trim();
        if (s.startsWith("{") && s.contains("\"text\"")) {
            try {
                com.google.gson.JsonElement e = com.google.gson.JsonParser.parseString(s);
                if (e.isJsonObject() && e.getAsJsonObject().has("text")) return e.getAsJsonObject().get("text").getAsString();
            } catch (RuntimeException ignored) { }
        }
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) return s.substring(1, s.length() - 1);
        return stored;
    }

    /** writeNbt: {id:"ns:path",Count:Nb,tag:{...}}. */
    public class_2487 method_7953(class_2487 out) {
        out.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        out.method_10566("Count", new class_2520.Prim((byte) method_7947()));
        if (nbt != null) out.method_10566("tag", nbt.method_10707());
        return out;
    }

    /** fromNbt: the item is looked up by id in the item registry (unknown ids give air). */
    public static class_1799 method_7915(class_2487 in) {
        class_1792 item = class_7923.field_41178.method_10223(new class_2960(in.method_10558("id")));
        if (item == null || item == class_1802.field_8162) return field_8037;
        class_1799 stack = new class_1799(item, in.method_10550("Count"));
        if (in.method_10545("tag")) stack.nbt = in.method_10562("tag").method_10707();
        return stack;
    }

    /** inventoryTick: the item's hook, for a stack carried by an entity. */
    public void method_7917(class_1937 world, class_1297 entity, int slot, boolean selected) {
        if (!method_7960()) method_7909().method_7888(this, world, entity, slot, selected);
    }

    /** use. */
    public class_1271<class_1799> method_7913(class_1937 world, class_1657 user, class_1268 hand) {
        return method_7909().method_7836(world, user, hand);
    }

    /** useOnBlock. */
    public class_1269 method_7981(class_1838 context) {
        return method_7909().method_7884(context);
    }

    /** getTooltip: the name, then the item's tooltip lines. */
    public List<class_2561> method_7950(class_1657 player, class_1836 context) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(method_7964());
        // Only the name and the item's own lines here; the game also adds enchantments, the
        // advanced-mode id and other lines.
        method_7909().method_7851(this, player == null ? null : player.method_37908(), lines, context);
        return lines;
    }

    /** areEqual: same item, count and NBT. */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        if (a.method_7960() && b.method_7960()) return true;
        return a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    /** canCombine: same item and same NBT. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7909() != b.method_7909()) return false;
        if (a.method_7960() && b.method_7960()) return true;
        // An empty compound counts as no NBT here; the game compares the compounds themselves, so
        // {} and none differ.
        return Objects.equals(nbtText(a), nbtText(b));
    }

    private static String nbtText(class_1799 s) { return s.method_7985() ? s.nbt.toString() : null; }

    @Override public String toString() {
        return method_7947() + " " + class_7923.field_41178.method_10221(method_7909()) + (method_7985() ? " " + nbt : "");
    }
}
