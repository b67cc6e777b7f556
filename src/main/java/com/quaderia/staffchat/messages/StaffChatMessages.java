package com.quaderia.staffchat.messages;

import com.quaderia.staffchat.util.TextUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2561;

/**
 * The mod's messages by key: the config's overrides first, then the locale's texts.
 */
public final class StaffChatMessages {
    private final Map<String, String> locale;
    private final Map<String, String> overrides = new LinkedHashMap<>();

    public StaffChatMessages() { this(LanguageLoader.load("en_us")); }

    public StaffChatMessages(Map<String, String> locale) { this.locale = locale; }

    /** {0}, {1}... are filled from args and & codes colorized; an unknown key gives the key. */
    public class_2561 get(String key, Object... args) {
        String text = overrides.getOrDefault(key, locale.getOrDefault(key, key));
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < args.length; i++) values.put(String.valueOf(i), String.valueOf(args[i]));
        return TextUtil.colorize(TextUtil.fill(text, values));
    }

    public void put(String key, String value) { overrides.put(key, value); }

    /** Only the overrides, in insertion order. */
    public Map<String, String> overrides() { return Collections.unmodifiableMap(overrides); }
}
