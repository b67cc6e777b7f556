// Stand-in for Minecraft's identifier (namespace:path), host code not served by Maven Central.
package net.minecraft;

public record class_2960(String namespace, String path) {
    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

    /** Parses "namespace:path" (namespace minecraft when left out); null when a part is not valid. */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return null;
        return new class_2960(namespace, path);
    }

    @Override public String toString() { return namespace + ":" + path; }
}
