// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.TooltipFlag): only what the mod uses.
package net.minecraft.world.item;

public interface TooltipFlag {
    Default f_256752_ = new Default(false, false);
    Default f_256730_ = new Default(true, false);
    Default NORMAL = f_256752_;
    Default ADVANCED = f_256730_;

    /** isAdvanced */
    boolean m_7050_();

    /** isCreative */
    boolean m_257552_();

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        @Override
        public boolean m_7050_() { return advanced; }

        @Override
        public boolean m_257552_() { return creative; }
    }
}
