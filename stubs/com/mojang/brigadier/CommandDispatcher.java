// Stand-in for brigadier's CommandDispatcher: only what this mod calls, plus execute for the host.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the command tree; parses input strings against it and runs the matched command. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /** Builds the literal and adds it under the root (merging with an existing node of that name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node that is now in the tree, which after a merge is the earlier one with
        // that name. Brigadier returns the freshly built node instead.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /**
     * Parses the input (no leading slash) and runs the command of the last node reached.
     * Throws CommandSyntaxException when the input does not lead to a runnable command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parse<S> parse = descend(root, reader, source, new LinkedHashMap<>());
        if (parse.error != null) throw parse.error;
        if (parse.cursor < input.length()) {
            String msg = parse.node == root ? "Unknown or incomplete command" : "Incorrect argument for command";
            throw new CommandSyntaxException(msg, input, parse.cursor);
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        return command.run(new CommandContext<>(source, input, parse.arguments));
    }

    /** Result of walking the tree: last node reached, its arguments, how far the input was read, or an error. */
    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor, CommandSyntaxException error) {}

    /** Tries the children of {@code node} at the reader's cursor; prefers a branch that reads all input. */
    private Parse<S> descend(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        Parse<S> best = null;
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(arguments);
            Parse<S> result;
            try {
                child.parse(reader, childArgs);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                if (firstError == null) firstError = e;
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                result = descend(child, reader, source, childArgs);
            } else {
                result = new Parse<>(child, childArgs, reader.getCursor(), null);
            }
            if (result.error == null && result.cursor == reader.getTotalLength()) return result;
            if (best == null) best = result;
        }
        reader.setCursor(start);
        if (best != null) return best;
        if (firstError != null) return new Parse<>(node, arguments, start, firstError);
        return new Parse<>(node, arguments, start, null);
    }
}
