// Stand-in for fabric-permissions-api (not served by Maven Central): asks the providers, and the op
// level when none decides.
package me.lucko.fabric.api.permissions.v0;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

public final class Permissions {
    private Permissions() {}

    /**
     * A null source or permission reaches the listeners here; the library rejects either with a
     * NullPointerException.
     */
    public static TriState getPermissionValue(class_2168 source, String permission) {
        return PermissionCheckEvent.EVENT.invoker().onPermissionCheck(source, permission);
    }

    public static TriState getPermissionValue(class_3222 player, String permission) {
        return getPermissionValue(player.commandSource(), permission);
    }

    public static boolean check(class_2168 source, String permission, int defaultRequiredLevel) {
        return getPermissionValue(source, permission).orElseGet(() -> source.method_9259(defaultRequiredLevel));
    }

    public static boolean check(class_3222 player, String permission, int defaultRequiredLevel) {
        return check(player.commandSource(), permission, defaultRequiredLevel);
    }
}
