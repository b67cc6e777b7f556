/*
 * Registers the staffchat command and its shorter sc alias, and handles four actions: toggling a
 * player's staff-chat mode, sending one message, reloading the config, and listing online staff.
 * Every handler reads StaffChat.config() when it runs, so after a reload later calls use the new
 * messages and settings without registering again. StaffChatState holds the toggle state by player
 * UUID; toggle writes it and list reads it. StaffChatRouter.broadcast delivers one-off messages.
 * Handlers return 1 when they finish and 0 when they stop early.
 */
package com.quaderia.staffchat.command;

import com.quaderia.staffchat.StaffChat;
import com.quaderia.staffchat.StaffChatConstants;
import com.quaderia.staffchat.chat.StaffChatRouter;
import com.quaderia.staffchat.chat.StaffChatState;
import com.quaderia.staffchat.config.StaffChatConfig;
import com.quaderia.staffchat.util.PermissionHelper;
import com.quaderia.staffchat.util.TextUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;

public final class StaffChatCommand {
    private StaffChatCommand() {}

    /**
     * Builds two literal trees on the same dispatcher. Only the staffchat root has the reload and
     * list subcommands; sc offers just toggle and one-off send.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The root needs PERM_TRUE at level 4, and Brigadier only reaches children through a
        // usable parent. So reload and list, at level 3 with their own nodes, also require passing
        // this root check. A matching literal such as "reload" is chosen over the greedy message
        // argument, so "/staffchat reload" never goes out as chat.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("staffchat")
                .requires(src -> PermissionHelper.has(src, StaffChatConstants.PERM_TRUE, 4))
                .executes(StaffChatCommand::toggle)
                .then(class_2170.method_9247("reload")
                        .requires(src -> PermissionHelper.has(src, StaffChatConstants.PERM_ADMIN_RELOAD, 3))
                        .executes(StaffChatCommand::reload))
                .then(class_2170.method_9247("list")
                        .requires(src -> PermissionHelper.has(src, StaffChatConstants.PERM_ADMIN_LIST, 3))
                        .executes(StaffChatCommand::list))
                .then(RequiredArgumentBuilder.<class_2168, String>argument("message", StringArgumentType.greedyString())
                        .executes(StaffChatCommand::sendOneOff));

        dispatcher.register(root);

        // This repeats the root's requirement and handlers so that both names behave the same for
        // toggling and sending.
        LiteralArgumentBuilder<class_2168> alias = class_2170.method_9247("sc")
                .requires(src -> PermissionHelper.has(src, StaffChatConstants.PERM_TRUE, 4))
                .executes(StaffChatCommand::toggle)
                .then(RequiredArgumentBuilder.<class_2168, String>argument("message", StringArgumentType.greedyString())
                        .executes(StaffChatCommand::sendOneOff));

        dispatcher.register(alias);
    }

    /**
     * Flips the caller's staff-chat mode, confirms it in chat, then sends an optional title and,
     * when turning on, an action-bar indicator.
     */
    private static int toggle(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        class_3222 player;
        try {
            // method_9207 throws when the source is not a player, such as the console. The catch
            // turns that into the command.not_player error and returns 0 before any state changes.
            player = src.method_9207();
        } catch (Exception e) {
            src.method_9213(StaffChat.config().messages.get("command.not_player"));
            return 0;
        }

        // StaffChatState.toggle returns the state after flipping. Every message below is chosen
        // from that value, so calling it once is enough.
        boolean nowOn = StaffChatState.toggle(player.method_5667());
        StaffChatConfig cfg = StaffChat.config();

        player.method_7353(cfg.messages.get(nowOn ? "toggle.on" : "toggle.off"), false);

        // The state has already changed at this point. Any failure while sending the title is
        // swallowed so the command still returns 1 and the toggle stands.
        try {
            String titleRaw = nowOn ? cfg.chat.toggleOnTitle : cfg.chat.toggleOffTitle;
            if (titleRaw != null && !titleRaw.isEmpty()) {
                // Three packets are sent in order: timing values (5, 30, 10), a subtitle built
                // from class_2561.method_43473(), and then the colorized title. They are skipped
                // when the configured title is null or empty.
                player.field_13987.method_14364(new class_5905(5, 30, 10));
                player.field_13987.method_14364(new class_5903(class_2561.method_43473()));
                player.field_13987.method_14364(new class_5904(
                        TextUtil.colorize(titleRaw)));
            }
        } catch (Throwable ignored) {}

        // Action bar indicator while ON
        if (nowOn && cfg.chat.toggleIndicator != null && !cfg.chat.toggleIndicator.isBlank()) {
            // The second argument is true here, while the confirmation above uses false. The
            // indicator is sent once per toggle-on; this handler does not refresh it.
            player.method_7353(TextUtil.colorize(cfg.chat.toggleIndicator), true);
        }

        return 1;
    }

