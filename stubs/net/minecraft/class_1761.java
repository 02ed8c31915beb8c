// Stand-in for Minecraft's ItemGroup (class_1761): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** A creative tab: display name, icon and the entries its collector adds. */
public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final class_7914 entryCollector;

    private class_1761(class_2561 displayName, Supplier<class_1799> icon, class_7914 entryCollector) {
        this.displayName = displayName;
        this.icon = icon;
        this.entryCollector = entryCollector;
    }

    /** getDisplayName. */
    public class_2561 method_7737() { return displayName; }

    /** getIcon. */
    public class_1799 method_7747() { return icon == null ? class_1799.field_8037 : icon.get(); }

    /** The stacks the tab lists, in the order its entry collector adds them. */
    public List<class_1799> displayStacks() {
        List<class_1799> out = new ArrayList<>();
        // The collector runs on every call here; the game fills the list when its entries update
        // and returns that list.
        if (entryCollector != null) entryCollector.accept(new class_8128(), out::add);
        return Collections.unmodifiableList(out);
    }

    /** ItemGroup.Entries. */
    public interface class_7704 {
        /** add(stack). */
        void method_45420(class_1799 stack);

        /** add(item). */
        default void method_45421(class_1935 item) { method_45420(new class_1799(item)); }
    }

    /** ItemGroup.DisplayContext (nothing this mod reads). */
    public static final class class_8128 { }

    /** ItemGroup.EntryCollector. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_1761.class_8128 displayContext, class_1761.class_7704 entries);
    }

    /** ItemGroup.Builder. */
    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43470("");
        private Supplier<class_1799> icon;
        private class_7914 entries;

        public class_1761.class_7913 method_47317(class_1761.class_7914 collector) { this.entries = collector; return this; }
        public class_1761.class_7913 method_47320(Supplier<class_1799> icon) { this.icon = icon; return this; }
        public class_1761.class_7913 method_47321(class_2561 displayName) { this.displayName = displayName; return this; }
        public class_1761 method_47324() { return new class_1761(displayName, icon, entries); }
    }
}
