package com.quaderia.staffchat.util;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

/**
 * Permission checks through fabric-permissions-api, which LuckPerms and other permission mods
 * answer. When no provider decides, the op level must reach the fallback level.
 */
public final class PermissionHelper {
    private PermissionHelper() {}

    public static boolean has(class_3222 player, String node, int fallbackLevel) {
        return Permissions.check(player, node, fallbackLevel);
    }

    public static boolean has(class_2168 source, String node, int fallbackLevel) {
        return Permissions.check(source, node, fallbackLevel);
    }

    /** True only when a provider grants the node; op level never counts. */
    public static boolean hasExplicit(class_3222 player, String node) {
        return Permissions.getPermissionValue(player, node) == TriState.TRUE;
    }
}
