// Stand-in for Minecraft 1.20.1 (net.minecraft.world.effect.MobEffectInstance): an effect with duration and level.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** getEffect */
    public MobEffect m_19544_() { return effect; }
    /** getDuration */
    public int m_19557_() { return duration; }
    /** isInfiniteDuration */
    public boolean m_267633_() { return duration == INFINITE_DURATION; }
    /** getDescriptionId */
    public String m_19576_() { return effect.m_19481_(); }

    private boolean hasRemainingDuration() { return m_267633_() || duration > 0; }

    /** update(other): takes over a stronger or longer instance of the same effect; true when something changed. */
    public boolean m_19558_(MobEffectInstance other) {
        // Vanilla only logs a warning for a different effect and goes on merging; this stub
        // returns false.
        if (effect != other.effect) return false;
        boolean changed = false;
        // No hidden effect is kept: vanilla saves the weaker, longer instance and restores it when
        // the stronger one runs out, while here it is lost.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterThan(other)) {
            duration = other.duration;
            changed = true;
        }
        if (!other.ambient && ambient || changed) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    private boolean isShorterThan(MobEffectInstance other) {
        return !m_267633_() && (duration < other.duration || other.m_267633_());
    }

    /** tick(entity, onExpire): applies the effect on its ticks and counts down; false once it has run out. */
    public boolean m_19552_(LivingEntity entity, Runnable onExpire) {
        if (hasRemainingDuration()) {
            int d = m_267633_() ? entity.f_19797_ : duration;
            if (effect.m_6584_(d, amplifier)) m_19550_(entity);
            // onExpire is never run, where vanilla runs it when a hidden effect takes over at zero
            // duration.
            if (!m_267633_()) --duration;
        }
        return hasRemainingDuration();
    }

    /** applyEffect */
    public void m_19550_(LivingEntity entity) {
        if (hasRemainingDuration()) effect.m_6742_(entity, amplifier);
    }

    /** save */
    public CompoundTag m_19555_(CompoundTag tag) {
        // Writes the registry name as a string under Id and no HiddenEffect, where vanilla writes
        // a numeric effect id and the hidden effect.
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.m_7981_(effect);
        tag.m_128359_("Id", id == null ? "" : id.toString());
        tag.m_128344_("Amplifier", (byte) amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }

    /** load */
    public static MobEffectInstance m_19560_(CompoundTag tag) {
        MobEffect e = BuiltInRegistries.MOB_EFFECT.m_7745_(new ResourceLocation(tag.m_128461_("Id")));
        if (e == null) return null;
        boolean visible = !tag.m_128441_("ShowParticles") || tag.m_128471_("ShowParticles");
        boolean icon = tag.m_128441_("ShowIcon") ? tag.m_128471_("ShowIcon") : visible;
        return new MobEffectInstance(e, tag.m_128451_("Duration"), tag.m_128445_("Amplifier"), tag.m_128471_("Ambient"), visible, icon);
    }

    @Override
    public int compareTo(MobEffectInstance o) {
        if (duration > 32147 && o.duration > 32147 || ambient && o.ambient) {
            return Boolean.compare(ambient, o.ambient);
        }
        return Integer.compare(duration, o.duration);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MobEffectInstance m)) return false;
        return duration == m.duration && amplifier == m.amplifier && ambient == m.ambient && effect == m.effect;
    }

    @Override
    public int hashCode() { return 31 * (31 * effect.hashCode() + duration) + amplifier + (ambient ? 1 : 0); }

    @Override
    public String toString() {
        return m_19576_() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + (m_267633_() ? "infinite" : duration);
    }
}
