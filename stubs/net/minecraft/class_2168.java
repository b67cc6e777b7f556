// Stand-in for Minecraft's command source, host code not served by Maven Central.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** A player's source, or the console's when player is null. */
public record class_2168(MinecraftServer server, class_3222 player, int level) {
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException(class_2561.method_43470("A player is required to run this command here"));
        return player;
    }

    public MinecraftServer method_9211() { return server; }
    public boolean method_9259(int required) { return level >= required; }
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { send(feedback.get()); }
    public void method_9213(class_2561 error) { send(error); }

    private void send(class_2561 text) {
        if (player != null) player.method_7353(text, false);
        else server.log("[Server] " + text.getString());
    }
}
