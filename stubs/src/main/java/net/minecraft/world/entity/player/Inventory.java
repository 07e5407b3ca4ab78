// Stand-in for Minecraft's Inventory: 36 slots, the offhand and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;

    public int getContainerSize() {
        // Gives 37 because there are no armor slots, while Minecraft's inventory has 41.
        return items.size() + offhand.size();
    }

    public ItemStack getItem(int slot) {
        return slot < items.size() ? items.get(slot) : offhand.get(slot - items.size());
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack);
                return true;
            }
        }
        return false;
    }
}
