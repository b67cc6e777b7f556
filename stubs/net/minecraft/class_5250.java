// Stand-in for Minecraft's mutable text, host code not served by Maven Central.
package net.minecraft;

public class class_5250 implements class_2561 {
    private final StringBuilder content;

    class_5250(String literal) { content = new StringBuilder(literal); }

    public class_5250 method_10852(class_2561 sibling) { content.append(sibling.getString()); return this; }
    /** Formatting styles the whole text; the plain string it shows is unchanged. */
    public class_5250 method_27692(class_124 formatting) { return this; }

    @Override public String getString() { return content.toString(); }
}
