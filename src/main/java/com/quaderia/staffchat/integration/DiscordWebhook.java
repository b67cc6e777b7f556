/*
 * Builds a JSON webhook post from a staff message and the sender's name and UUID, then sends it in
 * a background task so the caller returns at once. The body and request are built on the calling
 * thread, and an unusable URL is reported and dropped before any task starts. The task repeats the
 * post after a non-2xx answer or an exception, and logs one warning only when every try has
 * failed.
 */
package com.quaderia.staffchat.integration;

import com.google.gson.JsonObject;
import com.quaderia.staffchat.StaffChat;
import com.quaderia.staffchat.config.StaffChatConfig;
import com.quaderia.staffchat.util.TextUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_3222;

/**
 * Relays staff messages to the configured Discord webhook, off the server thread.
 */
public final class DiscordWebhook {
    private DiscordWebhook() {}

    /**
     * One client serves every post; its 10-second limit covers connecting, while the request's own
     * timeout bounds each whole try.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /** One try, then up to discord.retries more; only the last failure is logged. */
    public static void send(class_3222 sender, String message, StaffChatConfig cfg) {
        // The same two values fill both the username and the avatar templates, so {sender} and
        // {uuid} work in either.
        Map<String, String> values = Map.of(
                "sender", sender.method_5477().getString(),
                "uuid", sender.method_5667().toString());
        JsonObject body = new JsonObject();
        body.addProperty("content", message);
        body.addProperty("username", TextUtil.fill(cfg.discord.usernameFormat, values));
        body.addProperty("avatar_url", TextUtil.fill(cfg.discord.avatarUrlFormat, values));
        HttpRequest request;
        // URI.create rejects malformed text and the request builder rejects schemes other than
        // http and https, both with IllegalArgumentException, so one catch covers both.
        try {
            request = HttpRequest.newBuilder(URI.create(cfg.discord.webhookUrl))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
        } catch (IllegalArgumentException e) {
            StaffChat.LOGGER.warn("[StaffChat] Discord webhook URL is not valid: {}", e.getMessage());
            return;
        }
        // A negative setting counts as zero: retries 2 gives 3 tries, and retries -1 gives 1.
        int tries = 1 + Math.max(0, cfg.discord.retries);

        CompletableFuture.runAsync(() -> {
            String failure = null;
            for (int i = 0; i < tries; i++) {
                try {
                    // Only the status decides success, so the response body is thrown away; tries
                    // follow one another with no pause.
                    int status = CLIENT.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
                    // Any status from 200 to 299 ends the task without logging; a 500 on the first
                    // try leads to a second, identical post.
                    if (status / 100 == 2) return;
                    failure = "HTTP " + status;
                } catch (Exception e) {
                    failure = e.toString();
                }
            }
            StaffChat.LOGGER.warn("[StaffChat] Discord webhook failed after {} tries: {}", tries, failure);
        });
    }
}
