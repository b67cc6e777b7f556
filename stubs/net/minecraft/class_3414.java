// Stand-in for Minecraft's sound event, host code not served by Maven Central.
package net.minecraft;

public record class_3414(class_2960 id) {}
