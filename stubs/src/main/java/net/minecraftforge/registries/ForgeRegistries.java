// Stand-in for Forge's ForgeRegistries: the game's item registry.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    /**
     * Forge types this as IForgeRegistry; here it is the vanilla Registry.
     */
    public static final Registry<Item> ITEMS = BuiltInRegistries.ITEM;

    private ForgeRegistries() {
    }
}
