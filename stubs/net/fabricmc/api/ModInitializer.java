// Stand-in for the Fabric Loader's entrypoint type, host code not served by Maven Central.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
