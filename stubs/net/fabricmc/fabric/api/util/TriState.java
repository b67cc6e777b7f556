// Stand-in for Fabric API's three-valued answer, host code not served by Maven Central.
package net.fabricmc.fabric.api.util;

import java.util.function.BooleanSupplier;

public enum TriState {
    FALSE, DEFAULT, TRUE;

    /** TRUE or FALSE as a boolean; DEFAULT leaves the answer to the supplier. */
    public boolean orElseGet(BooleanSupplier fallback) { return this == DEFAULT ? fallback.getAsBoolean() : this == TRUE; }
}
