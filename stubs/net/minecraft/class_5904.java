// Stand-in for Minecraft's title packet, host code not served by Maven Central.
package net.minecraft;

public record class_5904(class_2561 text) {}
