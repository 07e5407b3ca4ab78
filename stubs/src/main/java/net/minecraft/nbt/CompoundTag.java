// Stand-in for Minecraft's CompoundTag: named int and boolean values.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public int getInt(String key) {
        // Only ints count; Minecraft's getInt also reads booleans stored as bytes.
        return values.get(key) instanceof Integer i ? i : 0;
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }
}
