// Stand-in for Minecraft's ItemStack: one item and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        // Checks only for a null item, since there is no count, whereas Minecraft also treats zero
        // count or air as empty.
        return item == null;
    }

    public boolean is(Item other) {
        return !isEmpty() && item == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && tag.contains(BuiltInRegistries.ITEM.getKey(item));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public void remove(DataComponentType<?> type) {
        components.remove(type);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.translatable(item.getDescriptionId());
    }
}
