// Stand-in for Minecraft's NbtCompound (class_2487): a typed map of NBT values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 value) { return entries.put(key, value); }
    public class_2520 method_10580(String key) { return entries.get(key); }
    public void method_10551(String key) { entries.remove(key); }
    public boolean method_10545(String key) { return entries.containsKey(key); }

    public void method_10582(String key, String value) { entries.put(key, class_2519.method_23256(value)); }
    public void method_10569(String key, int value) { entries.put(key, new Prim(value)); }
    public void method_10544(String key, long value) { entries.put(key, new Prim(value)); }
    public void method_10556(String key, boolean value) { entries.put(key, new Prim((byte) (value ? 1 : 0))); }
    public void method_25927(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        entries.put(key, new Prim(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    public String method_10558(String key) { return entries.get(key) instanceof class_2519 s ? s.method_10714() : ""; }
    public int method_10550(String key) { return (int) num(key); }
    public long method_10537(String key) { return num(key); }
    public boolean method_10577(String key) { return num(key) != 0; }
    public class_2487 method_10562(String key) { return entries.get(key) instanceof class_2487 c ? c : new class_2487(); }
    public UUID method_25926(String key) {
        if (entries.get(key) instanceof Prim p && p.value() instanceof int[] a && a.length == 4) {
            return new UUID(((long) a[0] << 32) | (a[1] & 0xFFFFFFFFL), ((long) a[2] << 32) | (a[3] & 0xFFFFFFFFL));
        }
        throw new IllegalArgumentException("Expected a UUID at " + key);
    }

    private long num(String key) { return entries.get(key) instanceof Prim p ? p.asLong() : 0L; }

    @Override public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    /**
     * Two compounds with the same entries put in a different order print different text, so here
     * they are unequal and may hash apart, while Minecraft compares the entry maps and ignores
     * order.
     */
    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : class_2519.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
