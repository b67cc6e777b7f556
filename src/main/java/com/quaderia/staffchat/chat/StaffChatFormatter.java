/*
 * Renders one staff-chat line by filling the configured template with the prefix, sender name,
 * message and current time, then colorizing the result.
 */
package com.quaderia.staffchat.chat;

import com.quaderia.staffchat.config.StaffChatConfig;
import com.quaderia.staffchat.integration.LuckPermsPrefix;
import com.quaderia.staffchat.util.TextUtil;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Builds the styled Text line broadcast to every staff member.
 */
public final class StaffChatFormatter {
    private StaffChatFormatter() {}

    private static final DateTimeFormatter HMM = DateTimeFormatter.ofPattern("HH:mm");

    public static class_2561 format(class_3222 sender, String message, StaffChatConfig cfg) {
        String prefix = LuckPermsPrefix.lookup(sender, cfg);
        // A null prefix becomes empty because Map.of rejects null values. The time comes from the
        // server's local clock in HH:mm form, e.g. 09:05. Colorizing runs on the filled string, so
        // it sees the message text as well as the template.
        String filled = TextUtil.fill(cfg.chat.format, Map.of(
                "prefix", prefix == null ? "" : prefix,
                "sender", sender.method_5477().getString(),
                "message", message,
                "time", LocalTime.now().format(HMM)
        ));
        return TextUtil.colorize(filled);
    }
}
