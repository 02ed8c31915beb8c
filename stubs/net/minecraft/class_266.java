// Stand-in for Minecraft's ScoreboardObjective (class_266): only what this mod calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A named objective of a scoreboard. */
public class class_266 {
    private final class_269 scoreboard;
    private final String name;
    private final class_274 criterion;
    /**
     * Final here, with no way to change them, unlike Minecraft, whose objective lets its display
     * name, render type, auto-update flag and number format be set again later.
     */
    private final class_2561 displayName;
    private final class_274.class_275 renderType;
    private final boolean displayAutoUpdate;
    @Nullable private final class_9022 numberFormat;

    public class_266(class_269 scoreboard, String name, class_274 criterion, class_2561 displayName,
            class_274.class_275 renderType, boolean displayAutoUpdate, @Nullable class_9022 numberFormat) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.criterion = criterion;
        this.displayName = displayName;
        this.renderType = renderType;
        this.displayAutoUpdate = displayAutoUpdate;
        this.numberFormat = numberFormat;
    }

    public class_269 getScoreboard() { return scoreboard; }
    public String getName() { return name; }
    public class_274 getCriterion() { return criterion; }
    public class_2561 getDisplayName() { return displayName; }
    public class_274.class_275 getRenderType() { return renderType; }
    public boolean shouldDisplayAutoUpdate() { return displayAutoUpdate; }
    @Nullable public class_9022 getNumberFormat() { return numberFormat; }

    @Override public String toString() { return "Objective{" + name + "}"; }
}
