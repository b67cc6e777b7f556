// Stand-in for Minecraft's dedicated server start, host code not served by Maven Central: it loads the
// mods found on the class path the way Fabric does, then reads console lines until "stop".
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class Main {
    private Main() {}

    /** Argument: the game directory, run/ when left out. */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        run(gameDir, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    public static void run(Path gameDir, BufferedReader console, PrintStream out) throws Exception {
        MinecraftServer server = start(gameDir, out);
        for (String line; (line = console.readLine()) != null && !line.strip().equals("stop"); ) {
            if (!line.isBlank()) server.console(line.strip());
        }
        server.stop();
    }

    public static MinecraftServer start(Path gameDir, PrintStream out) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        for (String entrypoint : FabricLoader.getInstance().entrypoints("main")) {
            ((ModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitialize();
        }
        return new MinecraftServer(out);
    }
}
