/*
 * Writes one timestamped line per staff message to a UTF-8 file under the game directory, to the
 * server log, to both or to neither, as the config chose at the last init. The writer and the
 * console flag are static state guarded by the class lock, so init, message and shutdown never
 * interleave. Nothing is written until init has run, and after shutdown lines reach only the
 * console.
 */
package com.quaderia.staffchat.logging;

import com.quaderia.staffchat.StaffChat;
import com.quaderia.staffchat.config.StaffChatConfig;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * One line per staff message to the audit file and/or the console. Synchronized, since several
 * threads may call it.
 */
public final class AuditLogger {
    private AuditLogger() {}

    private static BufferedWriter file;
    private static boolean toConsole;

    /** Closes any open file, then opens security.log-file (under the game directory) for appending. */
    public static synchronized void init(StaffChatConfig cfg) {
        // Closing first lets a config reload call init again without leaving the old writer open;
        // the lock is re-entrant, so this nested call does not block.
        shutdown();
        // This flag is set before the file check, so console logging still works with file logging
        // off.
        toConsole = cfg.security.logToConsole;
        if (!cfg.security.logToFile) return;
        try {
            // An absolute log-file path is used as it stands, since resolve returns it unchanged;
            // a relative one such as logs/staffchat-audit.log lands under the game directory.
            Path path = FabricLoader.getInstance().getGameDir().resolve(cfg.security.logFile);
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            file = Files.newBufferedWriter(path, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // After a failure file stays null, so later lines go only to the console, if that is
            // on.
            StaffChat.LOGGER.warn("[StaffChat] Failed to open audit log: {}", e.toString());
        }
    }

    public static synchronized void message(UUID sender, String name, String text, int recipients, String status) {
        // withNano(0) keeps the time to whole seconds; a delivered line ends like "DELIVERED Mod1
        // (<uuid>) -> 1: first".
        String line = String.format("[%s] %s %s (%s) -> %d: %s",
                LocalDateTime.now().withNano(0), status, name, sender, recipients, text);
        if (toConsole) StaffChat.LOGGER.info("[StaffChat] [Audit] {}", line);
        if (file == null) return;
        try {
            file.write(line);
            file.newLine();
            // Flushing after each line lets the file be read while the server still runs.
            file.flush();
        } catch (IOException e) {
            StaffChat.LOGGER.warn("[StaffChat] Failed to write audit log: {}", e.toString());
        }
    }

    public static synchronized void shutdown() {
        if (file == null) return;
        try {
            file.close();
        } catch (IOException ignored) {}
        // The field is cleared even when close failed, so message never writes to a closed writer.
        file = null;
    }
}