    /**
     * Sends a single message without touching the sender's toggle state. The whole rest of the
     * input arrives as one greedy string.
     */
    private static int sendOneOff(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        class_3222 player;
        try {
            player = src.method_9207();
        } catch (Exception e) {
            src.method_9213(StaffChat.config().messages.get("command.not_player"));
            return 0;
        }

        String message = StringArgumentType.getString(ctx, "message");
        MinecraftServer server = src.method_9211();
        StaffChatRouter.broadcast(server, player, message);
        return 1;
    }

    /**
     * Reloads through StaffChat.get() and reports the result. Any Throwable is logged and returned
     * as 0, never rethrown to the dispatcher.
     */
    private static int reload(CommandContext<class_2168> ctx) {
        try {
            StaffChat.get().reloadConfig();
            // The supplier calls StaffChat.config() after the reload, so the success text comes
            // from the new messages. The true flag makes this feedback broadcast, unlike list's
            // false.
            ctx.getSource().method_9226(
                    () -> StaffChat.config().messages.get("command.reload.success"),
                    true
            );
            return 1;
        } catch (Throwable t) {
            StaffChat.LOGGER.error("[StaffChat] Reload failed", t);
            // If the reload failed, StaffChat.config() may still return the previous config, which
            // supplies the failure text.
            ctx.getSource().method_9213(StaffChat.config().messages.get("command.reload.failed"));
            return 0;
        }
    }

    /**
     * Lists every online player who passes the same PERM_TRUE level-4 check as the command root,
     * marking those with staff-chat mode on.
     */
    private static int list(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        MinecraftServer server = src.method_9211();
        // Returns 0 with no output when the source has no server.
        if (server == null) return 0;

        StaffChatConfig cfg = StaffChat.config();

        // Collect staff with permission
        List<class_3222> staff = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (PermissionHelper.has(p, StaffChatConstants.PERM_TRUE, 4)) staff.add(p);
        }

        if (staff.isEmpty()) {
            src.method_9226(() -> cfg.messages.get("command.list.empty"), false);
            return 0;
        }

        // Copied into a local so the header lambda captures a fixed value. Example: three matching
        // players produce a header formatted with 3, followed by three entry lines.
        int count = staff.size();
        src.method_9226(() -> cfg.messages.get("command.list.header", count), false);

        for (class_3222 p : staff) {
            String name = p.method_5477().getString();
            // The suffix uses & color codes and is colorized separately, so the entry template
            // only receives the name.
            String mode = StaffChatState.isToggled(p.method_5667()) ? " &c(toggled)" : "";
            // Each line starts from an empty literal, appends the formatted entry and the
            // colorized suffix, then has class_124.field_1070 applied to the whole line.
            src.method_9226(() -> class_2561.method_43470("")
                    .method_10852(cfg.messages.get("command.list.entry", name))
                    .method_10852(TextUtil.colorize(mode))
                    .method_27692(class_124.field_1070), false);
        }

        return 1;
    }
}
