// Stand-in for Minecraft's subtitle packet, host code not served by Maven Central.
package net.minecraft;

public record class_5903(class_2561 text) {}
