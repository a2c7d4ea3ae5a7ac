/*
 * Checks ClientFlagState through the same packet handler the game calls, always with one flag ID
 * at (0, 64, 0) and radius 5. The cache is static, so clearCache runs before each test to keep
 * flags from leaking between tests. For progress, the tests expect full for an owned flag with no
 * capturer and progress/100 during capture. They expect zero when a flag is unowned, unknown or
 * dropped. A change should ease in over about a second but jump at once on a new capturer or a
 * first sighting.
 */
package com.example.examplemod.client;

import static org.junit.Assert.*;

import com.example.examplemod.network.s2c.S2CFlagStatesPacket;
import com.example.examplemod.network.s2c.S2CFlagStatesPacket.FlagState;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import org.junit.Before;
import org.junit.Test;

public class ClientFlagStateTest {

    private static final UUID ID = UUID.randomUUID();
    private static final UUID RED = UUID.randomUUID();
    private static final UUID BLUE = UUID.randomUUID();

    private static FlagState flag(UUID owner, UUID capturer, int progress) {
        return new FlagState(ID, new BlockPos(0, 64, 0), 5,
                Optional.ofNullable(owner), Optional.ofNullable(capturer), progress);
    }

    private static void receive(FlagState... flags) {
        new S2CFlagStatesPacket(List.of(flags)).handle();
    }

    @Before
    public void clearCache() {
        ClientFlagState.clear();
    }

    @Test
    public void packetFillsReadOnlyFlags() {
        FlagState f = flag(RED, null, 0);
        receive(f);
        assertEquals(List.of(f), ClientFlagState.getFlags());
        // The returned list must reject changes.
        assertThrows(UnsupportedOperationException.class, () -> ClientFlagState.getFlags().clear());
    }

    @Test
    public void progressTargets() {
        receive(flag(RED, null, 30));
        assertEquals(1.0f, ClientFlagState.getSmoothedProgress(ID), 0f);
        // The cache is cleared between cases so each packet brings a first-seen flag.
        // droppedFlagIsUnknownAndSnapsWhenSentAgain shows such a flag takes its value at once
        // instead of easing from the last one.
        clearCache();
        receive(flag(RED, BLUE, 50));
        assertEquals(0.5f, ClientFlagState.getSmoothedProgress(ID), 0f);
        clearCache();
        receive(flag(null, null, 50));
        assertEquals(0.0f, ClientFlagState.getSmoothedProgress(ID), 0f);
        assertEquals(0.0f, ClientFlagState.getSmoothedProgress(UUID.randomUUID()), 0f);
    }

    @Test
    public void progressMovesOverASecondAndSnapsOnTeamChange() throws InterruptedException {
        receive(flag(null, BLUE, 20));
        assertEquals(0.2f, ClientFlagState.getSmoothedProgress(ID), 0f);
        receive(flag(null, BLUE, 60));
        float moving = ClientFlagState.getSmoothedProgress(ID);
        // Read straight after the update, the value may still sit at 0.2 but must not yet have
        // reached 0.6.
        assertTrue(moving >= 0.2f && moving < 0.6f);
        Thread.sleep(1100);
        // The tolerance is looser here, as the eased value need not land exactly on 0.6.
        assertEquals(0.6f, ClientFlagState.getSmoothedProgress(ID), 1e-6f);
        receive(flag(null, RED, 10));
        // The capturer changed from BLUE to RED, so 0.1 is expected at once with no easing.
        assertEquals(0.1f, ClientFlagState.getSmoothedProgress(ID), 0f);
    }

    @Test
    public void flagAtExactBlockOnly() {
        FlagState f = flag(RED, null, 0);
        receive(f);
        assertSame(f, ClientFlagState.getFlagAt(new BlockPos(0, 64, 0)));
        assertNull(ClientFlagState.getFlagAt(new BlockPos(0, 65, 0)));
    }

    @Test
    public void flagsInRangeOfPlayer() {
        FlagState f = flag(RED, null, 0);
        receive(f);
        // Height is ignored: a point 26 blocks above but only 3 and 3 blocks off horizontally is
        // in range. A point 7 blocks off on x is beyond radius 5.
        assertEquals(List.of(f), ClientFlagState.getFlagsInRange(new BlockPos(3, 90, 3)));
        assertEquals(List.of(), ClientFlagState.getFlagsInRange(new BlockPos(7, 64, 0)));
    }

    @Test
    public void rangeIsSymmetric() {
        receive(flag(RED, null, 0));
        // Exactly radius 5 on either side still counts, so the edge is inclusive.
        assertEquals(1, ClientFlagState.getFlagsInRange(new BlockPos(5, 64, 0)).size());
        assertEquals(1, ClientFlagState.getFlagsInRange(new BlockPos(-5, 64, 0)).size());
    }

    @Test
    public void droppedFlagIsUnknownAndSnapsWhenSentAgain() {
        receive(flag(null, BLUE, 20));
        receive();
        assertEquals(0.0f, ClientFlagState.getSmoothedProgress(ID), 0f);
        receive(flag(null, BLUE, 60));
        assertEquals(0.6f, ClientFlagState.getSmoothedProgress(ID), 0f);
    }

    @Test
    public void clearEmptiesCache() {
        receive(flag(RED, null, 0));
        ClientFlagState.clear();
        assertTrue(ClientFlagState.getFlags().isEmpty());
        assertEquals(0.0f, ClientFlagState.getSmoothedProgress(ID), 0f);
    }
}
