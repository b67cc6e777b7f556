// Stand-in for Minecraft's player list, host code not served by Maven Central.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_5477().getString().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void add(class_3222 player) { players.add(player); }

    /** Sends a chat message to everyone, unless a listener of ALLOW_CHAT_MESSAGE stops it. */
    public void broadcast(class_7471 message, class_3222 sender) {
        class_2561 name = sender.method_5477();
        if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, sender, new class_2556.class_7602(name))) return;
        class_2561 line = class_2561.method_43470("<" + name.getString() + "> ").method_10852(message.method_46291());
        for (class_3222 p : players) p.method_7353(line, false);
    }
}
