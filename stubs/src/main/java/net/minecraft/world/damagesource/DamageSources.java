// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageSources): factory of damage sources.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource generic = new DamageSource(DamageTypes.GENERIC);
    private final DamageSource fall = new DamageSource(DamageTypes.f_268671_);
    private final DamageSource drown = new DamageSource(DamageTypes.DROWN);
    private final DamageSource magic = new DamageSource(DamageTypes.MAGIC);
    private final DamageSource starve = new DamageSource(DamageTypes.STARVE);

    /** Plain constructor (vanilla takes the level's RegistryAccess). */
    public DamageSources() {}

    /** generic */
    public DamageSource m_269341_() { return generic; }
    /** fall */
    public DamageSource m_268989_() { return fall; }
    /** drown */
    public DamageSource m_269264_() { return drown; }
    /** magic */
    public DamageSource m_269425_() { return magic; }
    /** starve */
    public DamageSource m_269064_() { return starve; }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob); }
    /** playerAttack */
    public DamageSource m_269075_(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player); }
    /** arrow */
    public DamageSource m_269418_(Entity arrow, @Nullable Entity owner) { return new DamageSource(DamageTypes.ARROW, arrow, owner); }
}
