/*
 * Drives whole staff-chat runs through console scripts and checks the lines each player receives,
 * one behaviour per test. Each test writes its own config into a fresh directory, then either runs
 * a script with run or, when it must set up objects inside the server's class loader, calls a
 * static method through isolated. An expected line must end exactly where a printed line ends, §
 * codes included.
 */
package com.quaderia.staffchat;

import static com.quaderia.staffchat.ServerJobsTest.PLAIN_FORMAT;
import static com.quaderia.staffchat.TestServer.config;
import static com.quaderia.staffchat.TestServer.has;
import static com.quaderia.staffchat.TestServer.isolated;
import static com.quaderia.staffchat.TestServer.lacks;
import static com.quaderia.staffchat.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What a staff message goes through: permission, sanitizing, rate limit, format, mentions, relay, audit. */
class PipelineTest {
    /**
     * JUnit gives each test a new directory, so configs, logs and saved toggles never carry over
     * from one test to another.
     */
    @TempDir Path dir;

    @Test
    void onlyStaffSendAndReceive() throws Throwable {
        // The number after a joining name is its level; Helper at 3 falls short, while Trainee has
        // no level and relies only on its grant.
        config(dir, PLAIN_FORMAT);
        String out = run(dir, "join Mod1 4", "join Helper 3", "join Trainee", "perm Trainee staffchat.true",
                "Helper: /sc let me in", "Mod1: /sc staff only", "Trainee: /sc granted");
        // Helper, lacking access, does not even see /sc, so the dispatcher answers as for an
        // unknown command and the text reaches no one.
        has(out, "[Helper] chat: Unknown or incomplete command: sc let me in",
                "[Trainee] chat: Mod1: staff only", "[Mod1] chat: Trainee: granted");
        lacks(out, "[Helper] chat: Mod1: staff only", "[Mod1] chat: Helper: let me in");
    }

    @Test
    void sanitizingCleansCutsAndRefusesFormattingOnly() throws Throwable {
        config(dir, PLAIN_FORMAT + "\nchat.max-length = 8");
        // The second message traces as: " §cabc\tdefghijk " loses the § and the tab, is trimmed to
        // "cabcdefghijk", then is cut to the 8-character limit, giving "cabcdefg".
        String out = run(dir, "join Mod1 4", "join Mod2 4", "Mod1: /sc &a&l", "Mod1: /sc  §cabc\tdefghijk ");
        has(out, "[Mod1] chat: §cYour message is empty.", "[Mod2] chat: Mod1: cabcdefg");
        // Mod2 appears in exactly one line, so the formatting-only "&a&l" reached nobody.
        assertEquals(1, out.split("\\[Mod2]").length - 1, out);
    }

    @Test
    void rateLimitStopsTheThirdMessageUnlessBypassed() throws Throwable {
        config(dir, PLAIN_FORMAT + "\nsecurity.rate-limit-per-30s = 2");
        // With two messages allowed per window, Mod1's third is refused, while Mod2's grant lets
        // all three of its messages through.
        String out = run(dir, "join Mod1 4", "join Mod2 4", "perm Mod2 staffchat.bypass.rate-limit",
                "Mod1: /sc 1", "Mod1: /sc 2", "Mod1: /sc 3", "Mod2: /sc a", "Mod2: /sc b", "Mod2: /sc c");
        has(out, "[Mod2] chat: Mod1: 2", "[Mod1] chat: §cYou are sending staff messages too fast. Slow down.",
                "[Mod1] chat: Mod2: c");
        lacks(out, "[Mod2] chat: Mod1: 3", "[Mod2] chat: §cYou are sending staff messages too fast. Slow down.");
    }

    @Test
    void auditLogHoldsDeliveredAndRateLimitedLines() throws Throwable {
        config(dir, "security.rate-limit-per-30s = 1");
        // With one message allowed, the first goes to its single recipient, Mod1 itself, and the
        // second is logged with zero recipients.
        run(dir, "join Mod1 4", "Mod1: /sc first", "Mod1: /sc second");
        String log = Files.readString(dir.resolve("logs/staffchat-audit.log"));
        // This is the name-derived UUID the log is expected to show for Mod1.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Mod1".getBytes(StandardCharsets.UTF_8));
        assertTrue(log.contains("DELIVERED Mod1 (" + id + ") -> 1: first"), log);
        assertTrue(log.contains("RATE_LIMITED Mod1 (" + id + ") -> 0: second"), log);
    }

