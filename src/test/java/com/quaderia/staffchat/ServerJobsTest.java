/*
 * Runs the staff commands, chat routing, config handling and saved state end to end, each test on
 * its own server directory. Most tests run a console script with run and check the lines printed
 * for each player. Tests that need objects from inside a running server, or its files between
 * steps, call a static method through isolated so that method shares the server's class loader.
 * savedConfigLoadsBackTheSameValues is the only test that runs without a server, writing and
 * reading the config under the game directory it sets.
 */
package com.quaderia.staffchat;

import static com.quaderia.staffchat.TestServer.config;
import static com.quaderia.staffchat.TestServer.has;
import static com.quaderia.staffchat.TestServer.isolated;
import static com.quaderia.staffchat.TestServer.lacks;
import static com.quaderia.staffchat.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaderia.staffchat.config.ConfigLoader;
import com.quaderia.staffchat.config.ConfigWriter;
import com.quaderia.staffchat.config.StaffChatConfig;
import com.quaderia.staffchat.mixin.ServerPlayNetworkHandlerMixin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_7471;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The commands, chat routing, config and persistence, through the stand-in server. */
class ServerJobsTest {
    /**
     * Shared with PipelineTest; a staff line then reads "Sender: message", and {prefix} fills to
     * nothing for a player with no rank prefix.
     */
    static final String PLAIN_FORMAT = "chat.format = \"{prefix}{sender}: {message}\"";
    /**
     * Matched after its & codes have become § codes.
     */
    static final String TOGGLE_ON = "§aStaff chat mode on: your chat now goes to staff only.";

    /**
     * A fresh directory per test keeps configs and saved toggles apart.
     */
    @TempDir Path dir;

    @Test
    void scSendsToOnlineStaffOnlyAndPublicChatReachesAll() throws Throwable {
        config(dir, PLAIN_FORMAT);
        String out = run(dir, "join Mod1 4", "join Mod2 4", "join Guest",
                "Mod1: /sc hello staff", "Mod2: /staffchat hi back", "Guest: hi all");
        // Staff lines reach only staff, while public chat in the "<Name> text" form reaches
        // everyone, the sender included.
        has(out, "[Mod1] chat: Mod1: hello staff", "[Mod2] chat: Mod1: hello staff", "[Mod1] chat: Mod2: hi back",
                "[Mod1] chat: <Guest> hi all", "[Mod2] chat: <Guest> hi all", "[Guest] chat: <Guest> hi all");
        lacks(out, "[Guest] chat: Mod1: hello staff", "[Guest] chat: Mod2: hi back");
    }

    @Test
    void toggleRoutesChatToStaffUntilToggledOff() throws Throwable {
        config(dir, PLAIN_FORMAT);
        // /sc and /staffchat with no text each flip the mode, so the second call turns it off and
        // "open" goes public.
        String out = run(dir, "join Mod1 4", "join Mod2 4", "join Guest",
                "Mod1: /sc", "Mod1: secret", "Mod1: /staffchat", "Mod1: open");
        has(out, "[Mod1] chat: " + TOGGLE_ON, "[Mod1] title: §c§lStaff Chat ON", "[Mod1] actionbar: §c● Staff Chat Mode",
                "[Mod2] chat: Mod1: secret", "[Mod1] chat: §7Staff chat mode off: your chat is public again.",
                "[Mod1] title: §7§lStaff Chat OFF", "[Guest] chat: <Mod1> open");
        lacks(out, "[Guest] chat: Mod1: secret", "[Guest] chat: <Mod1> secret");
    }

    @Test
    void quickPrefixSendsToStaffOnlyFromStaffWithText() throws Throwable {
        config(dir, PLAIN_FORMAT);
        // "@ hi" from staff reaches staff with the prefix and its space removed; a bare "@" and a
        // guest's "@ hey" go out as public chat unchanged.
        String out = run(dir, "join Mod1 4", "join Guest", "Mod1: @ hi", "Mod1: @", "Guest: @ hey");
        has(out, "[Mod1] chat: Mod1: hi", "[Guest] chat: <Mod1> @", "[Mod1] chat: <Guest> @ hey");
        lacks(out, "[Guest] chat: <Mod1> @ hi", "[Mod1] chat: Guest: hey");
    }

    @Test
    void mixinCancelsToggledMessageAndSendsItToStaff() throws Throwable {
        config(dir, PLAIN_FORMAT);
        isolated(ServerJobsTest.class, "mixinOnServer", dir);
    }

    /** Does the mixin host's part: the mixin as a subclass, its player set, its @Inject method called. */
    static void mixinOnServer(Path dir) throws Exception {
        TestServer test = new TestServer(dir);
        test.send("join Mod1 4", "join Mod2 4", "Mod1: /sc");
        // An empty anonymous subclass gives an instance of the mixin class, whose player field is
        // then set to the toggled Mod1.
        ServerPlayNetworkHandlerMixin mixin = new ServerPlayNetworkHandlerMixin() {};
        mixin.field_14140 = test.server.method_3760().method_14566("Mod1");
        // The injected method is looked up by its declared name and parameter types, then opened
        // with setAccessible.
        Method inject = ServerPlayNetworkHandlerMixin.class.getDeclaredMethod("staffchat$interceptStaffChat", class_7471.class, CallbackInfo.class);
        inject.setAccessible(true);
        // The second argument makes the callback cancellable, so a cancel from the method is
        // recorded and checked below.
        CallbackInfo ci = new CallbackInfo("handleDecoratedMessage", true);
        inject.invoke(mixin, new class_7471("through the mixin"), ci);
        assertTrue(ci.isCancelled());
        // send with no lines returns all output so far, including the staff message the method
        // sent.
        has(test.send(), "[Mod2] chat: Mod1: through the mixin");
    }

