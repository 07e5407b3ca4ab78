// Stand-in for Minecraft's MultiPlayerGameMode: destroys a block in the client level.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean destroyBlock(BlockPos pos) {
        if (minecraft.level.isEmptyBlock(pos)) {
            return false;
        }
        // Sets air without the block's playerWillDestroy and destroy calls.
        return minecraft.level.setBlock(pos, Blocks.AIR.defaultBlockState());
    }
}
