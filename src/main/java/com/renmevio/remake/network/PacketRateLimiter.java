package com.renmevio.remake.network;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Rate Limiter for packet handling
 *
 * <p>Implements token bucket algorithm to prevent packet spam and DoS attacks.
 *
 * <p>Features:
 * <ul>
 *   <li>Per-player rate limiting</li>
 *   <li>Per-packet-type configurable limits</li>
 *   <li>Thread-safe operations</li>
 *   <li>Configurable burst capacity and refill rate</li>
 * </ul>
 */
public class PacketRateLimiter {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Per-player packet rate limits
     * Key: Player UUID
     * Value: Map of packet type ID -> TokenBucket
     */
    private static final Map<UUID, Map<String, TokenBucket>> playerBuckets =
        new ConcurrentHashMap<>();

    /**
     * Rate limit configurations per packet category.
     */
    private static final Map<String, RateLimitConfig> configs = Map.of(
        "struggle", new RateLimitConfig(5.0, 1.0),      // Restrictive: struggle is expensive
        "minigame", new RateLimitConfig(20.0, 5.0),     // Allow faster input for minigame responsiveness
        "action", new RateLimitConfig(10.0, 2.0),       // Medium: gagging, bind attempts
        "selfbondage", new RateLimitConfig(15.0, 6.0),  // Slightly higher for minigame
        "ui", new RateLimitConfig(3.0, 0.5),            // UI updates
        "default", new RateLimitConfig(10.0, 1.0)       // Other packets
    );

    /**
     * Check if a packet is allowed based on rate limiting
     *
     * <p>Uses token bucket algorithm:
     * <ul>
     *   <li>Each player+packet combination has a bucket with N tokens</li>
     *   <li>Tokens refill at a constant rate over time</li>
     *   <li>Packet consumes 1 token; if no tokens available, packet is dropped</li>
     * </ul>
     *
     * @param player The player sending the packet
     * @param packetType The packet type identifier
     * @return true if packet is allowed, false if rate limit exceeded
     */
    public static boolean allowPacket(ServerPlayer player, String packetType) {
        // A null player is refused, so callers can always treat false as "drop the packet".
        if (player == null) return false;

        // Entries stay keyed by UUID until cleanup removes them.
        UUID playerId = player.m_20148_();

        // Get or create player's bucket map
        Map<String, TokenBucket> buckets = playerBuckets.computeIfAbsent(
            playerId,
            k -> new ConcurrentHashMap<>()
        );

        // Get or create bucket for this packet type
        TokenBucket bucket = buckets.computeIfAbsent(packetType, k -> {
            // Unknown type names use the "default" limits (burst 10, 1 per second). Each name
            // still gets its own bucket, so two different names never share a budget.
            RateLimitConfig config = configs.getOrDefault(
                k,
                configs.get("default")
            );
            // A new bucket starts full. For "struggle" that means 5 packets in a row are accepted,
            // then about one per second.
            return new TokenBucket(config);
        });

        // computeIfAbsent creates at most one bucket per key, so concurrent packets share it.
        // tryConsume is synchronized on the bucket.
        boolean allowed = bucket.tryConsume();

        if (!allowed) {
            // One warning is logged for every rejected packet, so a sustained flood gives one line
            // per dropped packet.
            LOGGER.warn(
                "Rate limit exceeded for player '{}' on packet type '{}'. " +
                "This may indicate packet spam or a malicious client.",
                player.m_7755_().getString(),
                packetType
            );
        }

        return allowed;
    }

    /**
     * Cleanup rate limiter state for a player (call on logout)
     *
     * @param playerId The player's UUID
     */
    public static void cleanup(UUID playerId) {
        // After removal a returning player starts again with full buckets.
        Map<String, TokenBucket> removed = playerBuckets.remove(playerId);
        if (removed != null) {
            LOGGER.debug("Cleaned up rate limiter state for player: {}", playerId);
        }
    }

    /**
     * Get current rate limiter stats for a player (for debugging/monitoring)
     *
     * @param playerId The player's UUID
     * @param packetType The packet type
     * @return Stats string or null if no bucket exists
     */
    public static String getStats(UUID playerId, String packetType) {
        // Read-only: unlike allowPacket, this never creates a map or a bucket.
        Map<String, TokenBucket> buckets = playerBuckets.get(playerId);
        if (buckets == null) return null;

        TokenBucket bucket = buckets.get(packetType);
        if (bucket == null) return null;

        // getCurrentTokens refills first, so the figure is current, for example "Tokens: 2.50/5
        // (refill: 1.0/s)".
        return String.format(
            "Tokens: %.2f/%.0f (refill: %.1f/s)",
            bucket.getCurrentTokens(),
            bucket.maxTokens,
            bucket.refillRate
        );
    }

    /**
     * Token Bucket implementation
     *
     * <p>Thread-safe token bucket that refills over time.
     */
    private static class TokenBucket {
        /**
         * Tokens are fractional and are refilled lazily on each access, not on a timer.
         */
        private final double maxTokens;
        private final double refillRate; // tokens per second
        private double tokens;
        private long lastRefillNanos;

        TokenBucket(RateLimitConfig config) {
            this.maxTokens = config.capacity;
            this.refillRate = config.refillRate;
            this.tokens = maxTokens;
            this.lastRefillNanos = System.nanoTime();
        }

        /**
         * Try to consume a token
         *
         * @return true if token was consumed, false if no tokens available
         */
        synchronized boolean tryConsume() {
            // Time since the last access is credited before the check. For example, an empty "ui"
            // bucket (3 tokens, 0.5 per second) holds 2.0 tokens after 4 s.
            refill();

            // A partial token is not enough. At 0.5 per second an empty bucket needs 2 s before
            // the next packet passes.
            if (tokens >= 1.0) {
                tokens -= 1.0;
                return true;
            }

            return false; // No tokens available
        }

        /**
         * Get current token count (for debugging)
         */
        synchronized double getCurrentTokens() {
            refill();
            return tokens;
        }

        /**
         * Refill tokens based on elapsed time
         */
        private void refill() {
            // nanoTime is monotonic, so wall-clock changes neither grant nor remove tokens.
            long now = System.nanoTime();
            double elapsedSeconds = (now - lastRefillNanos) / 1_000_000_000.0;

            // Add tokens based on elapsed time
            double tokensToAdd = elapsedSeconds * refillRate;
            // The cap means idle time can never bank more than one full burst.
            tokens = Math.min(maxTokens, tokens + tokensToAdd);

            // The timestamp moves on every refill, even when the bucket is already full, so time
            // spent full is never credited later.
            lastRefillNanos = now;
        }
    }

    /**
     * Rate Limit Configuration
     */
    private static record RateLimitConfig(
        double capacity,      // Maximum tokens (burst capacity)
        double refillRate     // Tokens per second
    ) {}
}
