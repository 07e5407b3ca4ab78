// Stand-in for Forge's DeferredRegister: entries made and registered when RegisterEvent reaches the mod bus.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String modid;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modid, name);
        // A repeated name replaces the earlier supplier, whereas Forge throws.
        entries.put(id, supplier);
        @SuppressWarnings("unchecked")
        RegistryObject<I> object = new RegistryObject<>((Registry<I>) registry, id);
        return object;
    }

    public void register(IEventBus bus) {
        bus.register(this);
    }

    @SubscribeEvent
    public void onRegister(RegisterEvent event) {
        // Acts on any RegisterEvent, whereas Forge first checks the event's registry key.
        entries.forEach((id, supplier) -> registry.register(id, supplier.get()));
    }
}
