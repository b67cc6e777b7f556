/*
 * Bootstraps the mod. onInitialize loads the configuration, starts the audit logger, pushes the
 * quick prefix into StaffChatState and optionally restores saved toggles, then registers
 * lifecycle, command and chat listeners. The server reference is captured only once the server has
 * started, so until then the chat listener lets every message through. The chat listener diverts
 * staff messages to StaffChatRouter and cancels their public broadcast. On stopping, toggles are
 * saved if configured and the audit logger is shut down, while reloadConfig repeats the load steps
 * without touching toggle state.
 */
package com.quaderia.staffchat;

import com.quaderia.staffchat.chat.StaffChatRouter;
import com.quaderia.staffchat.chat.StaffChatState;
import com.quaderia.staffchat.command.StaffChatCommand;
import com.quaderia.staffchat.config.ConfigLoader;
import com.quaderia.staffchat.config.StaffChatConfig;
import com.quaderia.staffchat.logging.AuditLogger;
import com.quaderia.staffchat.util.PermissionHelper;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaffChat implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("StaffChat");
    /**
     * Assigned in onInitialize; get() and config() read it, so both yield null before onInitialize
     * runs.
     */
    private static StaffChat instance;

    private StaffChatConfig config;
    private MinecraftServer server;

    @Override
    public void onInitialize() {
        instance = this;
        LOGGER.info("[StaffChat] Initializing...");

        config = ConfigLoader.load();
        AuditLogger.init(config);
        StaffChatState.setQuickPrefix(config.chat.quickPrefix);
        // Restoring here puts toggles saved on the last stop in place before the first chat event.
        if (config.persistToggledState) StaffChatState.restore();

        ServerLifecycleEvents.SERVER_STARTED.register(this::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(this::onServerStopping);

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                StaffChatCommand.register(dispatcher));

        // Quick-prefix interception. ALLOW_CHAT_MESSAGE returning false cancels broadcast.
        class_2960 vetoPhase = class_2960.method_60655("staffchat", "veto");
        // Ordering the custom phase before the default phase lets this listener veto a message
        // before default-phase listeners see it.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.addPhaseOrdering(vetoPhase, Event.DEFAULT_PHASE);
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register(vetoPhase, (message, sender, params) -> {
            // A null server means SERVER_STARTED has not fired yet, so the message is left to
            // normal chat.
            if (sender == null || server == null) return true;
            String content = message.method_46291().getString();
            // Toggle-mode takes precedence.
            if (StaffChatState.isToggled(sender.method_5667())
                    && PermissionHelper.has(sender, StaffChatConstants.PERM_TRUE, 4)) {
                // Toggled staff have the whole line routed unchanged, prefix included. The public
                // message is cancelled even when broadcast refuses it, for example on a rate
                // limit.
                StaffChatRouter.broadcast(server, sender, content);
                return false;
            }
            // Reached only for untoggled players or toggled players without permission. With
            // prefix "@", "@ meeting now" goes to staff as "meeting now", while a bare "@" gives
            // null and is chatted publicly.
            String quick = StaffChatState.stripQuickPrefix(content);
            if (quick != null && PermissionHelper.has(sender, StaffChatConstants.PERM_TRUE, 4)) {
                StaffChatRouter.broadcast(server, sender, quick);
                return false;
            }
            return true;
        });

        LOGGER.info("[StaffChat] Ready.");
    }

    private void onServerStarted(MinecraftServer server) {
        this.server = server;
        LOGGER.info("[StaffChat] Enabled.");
    }

    private void onServerStopping(MinecraftServer server) {
        // Uses the config current at stop time, so a reload that turns persistence off skips
        // saving.
        if (config != null && config.persistToggledState) {
            StaffChatState.persist();
        }
        AuditLogger.shutdown();
    }

    public void reloadConfig() {
        // Reload does not call restore, so the in-memory toggle set is kept as is.
        config = ConfigLoader.load();
        AuditLogger.init(config);
        StaffChatState.setQuickPrefix(config.chat.quickPrefix);
        LOGGER.info("[StaffChat] Configuration reloaded.");
    }

    public static StaffChat get() { return instance; }
    public static StaffChatConfig config() { return instance == null ? null : instance.config; }
    public MinecraftServer server() { return server; }
}
