// Stand-in for Minecraft 1.20.1 (net.minecraft.world.food.FoodData): a player's hunger, saturation and exhaustion.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    /** eat(nutrition, saturationModifier) */
    public void m_38707_(int nutrition, float saturationModifier) {
        this.foodLevel = Math.min(nutrition + this.foodLevel, 20);
        this.saturationLevel = Math.min(this.saturationLevel + (float) nutrition * saturationModifier * 2.0F, (float) this.foodLevel);
    }

    /** eat(item, stack) */
    public void m_38712_(Item item, ItemStack stack) {
        FoodProperties p = item.m_41473_();
        if (p != null) m_38707_(p.m_38744_(), p.m_38745_());
    }

    /** tick(player): exhaustion wears saturation then food down; a full bar heals, an empty one hurts. */
    public void m_38710_(Player player) {
        // Difficulty is always NORMAL here, unlike Minecraft, which reads the level's difficulty.
        Difficulty difficulty = Difficulty.NORMAL;
        if (this.exhaustionLevel > 4.0F) {
            this.exhaustionLevel -= 4.0F;
            if (this.saturationLevel > 0.0F) {
                this.saturationLevel = Math.max(this.saturationLevel - 1.0F, 0.0F);
            } else if (difficulty != Difficulty.PEACEFUL) {
                this.foodLevel = Math.max(this.foodLevel - 1, 0);
            }
        }
        boolean hurt = player.m_21223_() > 0.0F && player.m_21223_() < player.m_21233_();
        // No fast healing from saturation and no natural regeneration rule here, unlike Minecraft.
        if (this.foodLevel >= 18 && hurt) {
            ++this.tickTimer;
            if (this.tickTimer >= 80) {
                player.m_5634_(1.0F);
                this.m_38703_(6.0F);
                this.tickTimer = 0;
            }
        } else if (this.foodLevel <= 0) {
            ++this.tickTimer;
            if (this.tickTimer >= 80) {
                // Starving hurts only above 10 health here, whereas Minecraft on normal difficulty
                // hurts down to 1.
                if (player.m_21223_() > 10.0F) player.m_6469_(player.m_269291_().m_269064_(), 1.0F);
                this.tickTimer = 0;
            }
        } else {
            this.tickTimer = 0;
        }
    }

    /** readAdditionalSaveData */
    public void m_38715_(CompoundTag tag) {
        if (tag.m_128425_("foodLevel", 99)) {
            this.foodLevel = tag.m_128451_("foodLevel");
            this.tickTimer = tag.m_128451_("foodTickTimer");
            this.saturationLevel = tag.m_128457_("foodSaturationLevel");
            this.exhaustionLevel = tag.m_128457_("foodExhaustionLevel");
        }
    }

    /** addAdditionalSaveData */
    public void m_38719_(CompoundTag tag) {
        tag.m_128405_("foodLevel", this.foodLevel);
        tag.m_128405_("foodTickTimer", this.tickTimer);
        tag.m_128350_("foodSaturationLevel", this.saturationLevel);
        tag.m_128350_("foodExhaustionLevel", this.exhaustionLevel);
    }

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }
    /** needsFood */
    public boolean m_38721_() { return foodLevel < 20; }
    /** addExhaustion */
    public void m_38703_(float amount) { this.exhaustionLevel = Math.min(this.exhaustionLevel + amount, 40.0F); }
    /** setFoodLevel */
    public void m_38705_(int level) { this.foodLevel = level; }
}
