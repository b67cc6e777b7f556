// Stand-in for Minecraft's formatting codes, host code not served by Maven Central.
package net.minecraft;

public enum class_124 { field_1070 }
