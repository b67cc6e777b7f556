// Stand-in for Minecraft's server player, host code not served by Maven Central.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Prints each thing the player receives on a line of its own. */
public class class_3222 {
    public final class_3244 field_13987 = new class_3244(this);
    private final MinecraftServer server;
    private final String name;
    private final int opLevel;
    /** The offline-mode UUID of the name, so a player keeps it across restarts. */
    private final UUID id;

    public class_3222(MinecraftServer server, String name, int opLevel) {
        this.server = server;
        this.name = name;
        this.opLevel = opLevel;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID method_5667() { return id; }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public MinecraftServer method_5682() { return server; }
    public class_2168 commandSource() { return new class_2168(server, this, opLevel); }

    public void method_7353(class_2561 text, boolean actionBar) { show(actionBar ? "actionbar" : "chat", text.getString()); }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        show("sound", sound.id() + " " + volume + " " + pitch);
    }

    void show(String kind, String what) { server.log("[" + name + "] " + kind + ": " + what); }
}
