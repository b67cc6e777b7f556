/*
 * Picks a locale code, either from the config or from the JVM default, and parses the matching
 * bundled JSON file into a key-to-text map. When that file is absent or unreadable, it falls back
 * to the en_us file.
 */
package com.quaderia.staffchat.messages;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Reads assets/staffchat/lang/&lt;locale&gt;.json from the mod's resources.
 */
public final class LanguageLoader {
    private LanguageLoader() {}

    /** "auto" means the JVM's default locale; a locale with no file falls back to en_us. */
    public static Map<String, String> load(String locale) {
        Locale jvm = Locale.getDefault();
        // With "auto" or null, a JVM locale with language de and country DE gives de_DE,
        // lowercased to de_de below; any other value is used as given, also lowercased.
        String code = locale == null || locale.equalsIgnoreCase("auto")
                ? jvm.getLanguage() + "_" + jvm.getCountry() : locale;
        Map<String, String> texts = read(code.toLowerCase(Locale.ROOT));
        // The fallback is also taken when the file exists but reading failed, or it parsed to
        // null, as Gson gives for empty input.
        return texts != null ? texts : read("en_us");
    }

    private static Map<String, String> read(String code) {
        // try-with-resources closes the stream; a missing resource comes back as null rather than
        // as an exception.
        try (InputStream in = LanguageLoader.class.getResourceAsStream("/assets/staffchat/lang/" + code + ".json")) {
            if (in == null) return null;
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
        } catch (IOException e) {
            return null;
        }
    }
}
