// Stand-in for Minecraft's registries, host code not served by Maven Central: a few vanilla sounds.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2378<>();

    static {
        for (String path : new String[] {"entity.experience_orb.pickup", "block.note_block.pling", "entity.player.levelup"}) {
            class_2960 id = class_2960.method_60655("minecraft", path);
            field_41172.register(id, new class_3414(id));
        }
    }

    private class_7923() {}
}
