// Stand-in for Minecraft's signed chat message, host code not served by Maven Central.
package net.minecraft;

public record class_7471(String text) {
    public String method_44862() { return text; }
    public class_2561 method_46291() { return class_2561.method_43470(text); }
}
