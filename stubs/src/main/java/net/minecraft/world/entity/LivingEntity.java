// Stand-in for Minecraft's LivingEntity: health and mob effects that count down each tick.
package net.minecraft.world.entity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = 20.0f;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = effects.get(instance.getEffect());
        // Keeps the current effect only when its duration is longer and ignores amplifier, whereas
        // Minecraft merges the two instances.
        if (current != null && current.getDuration() > instance.getDuration()) {
            return false;
        }
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() {
        return effects;
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public void tickEffects() {
        Iterator<MobEffectInstance> it = effects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) {
                it.remove();
            }
        }
    }

    @Override
    public boolean isInvisible() {
        return super.isInvisible() || hasEffect(MobEffects.INVISIBILITY);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Clamps only at zero, while Minecraft also caps at maximum health.
        this.health = Math.max(0.0f, health);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }
}
