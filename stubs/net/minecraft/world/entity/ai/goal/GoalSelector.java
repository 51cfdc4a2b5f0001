// Stand-in of Minecraft's GoalSelector for this mod: runs goals by priority, one per flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        // Kept sorted by priority; Minecraft's goal set keeps the order goals were added.
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    /** the goals now running */
    public List<Goal> running() {
        return goals.stream().filter(e -> e.running).map(e -> e.goal).toList();
    }

    /** tick: stop what may not go on, start what may, tick what runs */
    public void m_25373_() {
        for (Entry e : goals) {
            if (e.running && !e.goal.m_8045_()) {
                e.running = false;
                e.goal.m_8041_();
            }
        }
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running || !canReplaceAll(e) || !e.goal.m_8036_()) continue;
            for (Entry other : goals) {
                if (other.running && conflicts(other, e)) {
                    other.running = false;
                    other.goal.m_8041_();
                }
            }
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : goals) if (e.running) e.goal.m_8037_();
    }

    private static boolean conflicts(Entry a, Entry b) {
        return a.goal.m_7684_().stream().anyMatch(b.goal.m_7684_()::contains);
    }

    /** a goal may start if every running goal sharing a flag ranks below it and can be interrupted */
    private boolean canReplaceAll(Entry e) {
        for (Entry other : goals) {
            if (other != e && other.running && conflicts(other, e)
                    && (other.priority <= e.priority || !other.goal.m_6767_())) return false;
        }
        return true;
    }
}
