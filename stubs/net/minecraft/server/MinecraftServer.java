// Stand-in for Minecraft's server, host code not served by Maven Central: a console-driven server.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.PrintStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.lucko.fabric.api.permissions.v0.PermissionCheckEvent;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7157;
import net.minecraft.class_7471;

/**
 * Unlike Minecraft's server, it has no worlds or network: console lines add players, permission
 * grants and chat, the constructor itself registers commands and fires SERVER_STARTED, and its own
 * permission provider answers TRUE only for nodes granted by a perm line, else DEFAULT.
 */
public class MinecraftServer {
    private final class_3324 players = new class_3324();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    /** Nodes granted by the console's perm line, by player name. */
    private final Map<String, Set<String>> grants = new ConcurrentHashMap<>();
    private final PrintStream out;

    /** Registers the commands and the permission provider, then fires SERVER_STARTED. */
    public MinecraftServer(PrintStream out) {
        this.out = out;
        PermissionCheckEvent.EVENT.register((source, node) -> source.player() != null
                && grants.getOrDefault(source.player().method_5477().getString(), Set.of()).contains(node)
                ? TriState.TRUE : TriState.DEFAULT);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public class_3324 method_3760() { return players; }

    public void log(String line) { out.println(line); }

    /** One console line: join NAME [OPLEVEL], perm NAME NODE, NAME: text, NAME: /command or /command. */
    public void console(String line) {
        String[] words = line.split(" +");
        if (line.startsWith("/")) {
            command(new class_2168(this, null, 4), line);
        } else if (words[0].equals("join") && words.length > 1) {
            players.add(new class_3222(this, words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0));
        } else if (words[0].equals("perm") && words.length > 2) {
            grants.computeIfAbsent(words[1], k -> ConcurrentHashMap.newKeySet()).add(words[2]);
        } else {
            int colon = line.indexOf(": ");
            class_3222 player = colon < 0 ? null : players.method_14566(line.substring(0, colon));
            if (player == null) {
                log("Unknown line: " + line);
                return;
            }
            String text = line.substring(colon + 2);
            if (text.startsWith("/")) command(player.commandSource(), text);
            else player.field_13987.handleDecoratedMessage(new class_7471(text));
        }
    }

    /** Runs "/command" for the source; returns its result, 0 when it does not parse. */
    public int command(class_2168 source, String line) {
        try {
            return dispatcher.execute(line.substring(1), source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    public void stop() { ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this); }
}
