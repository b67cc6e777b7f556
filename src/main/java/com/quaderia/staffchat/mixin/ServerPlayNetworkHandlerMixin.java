/*
 * Intercepts class_3244's handleDecoratedMessage at its head and diverts the sender's text into
 * StaffChatRouter.broadcast, then cancels the normal handling, when the sender either has
 * staff-chat toggled on or starts the message with the quick prefix, and in both cases holds
 * PERM_TRUE (level 4 as the fallback). Any missing handler state, unreadable content or empty
 * message returns early and leaves public chat untouched.
 */
package com.quaderia.staffchat.mixin;

import com.quaderia.staffchat.StaffChat;
import com.quaderia.staffchat.StaffChatConstants;
import com.quaderia.staffchat.chat.StaffChatRouter;
import com.quaderia.staffchat.chat.StaffChatState;
import com.quaderia.staffchat.util.PermissionHelper;

import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7471;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * ServerPlayNetworkHandler.handleDecoratedMessage injection.
 *
 * Cancels the normal public-chat broadcast path whenever the sender's message
 * should be routed to the staff-chat channel instead — i.e. when toggle state
 * is on, or when the message begins with the configured quick prefix.
 */
@Mixin(class_3244.class)
public abstract class ServerPlayNetworkHandlerMixin {

    @Shadow public class_3222 field_14140;

    @Inject(method = "handleDecoratedMessage", at = @At("HEAD"), cancellable = true)
    private void staffchat$interceptStaffChat(class_7471 message, CallbackInfo ci) {
        if (field_14140 == null || message == null) return;
        StaffChat instance = StaffChat.get();
        if (instance == null) return;

        String content;
        try {
            // If reading the content throws, the hook returns without cancelling, so the message
            // goes through the normal path.
            content = message.method_44862();
        } catch (Throwable t) {
            return;
        }
        if (content == null || content.isEmpty()) return;

        MinecraftServer server = field_14140.method_5682();
        if (server == null) return;

        // 1. Toggle state takes precedence.
        if (StaffChatState.isToggled(field_14140.method_5667())
            && PermissionHelper.has(field_14140, StaffChatConstants.PERM_TRUE, 4)) {
            try {
                StaffChatRouter.broadcast(server, field_14140, content);
            } catch (Throwable t) {
                StaffChat.LOGGER.warn("[StaffChat] Toggle broadcast failed in mixin: {}", t.toString());
            }
            // Cancelling even after a failed broadcast drops the message instead of letting
            // toggled staff text reach public chat.
            ci.cancel();
            return;
        }

        // 2. Quick-prefix one-shot.
        String quick = StaffChatState.stripQuickPrefix(content);
        // stripQuickPrefix returns null when the prefix is absent; otherwise only the remaining
        // text is broadcast.
        if (quick != null && PermissionHelper.has(field_14140, StaffChatConstants.PERM_TRUE, 4)) {
            try {
                StaffChatRouter.broadcast(server, field_14140, quick);
            } catch (Throwable t) {
                StaffChat.LOGGER.warn("[StaffChat] Quick-prefix broadcast failed in mixin: {}", t.toString());
            }
            // Without the permission nothing is cancelled, so a prefixed message from a non-staff
            // player is sent publicly as typed.
            ci.cancel();
        }
    }
}
