// Stand-in for Minecraft's EntityType: the mob types the mod spawns, and the player.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Mob> ENDERMAN = new EntityType<>("minecraft:enderman");
    public static final EntityType<Mob> ZOMBIE = new EntityType<>("minecraft:zombie");
    public static final EntityType<Mob> SKELETON = new EntityType<>("minecraft:skeleton");
    public static final EntityType<Mob> SPIDER = new EntityType<>("minecraft:spider");
    public static final EntityType<Mob> CREEPER = new EntityType<>("minecraft:creeper");
    public static final EntityType<Mob> HUSK = new EntityType<>("minecraft:husk");
    public static final EntityType<Entity> PLAYER = new EntityType<>("minecraft:player");

    private final String id;

    private EntityType(String id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public T create(Level level) {
        // Builds a Mob for every type, PLAYER included, whereas Minecraft calls each type's own
        // factory.
        return (T) new Mob((EntityType<Mob>) this, level);
    }

    @Override
    public String toString() {
        return id;
    }
}
