package com.quaderia.staffchat.security;

import com.quaderia.staffchat.util.TextUtil;

/**
 * Cleans staff-chat text before it is sent.
 */
public final class InputSanitizer {
    private InputSanitizer() {}

    /** Null gives ""; control characters and § are removed, then the text is trimmed and cut. */
    public static String sanitize(String raw, int maxLength) {
        if (raw == null) return "";
        String clean = raw.replaceAll("[\\p{Cntrl}§]", "").trim();
        return clean.length() > maxLength ? clean.substring(0, maxLength) : clean;
    }

    /** True when nothing but & codes and spaces is left. */
    public static boolean isAllFormatting(String text) {
        return TextUtil.COLOR_CODE.matcher(text).replaceAll("").trim().isEmpty();
    }
}