    @Test
    void firstStartWritesBundledConfigAndReloadAppliesChanges() throws Throwable {
        isolated(ServerJobsTest.class, "reloadOnServer", dir);
    }

    static void reloadOnServer(Path dir) throws Exception {
        TestServer test = new TestServer(dir);
        Path file = dir.resolve("config/staffchat/config.conf");
        try (InputStream bundled = StaffChat.class.getResourceAsStream("/assets/staffchat/default_config.conf")) {
            // The first start must write the bundled default byte for byte.
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8), Files.readString(file));
        }
        // The file is edited on disk; the reload below must then pick up both changes, the tag
        // text and a quick prefix of "!".
        Files.writeString(file, Files.readString(file).replace("&cSTAFF", "&cTEAM").replace("quick-prefix = \"@\"", "quick-prefix = \"!\""));
        String out = test.send("join Mod1 4", "Mod1: /staffchat reload", "Mod1: ! after");
        // "! after" is now a staff message, shown in the default format with TEAM in place of
        // STAFF.
        has(out, "[Mod1] chat: §aStaffChat configuration reloaded.", "[Mod1] chat: §8[§cTEAM§8] §f§7Mod1§8: §fafter");
    }

    @Test
    void listShowsOnlineStaffWithToggledMarker() throws Throwable {
        isolated(ServerJobsTest.class, "listOnServer", dir);
    }

    static void listOnServer(Path dir) throws Exception {
        TestServer test = new TestServer(dir);
        class_2168 console = new class_2168(test.server, null, 4);
        // With nobody online the command returns 0; after two staff have joined it returns 1.
        assertEquals(0, test.server.command(console, "/staffchat list"));
        has(test.send(), "[Server] §7No staff members are online.");
        test.send("join Mod1 4", "join Mod2 4", "join Guest", "Mod1: /sc");
        assertEquals(1, test.server.command(console, "/staffchat list"));
        String out = test.send();
        // Only staff are listed, and Mod1's toggled mode is marked.
        has(out, "[Server] §eOnline staff (2):", "[Server] §7- §fMod1 §c(toggled)", "[Server] §7- §fMod2");
        lacks(out, "[Server] §7- §fGuest");
    }

    @Test
    void toggledPlayerStaysToggledAfterRestart() throws Throwable {
        config(dir, PLAIN_FORMAT);
        // Both runs share dir, so the toggle set in the first run must be read back at the next
        // start for "still secret" to go to staff.
        run(dir, "join Mod1 4", "Mod1: /sc");
        String out = run(dir, "join Mod1 4", "join Mod2 4", "Mod1: still secret");
        has(out, "[Mod2] chat: Mod1: still secret");
        lacks(out, "[Mod2] chat: <Mod1> still secret");
    }

    @Test
    void savedConfigLoadsBackTheSameValues() {
        // Points the config paths at this test's directory without starting a server.
        FabricLoader.getInstance().setGameDir(dir);
        StaffChatConfig cfg = new StaffChatConfig();
        cfg.chat.format = "{sender} > {message}";
        cfg.mentions.soundVolume = 0.3f;
        cfg.discord.retries = 4;
        cfg.prefixes.put("admin", "&4[Admin]");
        cfg.prefixes.put("mod", "&2[Mod]");
        cfg.security.logToConsole = true;
        cfg.persistToggledState = false;
        cfg.messages.put("toggle.on", "&bOn!");
        // Each field set above is checked after a fresh load from the written file.
        assertTrue(ConfigWriter.save(cfg));

        StaffChatConfig loaded = ConfigLoader.load();
        assertEquals("{sender} > {message}", loaded.chat.format);
        assertEquals(0.3f, loaded.mentions.soundVolume);
        assertEquals(4, loaded.discord.retries);
        assertEquals(cfg.prefixes, loaded.prefixes);
        assertTrue(loaded.security.logToConsole);
        assertEquals(false, loaded.persistToggledState);
        // Only the one override comes back; locale texts are not saved into the config.
        assertEquals(Map.of("toggle.on", "&bOn!"), loaded.messages.overrides());
        // The loaded override is colorized on use, each & code turning into a § code.
        assertEquals("§bOn!", loaded.messages.get("toggle.on").getString());
    }

    @Test
    void configMessageOverrideBeatsLocaleText() throws Throwable {
        config(dir, "messages { \"toggle.on\" = \"&bCustom on\" }");
        // The override replaces the locale's toggle.on text in the toggle reply.
        has(run(dir, "join Mod1 4", "Mod1: /sc"), "[Mod1] chat: §bCustom on");
    }

    @Test
    void playerCommandsFromConsoleAnswerNotPlayer() throws Throwable {
        // Lines without a "Name:" prefix run as the console, which both player commands refuse.
        String out = run(dir, "join Mod1 4", "/sc", "/staffchat hello");
        assertEquals(2, out.split("\\[Server] §cOnly players can use this command\\.").length - 1, out);
        // Neither command toggled the mode of the online Mod1 or sent it anything.
        assertFalse(out.contains("[Mod1]"), out);
    }
}