    @Test
    void rankPrefixNeedsItsGrantAndPlaceholdersInTextStay() throws Throwable {
        config(dir, PLAIN_FORMAT + "\nprefixes { admin = \"&4[Admin]\", mod = \"&2[Mod] \" }");
        // Mod2 is level 4 but has no grant, so no rank prefix comes from level alone; the braces
        // in Mod2's text stay literal because placeholders are filled in a single pass.
        String out = run(dir, "join Mod1 4", "join Mod2 4", "perm Mod1 staffchat.rank.admin",
                "Mod1: /sc hi", "Mod2: /sc {sender} {prefix}");
        has(out, "[Mod2] chat: §4[Admin] Mod1: hi", "[Mod1] chat: Mod2: {sender} {prefix}");
    }

    @Test
    void luckPermsPrefixComesFirst() throws Throwable {
        config(dir, PLAIN_FORMAT + "\nprefixes { admin = \"&4[Admin]\" }");
        // Running through isolated keeps the provider registered below inside that class loader,
        // so no other test sees it.
        isolated(PipelineTest.class, "luckPermsOnServer", dir);
    }

    /** A LuckPerms stand-in from its API's interfaces: every user's prefix is &6[Owner]. */
    static void luckPermsOnServer(Path dir) throws Exception {
        ClassLoader loader = PipelineTest.class.getClassLoader();
        // The one-slot array lets the handler refer to itself: any method other than getPrefix
        // returns a new proxy of its return type with the same handler, so a chain of API calls
        // always ends at getPrefix.
        InvocationHandler[] handler = new InvocationHandler[1];
        handler[0] = (proxy, method, args) -> method.getName().equals("getPrefix") ? "&6[Owner]"
                : Proxy.newProxyInstance(loader, new Class<?>[] {method.getReturnType()}, handler[0]);
        // register is reached by reflection, with access checks turned off.
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, Proxy.newProxyInstance(loader, new Class<?>[] {LuckPerms.class}, handler[0]));
        // Mod1 holds the config's admin grant, yet the expected line carries the provider's
        // prefix.
        has(new TestServer(dir).send("join Mod1 4", "perm Mod1 staffchat.rank.admin", "Mod1: /sc hi"),
                "[Mod1] chat: §6[Owner] Mod1: hi");
    }

    @Test
    void mentionPingsTheNamedStaffMemberButNotTheSender() throws Throwable {
        // Mod1 names both itself and Mod2, but only Mod2 gets the action-bar notice and the sound.
        String out = run(dir, "join Mod1 4", "join Mod2 4", "Mod1: /sc look @Mod2 and @Mod1");
        has(out, "[Mod2] actionbar: §e★ Mentioned by Mod1", "[Mod2] sound: minecraft:entity.experience_orb.pickup 0.7 1.2");
        lacks(out, "[Mod1] actionbar: §e★ Mentioned by Mod1", "[Mod1] sound: minecraft:entity.experience_orb.pickup 0.7 1.2");
    }

    @Test
    void discordRelayPostsTheMessageAndRetriesAFailure() throws Throwable {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        AtomicInteger requests = new AtomicInteger();
        // Port 0 binds a free port, which is read back below to build the webhook URL.
        HttpServer discord = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        discord.createContext("/hook", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The first request gets 500 and every later one 204; -1 means the response has no
            // body.
            exchange.sendResponseHeaders(requests.incrementAndGet() == 1 ? 500 : 204, -1);
            exchange.close();
        });
        discord.start();
        try {
            config(dir, "discord { enabled = true, webhook-url = \"http://127.0.0.1:" + discord.getAddress().getPort() + "/hook\" }");
            run(dir, "join Mod1 4", "Mod1: /sc to discord");
            String first = bodies.poll(10, TimeUnit.SECONDS);
            assertNotNull(first);
            // The retry must post the same body, and no third post may follow within a second of
            // the one that succeeded.
            assertEquals(first, bodies.poll(10, TimeUnit.SECONDS));
            assertNull(bodies.poll(1, TimeUnit.SECONDS));
            JsonObject json = JsonParser.parseString(first).getAsJsonObject();
            UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Mod1".getBytes(StandardCharsets.UTF_8));
            assertEquals("to discord", json.get("content").getAsString());
            assertEquals("Mod1", json.get("username").getAsString());
            assertEquals("https://mc-heads.net/avatar/" + id, json.get("avatar_url").getAsString());
        } finally {
            // Stopping with no delay frees the port and the handler thread, even when an assertion
            // has failed.
            discord.stop(0);
        }
    }
}
