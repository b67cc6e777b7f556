// Stand-in for Brigadier (not served by Maven Central): parses a command line against the registered
// trees, a literal before the greedy argument, and runs the node it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(roots, input, source, arguments);
        if (command == null) throw new CommandSyntaxException(() -> "Unknown or incomplete command: " + input);
        return command.run(new CommandContext<>(source, arguments));
    }

    /** The command that input reaches among nodes the source may use; null when none does. */
    private Command<S> parse(List<ArgumentBuilder<S, ?>> nodes, String input, S source, Map<String, Object> arguments) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!(node instanceof LiteralArgumentBuilder) || !node.getRequirement().test(source)) continue;
            String literal = ((LiteralArgumentBuilder<S>) node).getLiteral();
            if (input.equals(literal) && node.getCommand() != null) return node.getCommand();
            if (input.startsWith(literal + " ")) {
                Command<S> found = parse(node.getArguments(), input.substring(literal.length() + 1), source, arguments);
                if (found != null) return found;
            }
        }
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (node instanceof RequiredArgumentBuilder && node.getRequirement().test(source) && !input.isEmpty()) {
                arguments.put(((RequiredArgumentBuilder<S, ?>) node).getName(), input);
                return node.getCommand();
            }
        }
        return null;
    }
}
