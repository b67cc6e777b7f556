// Stand-in for Minecraft's command registry access, host code not served by Maven Central.
package net.minecraft;

public final class class_7157 {}
