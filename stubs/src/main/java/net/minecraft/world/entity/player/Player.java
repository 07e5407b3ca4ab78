// Stand-in for Minecraft's Player: a game profile, an inventory and messages shown to it.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().say((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }
}
