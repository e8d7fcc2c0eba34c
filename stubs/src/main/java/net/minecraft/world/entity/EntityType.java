// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.EntityType): only what the mod uses.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** ARMOR_STAND */
    public static final EntityType<ArmorStand> f_20529_ = register("armor_stand", Builder.<ArmorStand>m_20704_(ArmorStand::new, MobCategory.MISC).m_20699_(0.5F, 1.975F));
    /** TURTLE */
    public static final EntityType<Turtle> f_20490_ = register("turtle", Builder.<Turtle>m_20704_(Turtle::new, MobCategory.CREATURE).m_20699_(1.2F, 0.4F));
    /**
     * These types all keep the builder's default tracking range of 5; Minecraft gives items 6,
     * leash knots, sheep, armor stands and turtles 10, and creepers, skeletons and zombies 8.
     */
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<LeashFenceKnotEntity> LEASH_KNOT = register("leash_knot", Builder.<LeashFenceKnotEntity>m_20704_(LeashFenceKnotEntity::new, MobCategory.MISC).m_20699_(0.375F, 0.5F));
    public static final EntityType<Sheep> SHEEP = register("sheep", Builder.<Sheep>m_20704_(Sheep::new, MobCategory.CREATURE).m_20699_(0.9F, 1.3F));
    public static final EntityType<Creeper> CREEPER = register("creeper", Builder.<Creeper>m_20704_(Creeper::new, MobCategory.MONSTER).m_20699_(0.6F, 1.7F));
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Builder.<Skeleton>m_20704_(Skeleton::new, MobCategory.MONSTER).m_20699_(0.6F, 1.99F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    /** The player type; players are not made through create(), so its factory makes nothing. */
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20702_(32));

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, new ResourceLocation("minecraft", id), builder.m_20712_(id));
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final String builtName;
    @Nullable
    private String descriptionId;

    /**
     * The category, update interval and fire-immune flag are taken but not stored, unlike
     * Minecraft's EntityType, which keeps them and returns them from getters.
     */
    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, int clientTrackingRange,
                      int updateInterval, boolean fireImmune, String builtName) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.builtName = builtName;
    }

    /** create(level): a new entity of this type, not yet added to the level. */
    @Nullable
    public T m_20615_(Level level) {
        // No feature-flag check comes first; Minecraft's create returns null for a type not
        // enabled in the level.
        return factory.m_20721_(this, level);
    }

    /** getDescriptionId */
    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.m_7981_(this);
            descriptionId = key == null ? "entity.unregistered." + builtName : "entity." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }

    /** getDescription */
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    /** getDimensions */
    public EntityDimensions m_20680_() { return dimensions; }

    /** clientTrackingRange: in chunks, how far away a player's client is sent entities of this type */
    public int m_20681_() { return clientTrackingRange; }

    /** getKey (static) */
    public static ResourceLocation m_20613_(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.m_7981_(type); }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.m_7981_(this);
        return key == null ? builtName : key.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** createNothing */
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** fireImmune */
        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        /** updateInterval */
        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /** Forge: setShouldReceiveVelocityUpdates (accepted) */
        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) { return this; }

        /** build */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, clientTrackingRange, updateInterval, fireImmune, id);
        }
    }
}
