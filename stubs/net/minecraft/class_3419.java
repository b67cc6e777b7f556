// Stand-in for Minecraft's sound category, host code not served by Maven Central.
package net.minecraft;

public enum class_3419 { field_15250 }
