// Stand-in for Brigadier (not served by Maven Central): a named argument node; the only argument
// type here, the greedy string, takes the rest of the input.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.StringArgumentType;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;

    private RequiredArgumentBuilder(String name) { this.name = name; }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, StringArgumentType type) {
        return new RequiredArgumentBuilder<>(name);
    }

    @Override protected RequiredArgumentBuilder<S, T> getThis() { return this; }

    public String getName() { return name; }
}
