package com.quaderia.staffchat;

/**
 * Centralized constants for the StaffChat mod.
 */
public final class StaffChatConstants {

    private StaffChatConstants() {}

    /**
     * These are compile-time constants, so Java inlines them into every class that reads them;
     * changing one requires recompiling those readers.
     */
    public static final String MOD_ID = "staffchat";
    public static final String MOD_NAME = "StaffChat";
    public static final String VERSION = "1.0.2";

    /** Permission gating staff chat send + receive access. */
    public static final String PERM_TRUE = "staffchat.true";

    /** Permission allowing a player to bypass the anti-spam rate limit. */
    public static final String PERM_BYPASS_RATE_LIMIT = "staffchat.bypass.rate-limit";

    /** Permission required to run {@code /sc reload}. */
    public static final String PERM_ADMIN_RELOAD = "staffchat.admin.reload";

    /** Permission required to run {@code /sc list}. */
    public static final String PERM_ADMIN_LIST = "staffchat.admin.list";
}
