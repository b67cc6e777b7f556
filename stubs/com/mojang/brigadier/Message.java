// Stand-in for Brigadier (not served by Maven Central): a text that commands answer with.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
