// Stand-in for Minecraft's MutableText (class_5250): text with its appended siblings; styles kept minimal.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();
    public class_124 formatting;

    public class_5250(String text) { this.text = text; }

    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }

    /**
     * Keeps only the last formatting given, unlike Minecraft, whose formatted call adds each
     * formatting to the text's style.
     */
    public class_5250 method_27692(class_124 formatting) { this.formatting = formatting; return this; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public String toString() { return getString(); }
}
