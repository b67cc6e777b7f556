/*
 * Writes a StaffChatConfig back to config.conf by building a new HOCON tree that mirrors the keys
 * ConfigLoader reads. The tree is saved to a temporary file and then moved over the real file
 * atomically, so readers see either the old file or the complete new one. Because the tree is
 * built from scratch, comments or unknown keys in the existing file are not kept.
 */
package com.quaderia.staffchat.config;

import com.quaderia.staffchat.StaffChat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.hocon.HoconConfigurationLoader;

public final class ConfigWriter {
    private static final String FILE_NAME = "config.conf";
    private ConfigWriter() {}

    /**
     * Returns true only after the move succeeds. Any IOException or RuntimeException is logged and
     * gives false.
     */
    public static boolean save(StaffChatConfig cfg) {
        Path dir    = FabricLoader.getInstance().getConfigDir().resolve("staffchat");
        Path target = dir.resolve(FILE_NAME);
        // The temporary file sits in the same directory so the atomic move stays on one
        // filesystem.
        Path tmp    = dir.resolve(FILE_NAME + ".tmp");

        try {
            if (!Files.exists(dir)) Files.createDirectories(dir);

            HoconConfigurationLoader loader = HoconConfigurationLoader.builder()
                    .path(tmp).build();

            // createNode gives an empty root, so only the values set below reach the file.
            CommentedConfigurationNode root = loader.createNode();
            var staffNode = root.node("staffchat");

            // chat
            staffNode.node("chat",  "format").set(cfg.chat.format);
            // Passing two path elements creates the intermediate chat node as needed; the same
            // pattern applies to every section below.
            staffNode.node("chat",  "quick-prefix").set(cfg.chat.quickPrefix);
            staffNode.node("chat",  "max-length").set(cfg.chat.maxLength);
            staffNode.node("chat",  "toggle-indicator").set(cfg.chat.toggleIndicator);
            staffNode.node("chat",  "toggle-on-title").set(cfg.chat.toggleOnTitle);
            staffNode.node("chat",  "toggle-off-title").set(cfg.chat.toggleOffTitle);

            // mentions
            staffNode.node("mentions", "enabled").set(cfg.mentions.enabled);
            staffNode.node("mentions", "sound-id").set(cfg.mentions.soundId);
            // Floats are widened to double to match the getDouble reads in ConfigLoader.
            staffNode.node("mentions", "sound-volume").set((double) cfg.mentions.soundVolume);
            staffNode.node("mentions", "sound-pitch").set((double) cfg.mentions.soundPitch);
            staffNode.node("mentions", "actionbar-text").set(cfg.mentions.actionbarText);

            // discord
            staffNode.node("discord", "enabled").set(cfg.discord.enabled);
            staffNode.node("discord", "webhook-url").set(cfg.discord.webhookUrl);
            staffNode.node("discord", "username-format").set(cfg.discord.usernameFormat);
            staffNode.node("discord", "avatar-url-format").set(cfg.discord.avatarUrlFormat);
            staffNode.node("discord", "retries").set(cfg.discord.retries);

            // prefixes
            for (Map.Entry<String, String> e : cfg.prefixes.entrySet()) {
                // Keys are written exactly as stored and in the map's insertion order.
                staffNode.node("prefixes", e.getKey()).set(e.getValue());
            }

            // security
            staffNode.node("security", "rate-limit-per-30s").set(cfg.security.rateLimitPer30s);
            staffNode.node("security", "log-to-file").set(cfg.security.logToFile);
            staffNode.node("security", "log-file").set(cfg.security.logFile);
            staffNode.node("security", "log-to-console").set(cfg.security.logToConsole);

            // persisted state
            staffNode.node("persist-toggled-state").set(cfg.persistToggledState);
            staffNode.node("message-locale").set(cfg.messageLocale);

            // messages overrides
            for (Map.Entry<String, String> e : cfg.messages.overrides().entrySet()) {
                // Only the entries returned by overrides() are written, not the full locale
                // message set.
                staffNode.node("messages", e.getKey()).set(e.getValue());
            }

            loader.save(root);

            // ATOMIC_MOVE throws on filesystems that cannot rename atomically. That IOException
            // lands in the catch, so the target stays untouched and false is returned.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            StaffChat.LOGGER.info("[StaffChat] Config saved to {}", target);
            return true;

        } catch (IOException | RuntimeException e) {
            StaffChat.LOGGER.error("[StaffChat] Failed to save config", e);
            // Removes a partly written temporary file. A failure here is ignored so the original
            // error stays the one logged.
            try { Files.deleteIfExists(tmp); } catch (IOException ignored) {}
            return false;
        }
    }
}
