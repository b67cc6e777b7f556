/*
 * Reads the staffchat HOCON config from the loader's config directory, creating the directory and
 * a default file first when they are missing. Every value starts from the defaults in a new
 * StaffChatConfig, and a key found under the staffchat root replaces its default. Message texts
 * come from a language file chosen by message-locale, with entries from the messages section
 * placed on top. Any I/O or parse failure is logged and returns a full default config, so callers
 * never get null.
 */
package com.quaderia.staffchat.config;

import com.quaderia.staffchat.StaffChat;
import com.quaderia.staffchat.messages.LanguageLoader;
import com.quaderia.staffchat.messages.StaffChatMessages;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.hocon.HoconConfigurationLoader;

public final class ConfigLoader {
    private static final String FILE_NAME = "config.conf";
    private ConfigLoader() {}

    /**
     * If preparing the directory or the default file fails, this returns defaults without trying
     * to parse.
     */
    public static StaffChatConfig load() {
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("staffchat");
        Path file = dir.resolve(FILE_NAME);

        try {
            if (!Files.exists(dir)) Files.createDirectories(dir);
            // A default file is written only when none exists, so an existing user file is never
            // overwritten.
            if (!Files.exists(file)) writeDefault(file);
        } catch (IOException e) {
            StaffChat.LOGGER.error("[StaffChat] Failed to prepare config directory", e);
            return new StaffChatConfig();
        }

        HoconConfigurationLoader loader = HoconConfigurationLoader.builder().path(file).build();

        try {
            CommentedConfigurationNode root = loader.load();
            // All settings live under a top-level staffchat block. A file without it yields a
            // virtual node, and every value keeps its default.
            ConfigurationNode node = root.node("staffchat");

            StaffChatConfig cfg = readConfig(node);
            StaffChat.LOGGER.info("[StaffChat] Config loaded from {}", file);
            return cfg;
        } catch (Exception e) {
            StaffChat.LOGGER.error("[StaffChat] Failed to load config — using defaults", e);
            return new StaffChatConfig();
        }
    }

    private static void writeDefault(Path file) throws IOException {
        // Copies the bundled default config. When that resource is absent, it writes a minimal
        // staffchat block instead so the parse step still finds valid HOCON.
        try (InputStream in = ConfigLoader.class.getResourceAsStream("/assets/staffchat/default_config.conf")) {
            if (in == null) {
                Files.writeString(file, "staffchat {}\n");
                return;
            }
            // Files.copy without REPLACE_EXISTING fails on an existing target. load only calls
            // this after checking that the file does not exist.
            Files.copy(in, file);
        }
    }

    /**
     * Each getX(default) returns the field's current value when the key is missing, so partial
     * files work. For example, a chat block with only max-length = 100 keeps every other chat
     * default.
     */
    private static StaffChatConfig readConfig(ConfigurationNode staffNode) {
        StaffChatConfig cfg = new StaffChatConfig();

        // chat
        var chat = staffNode.node("chat");
        cfg.chat.format            = chat.node("format").getString(cfg.chat.format);
        cfg.chat.quickPrefix       = chat.node("quick-prefix").getString(cfg.chat.quickPrefix);
        cfg.chat.maxLength         = chat.node("max-length").getInt(cfg.chat.maxLength);
        cfg.chat.toggleIndicator   = chat.node("toggle-indicator").getString(cfg.chat.toggleIndicator);
        cfg.chat.toggleOnTitle     = chat.node("toggle-on-title").getString(cfg.chat.toggleOnTitle);
        cfg.chat.toggleOffTitle    = chat.node("toggle-off-title").getString(cfg.chat.toggleOffTitle);

        // mentions
        var mentions = staffNode.node("mentions");
        cfg.mentions.enabled       = mentions.node("enabled").getBoolean(cfg.mentions.enabled);
        cfg.mentions.soundId       = mentions.node("sound-id").getString(cfg.mentions.soundId);
        // HOCON numbers are read as double and narrowed to the float fields.
        cfg.mentions.soundVolume   = (float) mentions.node("sound-volume").getDouble(cfg.mentions.soundVolume);
        cfg.mentions.soundPitch    = (float) mentions.node("sound-pitch").getDouble(cfg.mentions.soundPitch);
        cfg.mentions.actionbarText = mentions.node("actionbar-text").getString(cfg.mentions.actionbarText);

        // discord
        var discord = staffNode.node("discord");
        cfg.discord.enabled         = discord.node("enabled").getBoolean(cfg.discord.enabled);
        cfg.discord.webhookUrl      = discord.node("webhook-url").getString(cfg.discord.webhookUrl);
        cfg.discord.usernameFormat  = discord.node("username-format").getString(cfg.discord.usernameFormat);
        cfg.discord.avatarUrlFormat = discord.node("avatar-url-format").getString(cfg.discord.avatarUrlFormat);
        cfg.discord.retries         = discord.node("retries").getInt(cfg.discord.retries);

        // prefixes  (LinkedHashMap preserves order; keys forced lowercase)
        var prefixes = staffNode.node("prefixes");
        // The section is applied only when it is present. Clearing first makes the file's prefixes
        // replace the defaults instead of merging with them.
        if (!prefixes.virtual()) {
            cfg.prefixes.clear();
            try {
                for (Map.Entry<Object, ? extends ConfigurationNode> entry : prefixes.childrenMap().entrySet()) {
                    // Keys are lowercased with Locale.ROOT, so "Admin" and "admin" collapse into
                    // one entry "admin", and the later one wins. Values that are not scalars give
                    // null and are skipped.
                    String id    = String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT);
                    String value = entry.getValue().getString();
                    if (value != null) cfg.prefixes.put(id, value);
                }
            } catch (Exception ignored) {}
        }

        // security
        var sec = staffNode.node("security");
        cfg.security.rateLimitPer30s = sec.node("rate-limit-per-30s").getInt(cfg.security.rateLimitPer30s);
        cfg.security.logToFile       = sec.node("log-to-file").getBoolean(cfg.security.logToFile);
        cfg.security.logFile         = sec.node("log-file").getString(cfg.security.logFile);
        cfg.security.logToConsole    = sec.node("log-to-console").getBoolean(cfg.security.logToConsole);

        // persisted toggled state
        cfg.persistToggledState = staffNode.node("persist-toggled-state")
                .getBoolean(cfg.persistToggledState);

        // message locale + overrides
        cfg.messageLocale = staffNode.node("message-locale")
                .getString(cfg.messageLocale);
        // The language messages must be built before the overrides loop below, because overrides
        // are put on top of them. Reversing the order would let locale texts replace user
        // overrides.
        cfg.messages = new StaffChatMessages(LanguageLoader.load(cfg.messageLocale));

        var msgs = staffNode.node("messages");
        // Unlike prefix keys, message keys are kept in their original case. A failure partway
        // through leaves any overrides already applied.
        if (!msgs.virtual()) {
            try {
                for (Map.Entry<Object, ? extends ConfigurationNode> entry
                        : msgs.childrenMap().entrySet()) {
                    String key   = String.valueOf(entry.getKey());
                    String value = entry.getValue().getString();
                    if (value != null) cfg.messages.put(key, value);
                }
            } catch (Exception ignored) {}
        }

        return cfg;
    }
}
