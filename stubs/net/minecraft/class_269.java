// Stand-in for Minecraft's Scoreboard (class_269): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Objectives by name and, per score holder name, a score per objective. Host/test reading:
 * {@link #getScore(String, String)}.
 */
public class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<String, Map<class_266, int[]>> scores = new HashMap<>();

    /** addObjective: fails if the name is taken, as in the game. */
    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName, class_274.class_275 renderType,
            boolean displayAutoUpdate, @Nullable class_9022 numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        class_266 objective = new class_266(this, name, criterion, displayName, renderType, displayAutoUpdate, numberFormat);
        objectives.put(name, objective);
        return objective;
    }

    /** getNullableObjective */
    @Nullable
    public class_266 method_1170(@Nullable String name) { return name == null ? null : objectives.get(name); }

    /** getOrCreateScore: the holder's score for the objective, 0 when new. */
    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        int[] cell = scores.computeIfAbsent(holder.method_5820(), k -> new LinkedHashMap<>())
                .computeIfAbsent(objective, k -> new int[1]);
        // Setting a score here only writes the cell; the game's score access also reports the
        // change to the scoreboard.
        return new class_9014() {
            @Override public int method_55409() { return cell[0]; }
            @Override public void method_55410(int score) { cell[0] = score; }
        };
    }

    /** The score of the named holder for the named objective, or null if there is none. */
    @Nullable
    public Integer getScore(String holderName, String objectiveName) {
        class_266 objective = objectives.get(objectiveName);
        Map<class_266, int[]> byObjective = scores.get(holderName);
        if (objective == null || byObjective == null) return null;
        int[] cell = byObjective.get(objective);
        return cell == null ? null : cell[0];
    }

    public List<class_266> getObjectives() { return new ArrayList<>(objectives.values()); }

    public void removeObjective(class_266 objective) {
        objectives.remove(objective.getName(), objective);
        for (Map<class_266, int[]> m : scores.values()) m.remove(objective);
    }
}
