// Stand-in for Minecraft's message type, host code not served by Maven Central.
package net.minecraft;

public final class class_2556 {
    /** The parameters a chat message is sent with. */
    public record class_7602(class_2561 name) {}

    private class_2556() {}
}
