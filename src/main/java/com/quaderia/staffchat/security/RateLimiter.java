package com.quaderia.staffchat.security;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sliding-window limit on staff messages per player.
 */
public final class RateLimiter {
    private RateLimiter() {}

    /** Send times in ms (monotonic clock), oldest first, by player. */
    private static final Map<UUID, Deque<Long>> SENT = new ConcurrentHashMap<>();

    /** True, and counted, while the player has sent fewer than max within the last windowMs. */
    public static boolean tryAcquire(UUID playerId, int max, long windowMs) {
        long now = System.nanoTime() / 1_000_000L;
        Deque<Long> times = SENT.computeIfAbsent(playerId, k -> new ArrayDeque<>());
        synchronized (times) {
            while (!times.isEmpty() && now - times.peekFirst() >= windowMs) times.pollFirst();
            if (times.size() >= max) return false;
            times.addLast(now);
            return true;
        }
    }
}
