// Stand-in for Minecraft's Mob: a living entity with a target and no AI of its own.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean persistenceRequired;
    private boolean noAi;
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }
}
