// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.Item) with the Forge IForgeItem hooks the mod overrides.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Keeps an item's stack size, durability and food values from Properties and answers the hooks
 * that ItemStack forwards to it with this stack. Food decides what use, finishing use and use
 * duration do, and the description id is built from the registry id on first request and then
 * cached. Properties is a builder in which setting durability forces a stack size of 1, and
 * setting a stack size after durability throws.
 */
public class Item implements ItemLike {
    public static final int MAX_STACK_SIZE = 64;

    private final int maxStackSize;
    private final int maxDamage;
    @Nullable
    private final FoodProperties foodProperties;
    @Nullable
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.foodProperties = properties.foodProperties;
    }

    @Override
    public Item m_5456_() { return this; }

    // ------------------------------------------------------------------ overridable hooks

    /** onUseTick(level, entity, stack, remainingUseDuration) */
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {}

    /** getDestroySpeed(stack, state): plain items mine at hand speed */
    public float m_8102_(ItemStack stack, net.minecraft.world.level.block.state.BlockState state) { return 1.0F; }

    /** use(level, player, hand): food starts being eaten, other items pass. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (m_41472_()) {
            if (player.m_36391_(m_41473_().m_38747_())) {
                player.m_6672_(hand);
                return InteractionResultHolder.m_19096_(stack);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /** useOn(context) */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    /** finishUsingItem(stack, level, entity): food is eaten. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return m_41472_() ? entity.m_5584_(level, stack) : stack;
    }

    /** releaseUsing(stack, level, entity, timeLeft) */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}

    /** interactLivingEntity(stack, player, target, hand) */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** hurtEnemy(stack, target, attacker) */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }

    /** inventoryTick(stack, level, entity, slot, selected) */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}

    /** appendHoverText(stack, level, tooltip, flag) */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    /** isFoil(stack) */
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }

    /** getUseDuration(stack) */
    public int m_8105_(ItemStack stack) {
        if (m_41472_()) return m_41473_().m_38748_() ? 16 : 32;
        return 0;
    }

    /** getUseAnimation(stack) */
    public UseAnim m_6164_(ItemStack stack) { return m_41472_() ? UseAnim.EAT : UseAnim.NONE; }

    /** getDefaultAttributeModifiers(slot) */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    /** Forge: onBlockStartBreak(stack, pos, player); true cancels the break. */
    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) { return false; }

    /** Forge: getMaxDamage(stack) */
    public int getMaxDamage(ItemStack stack) { return maxDamage; }

    /** Forge: getMaxStackSize(stack) */
    public int getMaxStackSize(ItemStack stack) { return m_41459_(); }

    // ------------------------------------------------------------------ plain getters

    /** getMaxStackSize */
    public final int m_41459_() { return maxStackSize; }
    /** canBeDepleted */
    public boolean m_41465_() { return maxDamage > 0; }
    /** getFoodProperties */
    @Nullable
    public FoodProperties m_41473_() { return foodProperties; }
    /** isEdible */
    public boolean m_41472_() { return foodProperties != null; }
    public boolean isEdible() { return m_41472_(); }

    /** getOrCreateDescriptionId: "item.<namespace>.<path>" from the registry id */
    protected String m_41467_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.m_7981_(this);
            descriptionId = id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    /** getDescriptionId() */
    public String m_5524_() { return m_41467_(); }

    /** getDescriptionId(stack) */
    public String m_5671_(ItemStack stack) { return m_5524_(); }

    /** getDescription */
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }

    /** getName(stack) */
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.m_7981_(this);
        return id == null ? getClass().getSimpleName() : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = MAX_STACK_SIZE;
        int maxDamage;
        @Nullable
        FoodProperties foodProperties;

        /** food */
        public Properties m_41489_(FoodProperties food) {
            this.foodProperties = food;
            return this;
        }

        /** stacksTo */
        public Properties m_41487_(int size) {
            if (this.maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            this.maxStackSize = size;
            return this;
        }

        /** defaultDurability */
        public Properties m_41499_(int damage) {
            return this.maxDamage == 0 ? this.m_41503_(damage) : this;
        }

        /** durability */
        public Properties m_41503_(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        /** fireResistant */
        public Properties m_41486_() {
            // Records nothing in this stub, so no item is fire resistant, unlike vanilla, where
            // this flag keeps a dropped item from burning in fire or lava.
            return this;
        }
    }
}
