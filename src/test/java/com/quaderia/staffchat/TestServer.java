package com.quaderia.staffchat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * Starts the stand-in server as its Main does, each time in a class loader of its own, so that no
 * run shares the mod's static state (toggles, rate limits, events) with another.
 */
final class TestServer {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final MinecraftServer server;

    /** A started server whose output is kept; for methods run through isolated(). */
    TestServer(Path dir) throws Exception {
        server = Main.start(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    String send(String... lines) {
        for (String line : lines) server.console(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Runs the console lines, then stop, on a server in dir; returns all that it printed. */
    static String run(Path dir, String... lines) throws Throwable {
        return (String) isolated(TestServer.class, "script", dir, String.join("\n", lines));
    }

    private static String script(Path dir, String input) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main.run(dir, new BufferedReader(new StringReader(input)), new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Calls owner's static method of that name in a new class loader over the test class path. */
    static Object isolated(Class<?> owner, String method, Object... args) throws Throwable {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            for (Method m : loader.loadClass(owner.getName()).getDeclaredMethods()) {
                if (!m.getName().equals(method)) continue;
                m.setAccessible(true);
                return m.invoke(null, args);
            }
            throw new NoSuchMethodException(method);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /** Each line appears in the output. */
    static void has(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line + System.lineSeparator()), "missing: " + line + "\n" + out);
    }

    /** No line appears in the output. */
    static void lacks(String out, String... lines) {
        for (String line : lines) assertFalse(out.contains(line + System.lineSeparator()), "unexpected: " + line + "\n" + out);
    }

    /** Writes config/staffchat/config.conf in dir with body inside its staffchat section. */
    static void config(Path dir, String body) throws IOException {
        Path file = dir.resolve("config/staffchat/config.conf");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "staffchat {\n" + body + "\n}\n");
    }
}
