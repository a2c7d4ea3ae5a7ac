package com.example.examplemod.network.s2c;

import com.example.examplemod.client.ClientFlagState;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Sent by the server to the client with the whole list of flags.
 */
public record S2CFlagStatesPacket(List<FlagState> flags) {

    /**
     * One flag: radius is horizontal, in blocks; progress is on a 0–100 scale.
     */
    public record FlagState(UUID flagId, BlockPos pos, int radius, Optional<UUID> owningTeam,
                            Optional<UUID> capturingTeam, int progress) {
    }

    /**
     * Client-side handler, called by the game on receipt: replaces the cached flag states.
     */
    public void handle() {
        // The whole list replaces the cache, so a flag left out of a packet is forgotten and reads
        // 0 progress until it is sent again.
        ClientFlagState.update(this);
    }
}
