// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.BowItem): drawn like a bow; a player looses an arrow on
// release, a mob holding one fires by itself.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }

    /** releaseUsing: a player looses its first arrow (off hand, else inventory) with a power growing with the ticks drawn. */
    @Override
    public void m_5551_(ItemStack bow, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        ItemStack arrows = player.m_21206_();
        for (ItemStack s : player.m_150109_().f_35974_) if (!(arrows.m_41720_() instanceof ArrowItem)) arrows = s;
        float t = (m_8105_(bow) - timeLeft) / 20.0F, power = Math.min(1.0F, (t * t + t * 2.0F) / 3.0F);
        if (!(arrows.m_41720_() instanceof ArrowItem arrowItem) || power < 0.1F) return;
        if (!level.f_46443_) {
            AbstractArrow arrow = arrowItem.m_6394_(level, arrows, player);
            arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, power * 3.0F, 1.0F);
            level.m_7967_(arrow);
        }
        if (!player.m_150110_().f_35937_) arrows.m_41774_(1);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }
}
