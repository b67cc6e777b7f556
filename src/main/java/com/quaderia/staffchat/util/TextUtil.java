package com.quaderia.staffchat.util;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;

/**
 * Placeholder filling and & colour codes for every line the mod sends.
 */
public final class TextUtil {
    private TextUtil() {}

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)}");
    /** One & colour or format code, either case. */
    public static final Pattern COLOR_CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");

    /**
     * Each {name} with a value in the map becomes that value, in one pass, so a value that holds a
     * placeholder is not filled again. Other braces stay.
     */
    public static String fill(String template, Map<String, String> values) {
        return PLACEHOLDER.matcher(template).replaceAll(m ->
                Matcher.quoteReplacement(values.getOrDefault(m.group(1), m.group())));
    }

    /** Each & code becomes Minecraft's § code, in one literal text; any other & stays. */
    public static class_2561 colorize(String text) {
        return class_2561.method_43470(COLOR_CODE.matcher(text).replaceAll(m ->
                "§" + m.group(1).toLowerCase(Locale.ROOT)));
    }
}
