// Stand-in for Forge's PlayerInteractEvent: RightClickBlock, cancelable, with the result it was cancelled with.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos pos;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        this.player = player;
        this.hand = hand;
        this.pos = pos;
    }

    public Player getEntity() {
        return player;
    }

    public BlockPos getPos() {
        return pos;
    }

    public ItemStack getItemStack() {
        return player.getItemInHand(hand);
    }

    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
            super(player, hand, pos);
        }
    }
}
