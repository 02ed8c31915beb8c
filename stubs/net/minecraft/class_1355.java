// Stand-in for Minecraft's GoalSelector (class_1355): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The goals added to a mob, with their priorities, in the order they were added. */
public class class_1355 {
    public record Prioritized(int priority, class_1352 goal) { }

    private final List<Prioritized> goals = new ArrayList<>();

    /** add. */
    public void method_6277(int priority, class_1352 goal) { goals.add(new Prioritized(priority, goal)); }

    /** getGoals. */
    public List<Prioritized> getGoals() { return Collections.unmodifiableList(goals); }
}
