package com.quaderia.staffchat.integration;

import com.quaderia.staffchat.StaffChat;
import com.quaderia.staffchat.config.StaffChatConfig;
import com.quaderia.staffchat.util.PermissionHelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/**
 * Reflection-only LuckPerms prefix lookup. No compile-time dependency on
 * LuckPerms. Falls back to the config's permission-gated prefixes when
 * LuckPerms is absent, yields no prefix, or any reflection step fails.
 */
public final class LuckPermsPrefix {

    private LuckPermsPrefix() {}

    // Cached reflection handles. Resolved lazily on first lookup.
    private static volatile Boolean luckPermsPresent;
    private static volatile Method getProviderMethod;
    private static volatile Method getUserManagerMethod;
    private static volatile Method getUserMethod;
    private static volatile Method getCachedDataMethod;
    private static volatile Method getMetaDataMethod;
    private static volatile Method getPrefixMethod;

    /**
     * Resolve the player's prefix (trailing space appended). Uses LuckPerms
     * when available, otherwise the first config prefix whose rank permission
     * the player holds. Returns "" if neither yields a prefix.
     */
    public static String lookup(class_3222 player, StaffChatConfig cfg) {
        // 1. Try LuckPerms first (if present).
        String fromLp = lookupLuckPerms(player.method_5667());
        // A blank LuckPerms prefix counts as none, so the config prefixes still get a chance.
        if (fromLp != null && !fromLp.isBlank()) {
            return endsWithSpace(fromLp);
        }

        // 2. Static config override fallback.
        for (Map.Entry<String, String> e : cfg.prefixes.entrySet()) {
            // Config entries are tried in map iteration order, and the first rank permission the
            // player holds decides the prefix.
            if (PermissionHelper.has(player, "staffchat.rank." + e.getKey(), Integer.MAX_VALUE)) {
                return endsWithSpace(e.getValue());
            }
        }

        // A player with no LuckPerms prefix and no matching rank permission gets no prefix and no
        // space.
        return "";
    }

    /**
     * Adds exactly one trailing space unless one is already there: "[Mod]" becomes "[Mod] " and
     * "[Mod] " stays as is. Null or empty input gives "", never a lone space.
     */
    private static String endsWithSpace(String s) {
        if (s == null || s.isEmpty()) return "";
        return s.endsWith(" ") ? s : s + " ";
    }

    /**
     * Reflect into LuckPerms. Returns null on any failure.
     *
     * Reflection chain:
     *   LuckPermsProvider.get()
     *     .getUserManager()
     *     .getUser(UUID)  // may return null if not loaded
     *     .getCachedData()
     *     .getMetaData()  // overload with no args
     *     .getPrefix();   // nullable String
     */
    private static String lookupLuckPerms(UUID playerId) {
        // Fast early-out for "tried and failed".
        if (Boolean.FALSE.equals(luckPermsPresent)) return null;

        // Under the class lock the loader check and handle resolution run at most once per
        // process. The volatile fields make the result visible to other threads.
        if (luckPermsPresent == null) {
            synchronized (LuckPermsPrefix.class) {
                if (luckPermsPresent == null) {
                    luckPermsPresent = FabricLoader.getInstance().isModLoaded("luckperms");
                    if (luckPermsPresent) {
                        initReflection();
                    }
                }
            }
        }
        // Detection is never retried, so once the flag is false every later lookup goes straight
        // to the config prefixes.
        if (!Boolean.TRUE.equals(luckPermsPresent)) return null;
        // The flag is set true before the handles are assigned, so a null provider handle means
        // resolution has not finished.
        if (getProviderMethod == null) return null;

        try {
            Object lp = getProviderMethod.invoke(null);
            if (lp == null) return null;
            Object userManager = getUserManagerMethod.invoke(lp);
            if (userManager == null) return null;
            Object user = getUserMethod.invoke(userManager, playerId);
            if (user == null) return null;
            Object cached = getCachedDataMethod.invoke(user);
            if (cached == null) return null;
            Object meta;
            try {
                // Try the no-arg overload.
                meta = getMetaDataMethod.invoke(cached);
            } catch (Throwable noArgFailed) {
                // Bail rather than try to construct QueryOptions via reflection.
                return null;
            }
            if (meta == null) return null;
            Object prefix = getPrefixMethod.invoke(meta);
            return prefix == null ? null : prefix.toString();
        } catch (Throwable t) {
            StaffChat.LOGGER.debug("[StaffChat] LuckPerms prefix lookup failed: {}", t.toString());
            return null;
        }
    }

    /**
     * Handles are resolved in the same order as the call chain. A missing class or method clears
     * the flag, so a partial set is never used.
     */
    private static void initReflection() {
        try {
            Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
            getProviderMethod = provider.getMethod("get");

            Class<?> luckPerms = Class.forName("net.luckperms.api.LuckPerms");
            getUserManagerMethod = luckPerms.getMethod("getUserManager");

            Class<?> userManager = Class.forName("net.luckperms.api.model.user.UserManager");
            getUserMethod = userManager.getMethod("getUser", UUID.class);

            Class<?> user = Class.forName("net.luckperms.api.model.user.User");
            getCachedDataMethod = user.getMethod("getCachedData");

            Class<?> cachedData = Class.forName("net.luckperms.api.cacheddata.CachedDataManager");
            // Use the no-arg overload.
            getMetaDataMethod = cachedData.getMethod("getMetaData");

            Class<?> metaData = Class.forName("net.luckperms.api.cacheddata.CachedMetaData");
            getPrefixMethod = metaData.getMethod("getPrefix");

            StaffChat.LOGGER.info("[StaffChat] LuckPerms detected — prefix metadata will be honored.");
        } catch (Throwable t) {
            StaffChat.LOGGER.warn("[StaffChat] LuckPerms classes not resolvable: {}", t.toString());
            luckPermsPresent = false;
        }
    }
}
