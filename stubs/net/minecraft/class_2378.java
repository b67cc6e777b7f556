// Stand-in for Minecraft's registry, host code not served by Maven Central.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new ConcurrentHashMap<>();

    public T method_10223(class_2960 id) { return entries.get(id); }

    T register(class_2960 id, T value) { entries.put(id, value); return value; }
}
