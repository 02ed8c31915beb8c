// Stand-in for Minecraft's StringNbtReader (class_2522): parses the SNBT text that the NBT stand-ins write.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2522 {
    private final String s;
    private int i;

    private class_2522(String s) { this.s = s; }

    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        class_2522 r = new class_2522(snbt);
        // Text after the closing brace is ignored here, while Minecraft's reader rejects trailing
        // data.
        if (!(r.value() instanceof class_2487 c)) throw new CommandSyntaxException("Expected a compound");
        return c;
    }

    private class_2520 value() throws CommandSyntaxException {
        skip();
        char c = peek();
        if (c == '{') {
            class_2487 out = new class_2487();
            i++;
            skip();
            if (peek() == '}') { i++; return out; }
            while (true) {
                skip();
                String key = peek() == '"' ? quoted() : bare();
                skip();
                expect(':');
                out.method_10566(key, value());
                skip();
                if (peek() == ',') { i++; continue; }
                expect('}');
                return out;
            }
        }
        if (c == '[') {
            i++;
            // Only int arrays are read; byte and long arrays, which Minecraft parses, fall through
            // as lists.
            if (s.startsWith("I;", i)) {
                i += 2;
                java.util.List<Integer> ints = new java.util.ArrayList<>();
                skip();
                while (peek() != ']') {
                    skip();
                    ints.add(Integer.parseInt(bare()));
                    skip();
                    if (peek() == ',') i++;
                }
                i++;
                return new class_2520.Prim(ints.stream().mapToInt(Integer::intValue).toArray());
            }
            class_2499 list = new class_2499();
            skip();
            if (peek() == ']') { i++; return list; }
            while (true) {
                list.add(value());
                skip();
                if (peek() == ',') { i++; continue; }
                expect(']');
                return list;
            }
        }
        if (c == '"') return class_2519.method_23256(quoted());
        // Only b, l and d suffixes and plain ints become numbers; true, false, s or f suffixes and
        // unsuffixed decimals stay strings here, unlike Minecraft.
        String word = bare();
        try {
            char last = Character.toLowerCase(word.charAt(word.length() - 1));
            String digits = word.substring(0, word.length() - 1);
            if (last == 'b') return new class_2520.Prim(Byte.parseByte(digits));
            if (last == 'l') return new class_2520.Prim(Long.parseLong(digits));
            if (last == 'd') return new class_2520.Prim(Double.parseDouble(digits));
            return new class_2520.Prim(Integer.parseInt(word));
        } catch (RuntimeException e) {
            return class_2519.method_23256(word);
        }
    }

    private String quoted() throws CommandSyntaxException {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (peek() != '"') {
            char c = s.charAt(i++);
            sb.append(c == '\\' ? s.charAt(i++) : c);
        }
        i++;
        return sb.toString();
    }

    private String bare() {
        int start = i;
        while (i < s.length() && "{}[],:\" ".indexOf(s.charAt(i)) < 0) i++;
        return s.substring(start, i);
    }

    private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    private char peek() throws CommandSyntaxException {
        if (i >= s.length()) throw new CommandSyntaxException("Unexpected end of SNBT");
        return s.charAt(i);
    }

    private void expect(char c) throws CommandSyntaxException {
        if (peek() != c) throw new CommandSyntaxException("Expected '" + c + "' at " + i + " in SNBT");
        i++;
    }
}
