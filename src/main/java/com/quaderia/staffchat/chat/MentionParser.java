/*
 * Finds @name tokens in a staff message and notifies each distinct online staff player named,
 * other than the sender, with action-bar text and a sound. pingMentions filters and deduplicates
 * the targets, and ping does the per-target delivery, where each of its two effects can fail
 * independently.
 */
package com.quaderia.staffchat.chat;

import com.quaderia.staffchat.StaffChat;
import com.quaderia.staffchat.StaffChatConstants;
import com.quaderia.staffchat.config.StaffChatConfig;
import com.quaderia.staffchat.util.PermissionHelper;
import com.quaderia.staffchat.util.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Parses {@code @Name} mentions inside a staff-chat message and pings the matching
 * staff member with an action-bar tooltip and a sound effect.
 */
public final class MentionParser {
    private MentionParser() {}

    private static final Pattern MENTION = Pattern.compile("@([A-Za-z0-9_]{3,16})");

    /**
     * Returns the set of UUIDs that were pinged.
     */
    public static Set<UUID> pingMentions(MinecraftServer server,
                                         class_3222 sender,
                                         String message,
                                         StaffChatConfig cfg) {
        Set<UUID> pinged = new HashSet<>();
        // Returns an empty set, never null, when mentions are disabled or the text is null or
        // empty.
        if (!cfg.mentions.enabled || message == null || message.isEmpty()) return pinged;

        Matcher m = MENTION.matcher(message);
        // The first find both tests for any mention and consumes the first match, which is why
        // that match is added before the loop collects the rest.
        if (!m.find()) return pinged; // fast path
        List<String> names = new ArrayList<>();
        names.add(m.group(1));
        while (m.find()) names.add(m.group(1));

        for (String name : names) {
            // Each name is resolved against the server's player list; a name with no match is
            // skipped.
            class_3222 target = server.method_3760().method_14566(name);
            if (target == null) continue;
            if (target.method_5667().equals(sender.method_5667())) continue;
            if (!PermissionHelper.has(target, StaffChatConstants.PERM_TRUE, 4)) continue;
            // Adding the UUID doubles as the duplicate check, so "@Alex @Alex" pings once, and the
            // returned set holds only players actually pinged.
            if (!pinged.add(target.method_5667())) continue;
            ping(target, sender, cfg);
        }
        return pinged;
    }

    private static void ping(class_3222 target, class_3222 sender, StaffChatConfig cfg) {
        // The text and the sound sit in separate try blocks so a failure in one still lets the
        // other run; failures are only logged at debug level.
        try {
            String text = TextUtil.fill(cfg.mentions.actionbarText, Map.of("sender", sender.method_5477().getString()));
            target.method_7353(TextUtil.colorize(text), true);
        } catch (Throwable t) {
            StaffChat.LOGGER.debug("[StaffChat] Mention actionbar failed for {}: {}", target.method_5477().getString(), t.toString());
        }
        try {
            // The configured id is lower-cased with the root locale before parsing. An id that
            // does not parse or is not in the registry makes the sound step return silently.
            class_2960 id = class_2960.method_12829(cfg.mentions.soundId.toLowerCase(Locale.ROOT));
            if (id == null) return;
            class_3414 ev = class_7923.field_41172.method_10223(id);
            if (ev == null) return;
            target.method_17356(ev, class_3419.field_15250, cfg.mentions.soundVolume, cfg.mentions.soundPitch);
        } catch (Throwable t) {
            StaffChat.LOGGER.debug("[StaffChat] Mention sound failed for {}: {}", target.method_5477().getString(), t.toString());
        }
    }

    /** Returns the sender's name as plain text. */
    public static class_2561 suggestReplyOnSender(String senderName) {
        return class_2561.method_43470(senderName);
    }
}
