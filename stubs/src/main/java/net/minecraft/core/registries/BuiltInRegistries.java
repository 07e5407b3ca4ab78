// Stand-in for Minecraft's BuiltInRegistries: blocks, items (with vanilla's red_bed and bread) and vanilla's sounds.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(null);
    /**
     * Unknown ids give null here, whereas Minecraft's item registry is defaulted and returns air.
     */
    public static final Registry<Item> ITEM = new Registry<>(null);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(
            id -> "minecraft".equals(id.getNamespace()) ? new SoundEvent(id) : null);

    static {
        ITEM.register(ResourceLocation.withDefaultNamespace("red_bed"), new Item(new Item.Properties().stacksTo(1)));
        ITEM.register(ResourceLocation.withDefaultNamespace("bread"), new Item(new Item.Properties()));
    }

    private BuiltInRegistries() {
    }
}
