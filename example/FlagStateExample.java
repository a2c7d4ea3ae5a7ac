/*
 * Drives the static ClientFlagState cache the way the game would. It hands two flag-state packets
 * to their handler, prints what the cache answers for lookups by block, by player range and for
 * smoothed progress, and then clears it as on leaving a world. The second packet changes only one
 * flag's progress, so the printed values show the easing that the tests also check.
 */
import com.example.examplemod.client.ClientFlagState;
import com.example.examplemod.network.s2c.S2CFlagStatesPacket;
import com.example.examplemod.network.s2c.S2CFlagStatesPacket.FlagState;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Does the game's part: delivers flag-state packets as the server would and asks the cache.
 */
public class FlagStateExample {

    public static void main(String[] args) throws InterruptedException {
        UUID blue = UUID.randomUUID();
        UUID id = UUID.randomUUID();
        BlockPos at = new BlockPos(20, 64, 0);
        // This flag is owned and has no capturer, so the tests expect it to read as full progress,
        // 1.0, whatever its 0–100 value.
        FlagState owned = new FlagState(UUID.randomUUID(), new BlockPos(0, 64, 0), 5,
                Optional.of(UUID.randomUUID()), Optional.empty(), 0);
        new S2CFlagStatesPacket(List.of(owned,
                new FlagState(id, at, 5, Optional.empty(), Optional.of(blue), 20))).handle();

        System.out.println("flags: " + ClientFlagState.getFlags().size());
        System.out.println("owned flag at (0, 64, 0): " + (ClientFlagState.getFlagAt(owned.pos()) == owned)
                + "; flag at (0, 65, 0): " + ClientFlagState.getFlagAt(new BlockPos(0, 65, 0)));
        // The point is 3 and 2 blocks off the owned flag, within its radius of 5, but 17 blocks
        // from the flag at (20, 64, 0).
        System.out.println("in range of (3, 64, 2): owned flag only "
                + ClientFlagState.getFlagsInRange(new BlockPos(3, 64, 2)).equals(List.of(owned)));
        System.out.println("progress: " + ClientFlagState.getSmoothedProgress(owned.flagId())
                + ", " + ClientFlagState.getSmoothedProgress(id));

        new S2CFlagStatesPacket(List.of(owned,
                new FlagState(id, at, 5, Optional.empty(), Optional.of(blue), 60))).handle();
        System.out.println("progress at 60, just after: " + ClientFlagState.getSmoothedProgress(id));
        // This waits just over the second that the tests allow for the eased value to reach its
        // target.
        Thread.sleep(1100);
        System.out.println("a second later: " + ClientFlagState.getSmoothedProgress(id));

        // As on leaving the world
        ClientFlagState.clear();
        System.out.println("flags after clear: " + ClientFlagState.getFlags().size());
    }
}
