// Stand-in for fabric-permissions-api (not served by Maven Central): the event permission mods answer.
package me.lucko.fabric.api.permissions.v0;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_2168;

public interface PermissionCheckEvent {
    /** The first provider that decides, TRUE or FALSE, answers. */
    Event<PermissionCheckEvent> EVENT = new Event<>(listeners -> (source, permission) -> {
        for (PermissionCheckEvent l : listeners) {
            TriState state = l.onPermissionCheck(source, permission);
            if (state != TriState.DEFAULT) return state;
        }
        return TriState.DEFAULT;
    });

    TriState onPermissionCheck(class_2168 source, String permission);
}
