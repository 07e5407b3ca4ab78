// Stand-in for brigadier's CommandDispatcher: literal command trees, run by their words.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = root;
        // Literal words only; unlike brigadier, no arguments are parsed.
        for (String word : input.trim().split("\\s+")) {
            node = node.getChild(word);
            if (node == null) {
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
