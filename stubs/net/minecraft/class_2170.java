// Stand-in for Minecraft's command manager, host code not served by Maven Central.
package net.minecraft;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class class_2170 {
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) { return LiteralArgumentBuilder.literal(literal); }

    /** Where commands are registered. */
    public enum class_5364 { DEDICATED }

    private class_2170() {}
}
