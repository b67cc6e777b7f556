/*
 * Holds two pieces of static state read by the chat listener: the set of player UUIDs in toggle
 * mode and the current quick prefix. The set is a concurrent key set and the prefix is volatile,
 * so updates made by reload or toggle calls on other threads are visible to readers. persist
 * writes the set as a JSON array of UUID strings, and restore reads that same shape back, adding
 * to whatever is already in memory.
 */
package com.quaderia.staffchat.chat;

import com.quaderia.staffchat.StaffChat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Per-player toggle state for staff chat mode. Optionally persisted to disk
 * so toggled players stay in chat mode after server reboot.
 *
 * Stored at: {@code <gameDir>/data/staffchat/toggled.json}
 */
public final class StaffChatState {
    private StaffChatState() {}

    private static final Set<UUID> TOGGLED = ConcurrentHashMap.newKeySet();
    /**
     * Replaced by setQuickPrefix from config. Null is stored as empty, which turns the quick
     * prefix off because stripQuickPrefix returns null for an empty prefix.
     */
    private static volatile String quickPrefix = "@";

    public static void setQuickPrefix(String prefix) { quickPrefix = prefix == null ? "" : prefix; }

    public static boolean isToggled(UUID playerId) { return playerId != null && TOGGLED.contains(playerId); }

    /**
     * Returns the new state. A successful add means the player was off and is now on (true);
     * otherwise the player is removed and false is returned.
     */
    public static boolean toggle(UUID playerId) {
        if (TOGGLED.add(playerId)) return true;
        TOGGLED.remove(playerId);
        return false;
    }

    public static void setToggled(UUID playerId, boolean on) {
        if (on) TOGGLED.add(playerId);
        else TOGGLED.remove(playerId);
    }

    public static int toggledCount() { return TOGGLED.size(); }

    /**
     * If {@code raw} starts with the configured quick-prefix, returns the payload.
     * Otherwise returns {@code null}.
     */
    public static String stripQuickPrefix(String raw) {
        if (raw == null) return null;
        // Read once into a local so a concurrent setQuickPrefix cannot change the prefix between
        // the checks and the substring.
        String prefix = quickPrefix;
        if (prefix == null || prefix.isEmpty()) return null;
        if (!raw.startsWith(prefix)) return null;
        // With prefix "!!", "!!  hi " yields "hi", while "!!" or "!!   " yields null, so an empty
        // payload is left to public chat.
        String rest = raw.substring(prefix.length()).trim();
        if (rest.isEmpty()) return null;
        return rest;
    }

    // --- persistence --------------------------------------------------------

    public static void persist() {
        Path file = persistPath();
        try {
            // Parent directories are created first so the first save works on a fresh game
            // directory. An IO failure is logged at warn level and the in-memory set is left
            // untouched.
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            // Hand-rolled JSON-array serialization.
            StringBuilder sb = new StringBuilder("[");
            boolean first = true;
            // Entries come out in the set's iteration order, which has no fixed sequence, so two
            // saves of the same set may list UUIDs differently.
            for (UUID id : TOGGLED) {
                if (!first) sb.append(",");
                sb.append("\"").append(id.toString()).append("\"");
                first = false;
            }
            sb.append("]");
            // writeString with default options truncates any existing file, so the file holds
            // exactly the set at the time of the call.
            Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            StaffChat.LOGGER.warn("[StaffChat] Failed to persist toggled state: {}", e.toString());
        }
    }

    public static void restore() {
        Path file = persistPath();
        if (!Files.exists(file)) return;
        try {
            String s = Files.readString(file, StandardCharsets.UTF_8).trim();
            // Expect: ["uuid1","uuid2", ...]. If empty, treat as nothing.
            if (s.isEmpty() || s.equals("[]")) return;
            if (!s.startsWith("[") || !s.endsWith("]")) return;
            String body = s.substring(1, s.length() - 1).trim();
            if (body.isEmpty()) return;
            // Splitting on commas works because UUID strings contain none. Each token must be
            // quoted with at least one character between the quotes, and a token that is not a
            // valid UUID is dropped silently.
            for (String part : body.split(",")) {
                String token = part.trim();
                if (!token.startsWith("\"") || !token.endsWith("\"") || token.length() < 3) continue;
                String uuidStr = token.substring(1, token.length() - 1);
                try {
                    TOGGLED.add(UUID.fromString(uuidStr));
                } catch (IllegalArgumentException ignored) {}
            }
            // The logged count is the whole set size, which includes any entries present before
            // restore ran.
            StaffChat.LOGGER.info("[StaffChat] Restored {} toggled-state entries from disk.", TOGGLED.size());
        } catch (IOException e) {
            StaffChat.LOGGER.warn("[StaffChat] Failed to restore toggled state: {}", e.toString());
        }
    }

    private static Path persistPath() {
        return FabricLoader.getInstance().getGameDir().resolve("data").resolve("staffchat").resolve("toggled.json");
    }
}
