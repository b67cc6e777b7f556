/*
 * Delivers one staff message through a fixed sequence: permission check, sanitizing, rate
 * limiting, rendering, delivery to online staff, mention pings, an optional webhook and an audit
 * record. Each rejection after the permission check sends the sender a configured message and
 * writes an audit entry with zero recipients before returning false.
 */
package com.quaderia.staffchat.chat;

import com.quaderia.staffchat.StaffChat;
import com.quaderia.staffchat.StaffChatConstants;
import com.quaderia.staffchat.config.StaffChatConfig;
import com.quaderia.staffchat.integration.DiscordWebhook;
import com.quaderia.staffchat.logging.AuditLogger;
import com.quaderia.staffchat.security.InputSanitizer;
import com.quaderia.staffchat.security.RateLimiter;
import com.quaderia.staffchat.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Central routing: takes a sender + raw text, runs the security pipeline,
 * fans the message out to every online staff member, fires side effects
 * (mention pings, discord webhook, audit logging).
 */
public final class StaffChatRouter {

    private StaffChatRouter() {}

    /**
     * Broadcasts {@code rawMessage} on behalf of {@code sender} to all staff.
     *
     * @return true if the message was delivered.
     */
    public static boolean broadcast(MinecraftServer server, class_3222 sender, String rawMessage) {
        // A null server, sender or config ends here without feedback or an audit entry, as does a
        // sender lacking the staff permission.
        if (server == null || sender == null) return false;
        StaffChatConfig cfg = StaffChat.config();
        if (cfg == null) return false;

        if (!PermissionHelper.has(sender, StaffChatConstants.PERM_TRUE, 4)) {
            return false;
        }

        // 1) Sanitize + length-clamp.
        String sanitized = InputSanitizer.sanitize(rawMessage, cfg.chat.maxLength);
        if (sanitized.isEmpty() || InputSanitizer.isAllFormatting(sanitized)) {
            sender.method_7353(cfg.messages.get("send.empty"), false);
            // The raw text is logged because the sanitized form is empty or formatting only; null
            // raw input is logged as an empty string.
            AuditLogger.message(sender.method_5667(), sender.method_5477().getString(), rawMessage == null ? "" : rawMessage, 0, "SANITIZED");
            return false;
        }

        // 2) Rate-limit (unless explicit bypass).
        boolean bypass = PermissionHelper.hasExplicit(sender, StaffChatConstants.PERM_BYPASS_RATE_LIMIT);
        if (!bypass && !RateLimiter.tryAcquire(sender.method_5667(), cfg.security.rateLimitPer30s, 30_000L)) {
            sender.method_7353(cfg.messages.get("rate_limit.hit"), false);
            AuditLogger.message(sender.method_5667(), sender.method_5477().getString(), sanitized, 0, "RATE_LIMITED");
            return false;
        }

        // 3) Format and broadcast.
        class_2561 rendered = StaffChatFormatter.format(sender, sanitized, cfg);
        // The sender already holds the staff permission at this point, so an online sender is
        // among the recipients and sees their own line.
        List<class_3222> recipients = collectStaffRecipients(server);
        for (class_3222 r : recipients) {
            r.method_7353(rendered, false);
        }

        // 4) Mention pings.
        MentionParser.pingMentions(server, sender, sanitized, cfg);

        // 5) Discord webhook (optional).
        if (cfg.discord.enabled && cfg.discord.webhookUrl != null && !cfg.discord.webhookUrl.isBlank()) {
            DiscordWebhook.send(sender, sanitized, cfg);
        }

        // Written after the pings and webhook call, with the number of players the rendered line
        // was sent to.
        AuditLogger.message(sender.method_5667(), sender.method_5477().getString(), sanitized, recipients.size(), "DELIVERED");
        return true;
    }

    /**
     * Builds a fresh list on each call, so a permission change applies to the next message.
     */
    private static List<class_3222> collectStaffRecipients(MinecraftServer server) {
        List<class_3222> out = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (PermissionHelper.has(p, StaffChatConstants.PERM_TRUE, 4)) out.add(p);
        }
        return out;
    }
}
