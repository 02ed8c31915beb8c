// Stand-in for Minecraft's ScoreHolder (class_9015): only what this mod calls.
package net.minecraft;

/** Whatever can have scores: known on the scoreboard by a name (a player by their name). */
public interface class_9015 {
    /** getNameForScoreboard */
    String method_5820();

    /** A holder that is just a name (as scoreboard commands make for fake players). */
    static class_9015 fromName(String name) {
        return new class_9015() {
            @Override public String method_5820() { return name; }
            @Override public String toString() { return name; }
        };
    }
}
