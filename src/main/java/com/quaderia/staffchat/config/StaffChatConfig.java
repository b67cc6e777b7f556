/*
 * Holds the plugin's settings as mutable public fields grouped into nested sections. The initial
 * values are the defaults that ConfigLoader starts from and overwrites key by key.
 */
package com.quaderia.staffchat.config;

import com.quaderia.staffchat.messages.StaffChatMessages;

import java.util.LinkedHashMap;

/**
 * A new instance is a complete default config; load returns one on any failure.
 */
public class StaffChatConfig {

    // ─── Chat ─────────────────────────────────────────────────────────────────
    public static class Chat {
        /**
         * The & color codes and the {prefix}, {sender} and {message} placeholders are left as raw
         * text in this field.
         */
        public String format           = "&8[&cSTAFF&8] &f{prefix}&7{sender}&8: &f{message}";
        public String quickPrefix      = "@";
        /**
         * The loader reads this from max-length with getInt, falling back to 256.
         */
        public int    maxLength        = 256;
        public String toggleIndicator  = "&c● Staff Chat Mode";
        public String toggleOnTitle    = "&c&lStaff Chat ON";
        public String toggleOffTitle   = "&7&lStaff Chat OFF";
    }
    public Chat chat = new Chat();

    // ─── Mentions ─────────────────────────────────────────────────────────────
    public static class Mentions {
        public boolean enabled          = true;
        public String  soundId          = "minecraft:entity.experience_orb.pickup";
        public float   soundVolume      = 0.7f;
        public float   soundPitch       = 1.2f;
        public String  actionbarText    = "&e★ Mentioned by {sender}";
    }
    public Mentions mentions = new Mentions();

    // ─── Discord ──────────────────────────────────────────────────────────────
    public static class Discord {
        public boolean enabled        = false;
        public String  webhookUrl     = "";
        public String  usernameFormat = "{sender}";
        /**
         * {uuid} is a placeholder left unexpanded in this field.
         */
        public String  avatarUrlFormat= "https://mc-heads.net/avatar/{uuid}";
        public int     retries        = 1;
    }
    public Discord discord = new Discord();

    // ─── Prefixes (insertion-ordered) ─────────────────────────────────────────
    public LinkedHashMap<String, String> prefixes = new LinkedHashMap<>();

    // ─── Security ─────────────────────────────────────────────────────────────
    public static class Security {
        /**
         * Read from rate-limit-per-30s, falling back to 10 when the key is absent.
         */
        public int     rateLimitPer30s = 10;
        public boolean logToFile       = true;
        public String  logFile         = "logs/staffchat-audit.log";
        public boolean logToConsole    = false;
    }
    public Security security = new Security();

    // ─── Persistence ──────────────────────────────────────────────────────────
    public boolean persistToggledState = true;

    // ─── Messages ─────────────────────────────────────────────────────────────
    public String messageLocale = "auto";
    /**
     * This default is replaced in readConfig by messages built from messageLocale plus overrides.
     */
    public StaffChatMessages messages = new StaffChatMessages();
}
