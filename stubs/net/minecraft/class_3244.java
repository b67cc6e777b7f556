// Stand-in for Minecraft's play network handler, host code not served by Maven Central.
package net.minecraft;

public class class_3244 {
    public class_3222 field_14140;

    public class_3244(class_3222 player) { field_14140 = player; }

    /** Of the packets the mod sends, only the title shows text. */
    public void method_14364(Object packet) {
        if (packet instanceof class_5904 title) field_14140.show("title", title.text().getString());
    }

    /** Public chat: handed to the player list's broadcast. */
    public void handleDecoratedMessage(class_7471 message) {
        field_14140.method_5682().method_3760().broadcast(message, field_14140);
    }
}
