// Stand-in for Minecraft's title fade packet, host code not served by Maven Central.
package net.minecraft;

public record class_5905(int fadeIn, int stay, int fadeOut) {}
