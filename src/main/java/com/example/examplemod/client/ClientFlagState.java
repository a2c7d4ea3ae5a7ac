package com.example.examplemod.client;

import com.example.examplemod.network.s2c.S2CFlagStatesPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Client-side cache of flag states, populated by {@link S2CFlagStatesPacket}.
 */
public class ClientFlagState {

    private static final List<S2CFlagStatesPacket.FlagState> flags = new ArrayList<>();

    // Per-flag smoothed progress state: lerps from prev to target starting at updateNs.
    private static final class Anim {
        float prev;
        float target;
        long updateNs;

        Anim(float prev, float target, long updateNs) {
            this.prev = prev;
            this.target = target;
            this.updateNs = updateNs;
        }
    }

    private static final Map<UUID, Anim> progressAnim = new HashMap<>();
    private static final Map<UUID, UUID> lastCapturingTeam = new HashMap<>();

    public static void update(S2CFlagStatesPacket pkt) {
        // Each packet replaces the whole flag list; progressAnim and lastCapturingTeam drop the
        // entries of flags absent from it, so such flags are unknown again.
        flags.clear();
        flags.addAll(pkt.flags());
        progressAnim.keySet().removeIf(id -> flags.stream().noneMatch(f -> f.flagId().equals(id)));
        lastCapturingTeam.keySet().retainAll(progressAnim.keySet());

        long now = System.nanoTime();
        for (S2CFlagStatesPacket.FlagState f : pkt.flags()) {
            UUID id = f.flagId();
            float target;
            if (f.owningTeam().isPresent() && f.capturingTeam().isEmpty()) {
                // Fully owned: show full
                target = 1.0f;
            } else if (f.capturingTeam().isPresent()) {
                // Progress arrives on a 0–100 scale; 50 becomes 0.5.
                target = f.progress() / 100.0f;
            } else {
                target = 0.0f;
            }

            // A null entry means no team was capturing, so going from capturing to idle or back
            // also counts as a switch and snaps.
            UUID prevCapturing = lastCapturingTeam.get(id);
            UUID currentCapturing = f.capturingTeam().orElse(null);
            boolean teamSwitched = !Objects.equals(prevCapturing, currentCapturing);
            lastCapturingTeam.put(id, currentCapturing);

            Anim anim = progressAnim.get(id);
            float prev;
            // Restarting from the current smoothed value instead of the old target keeps the bar
            // continuous when packets arrive faster than the one-second lerp.
            if (teamSwitched || anim == null) {
                // Snap to the target on team switch or first receipt of this flag
                prev = target;
            } else {
                // Read current smoothed value as the new "prev" so we start from there
                prev = computeSmoothed(anim, now);
            }
            progressAnim.put(id, new Anim(prev, target, now));
        }
    }

    public static void clear() {
        flags.clear();
        progressAnim.clear();
        lastCapturingTeam.clear();
    }

    /**
     * Returns the smoothly interpolated progress for the flag with the given ID,
     * lerping from the previous value toward the latest server-reported value
     * based on elapsed real time. Returns 0 for unknown flags.
     */
    public static float getSmoothedProgress(UUID flagId) {
        Anim anim = progressAnim.get(flagId);
        if (anim == null) return 0.0f;
        return computeSmoothed(anim, System.nanoTime());
    }

    /**
     * Progress is linear over 1 s of wall time: 0.25 s after an update from 0.2 toward 0.6 gives
     * 0.2 + 0.4 * 0.25 = 0.3; after 1 s it holds at the target.
     */
    private static float computeSmoothed(Anim anim, long nowNs) {
        // Lerp over one second
        float elapsed = (nowNs - anim.updateNs) / 1_000_000_000f;
        float t = Math.min(1.0f, elapsed);
        return anim.prev + (anim.target - anim.prev) * t;
    }

    /**
     * Returns null when no cached flag sits exactly at pos.
     */
    public static S2CFlagStatesPacket.FlagState getFlagAt(BlockPos pos) {
        for (S2CFlagStatesPacket.FlagState f : flags) {
            if (f.pos().equals(pos)) return f;
        }
        return null;
    }

    public static List<S2CFlagStatesPacket.FlagState> getFlagsInRange(BlockPos playerPos) {
        List<S2CFlagStatesPacket.FlagState> result = new ArrayList<>();
        for (S2CFlagStatesPacket.FlagState f : flags) {
            // Distance is horizontal only, measured between the two blocks in X and Z the same
            // way, so it is symmetric; height is ignored.
            double dx = f.pos().getX() - playerPos.getX();
            double dz = f.pos().getZ() - playerPos.getZ();
            if (Math.sqrt(dx * dx + dz * dz) <= f.radius()) {
                result.add(f);
            }
        }
        return result;
    }

    public static List<S2CFlagStatesPacket.FlagState> getFlags() {
        // Read-only view of the live list, so it changes on the next update.
        return Collections.unmodifiableList(flags);
    }
}
