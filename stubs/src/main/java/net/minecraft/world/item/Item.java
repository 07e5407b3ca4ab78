// Stand-in for Minecraft's Item: properties, use in the air and tooltip lines.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    /**
     * Ignores the properties, so stack size is never applied, unlike Minecraft.
     */
    public Item(Properties properties) {
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
