/*
 * Implements a shock collar item that also carries GPS data in the item stack's own tag: a list of
 * safe spots, a GPS-shock switch, a public-tracking switch, a warn-masters switch and an optional
 * shock interval. The nested SafeSpot class turns each list entry to and from a compound tag and
 * tests whether an entity stands inside its box. The getters read the stack tag on every call and
 * fall back to defaults when a key is missing, and the setters write straight into the tag. The
 * tooltip reads the same getters, and unequipping resets the wearer's auto-shock timer.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Shock collar with GPS tracking capabilities.
 *
 * <p>Extends {@link ItemShockCollar}. Adds safe zones, public tracking and
 * warning masters.
 */
public class ItemGpsCollar extends ItemShockCollar {

    /**
     * Keys under the stack's root tag; a fresh collar with no tag reads as GPS active and warning
     * masters, with public tracking off and no safe spots.
     */
    private static final String NBT_PUBLIC_TRACKING = "publicTracking";
    private static final String NBT_GPS_ACTIVE = "gpsActive";
    private static final String NBT_SAFE_SPOTS = "gpsSafeSpots";
    private static final String NBT_SHOCK_INTERVAL = "gpsShockInterval";
    private static final String NBT_WARN_MASTERS = "warn_masters";

    /**
     * Returned by getShockInterval whenever the stack stores no interval of its own; the
     * no-argument constructor sets it to 200.
     */
    private final int defaultInterval;

    // Inner Class: Safe Spot
    public static class SafeSpot {

        /**
         * Block coordinates of the box centre; distance is the half-width of that box on every
         * axis, not a spherical radius.
         */
        public int x, y, z;
        /**
         * Compared as text with the entity level's dimension location, so it must be in the
         * namespace:path form that ResourceLocation.toString produces, e.g. "minecraft:overworld".
         */
        public String dimension;
        public int distance;
        public boolean active;

        public SafeSpot(
            int x,
            int y,
            int z,
            String dimension,
            int distance,
            boolean active
        ) {
            super();
            this.x = x;
            this.y = y;
            this.z = z;
            this.dimension = dimension;
            this.distance = distance;
            this.active = active;
        }

        /**
         * Missing int fields read as 0. The active check yields true when the key is absent, so an
         * entry written without the flag still counts as enabled.
         */
        public SafeSpot(CompoundTag nbt) {
            super();
            this.x = nbt.m_128451_("x");
            this.y = nbt.m_128451_("y");
            this.z = nbt.m_128451_("z");
            this.dimension = nbt.m_128461_("dim");
            this.distance = nbt.m_128451_("dist");
            this.active = !nbt.m_128441_("active") || nbt.m_128471_("active");
        }

        /**
         * Writes exactly the keys the tag constructor reads, so a spot survives a round trip
         * through the stack tag unchanged.
         */
        public CompoundTag toNBT() {
            var nbt = new CompoundTag();
            nbt.m_128405_("x", x);
            nbt.m_128405_("y", y);
            nbt.m_128405_("z", z);
            nbt.m_128359_("dim", dimension);
            nbt.m_128405_("dist", distance);
            nbt.m_128379_("active", active);
            return nbt;
        }

        // Check if entity is inside safe spot -> TRUE = SAFE
        public boolean isInside(Entity entity) {
            // Answers "is the entity safe": a disabled spot or another dimension counts as safe;
            // otherwise each axis must be strictly closer than distance, e.g. centre 0,64,0 with
            // distance 10 accepts x = 9.5 but rejects x = 10.
            if (!active) return true; // Disabled = always safe

            // Check Dimension
            if (
                !entity
                    .m_9236_()
                    .m_46472_()
                    .m_135782_()
                    .toString()
                    .equals(dimension)
            ) {
                return true; // Different dimension = always safe
            }

            // Check Distance (Box check is faster)
            // e.g. distance 10 means radius 10, so box is x-10 to x+10
            return (
                Math.abs(entity.m_20185_() - x) < distance &&
                Math.abs(entity.m_20186_() - y) < distance &&
                Math.abs(entity.m_20189_() - z) < distance
            );
        }
    }

    /**
     * Uses 200 as the fallback shock interval.
     */
    public ItemGpsCollar() {
        this(200);
    }

    public ItemGpsCollar(int defaultInterval) {
        super();
        this.defaultInterval = defaultInterval;
    }

    /**
     * Always reports GPS for this item, unlike the parent shock collar.
     */
    @Override
    public boolean hasGPS() {
        return true;
    }

    // Tooltip
    @Override
    public void m_7373_(
        ItemStack stack,
        @Nullable Level world,
        List<Component> tooltip,
        TooltipFlag flag
    ) {
        // Parent lines come first, so the GPS lines below always follow the shock collar's own
        // tooltip.
        super.m_7373_(stack, world, tooltip, flag);

        tooltip.add(
            Component.m_237113_("GPS Enabled").m_130940_(
                ChatFormatting.DARK_GREEN
            )
        );

        if (hasPublicTracking(stack)) {
            tooltip.add(
                Component.m_237113_("Public Tracking Enabled").m_130940_(
                    ChatFormatting.GREEN
                )
            );
        }

        // Warning masters status
        if (shouldWarnMasters(stack)) {
            tooltip.add(
                Component.m_237113_("Alert Masters on Violation").m_130940_(
                    ChatFormatting.GOLD
                )
            );
        }

        // Display Shock Status
        var zones = getSafeSpots(stack);
        // The shock status and spot list appear only when at least one safe spot is stored; with
        // none, nothing tells whether GPS shocks are on.
        if (!zones.isEmpty()) {
            tooltip.add(
                Component.m_237113_("GPS Shocks: ")
                    .m_130940_(ChatFormatting.GREEN)
                    .m_7220_(
                        Component.m_237113_(
                            isActive(stack) ? "ENABLED" : "DISABLED"
                        ).m_130940_(
                            isActive(stack)
                                ? ChatFormatting.RED
                                : ChatFormatting.GRAY
                        )
                    )
            );

            // Display Safe Spots if any
            tooltip.add(
                Component.m_237113_("Safe Spots (" + zones.size() + "):")
                    .m_130940_(ChatFormatting.GREEN)
            );
            // Numbers spots from 1, with [+] for active and [-] for disabled, e.g. "[+] 1:
            // 10,64,-5 (Range: 8m)".
            for (int i = 0; i < zones.size(); i++) {
                SafeSpot sz = zones.get(i);
                String status = sz.active ? "[+] " : "[-] ";
                tooltip.add(
                    Component.m_237113_(
                        status +
                            (i + 1) +
                            ": " +
                            sz.x +
                            "," +
                            sz.y +
                            "," +
                            sz.z +
                            " (Range: " +
                            sz.distance +
                            "m)"
                    ).m_130940_(ChatFormatting.GRAY)
                );
            }
        }
    }

    // Warning Logic
    @Override
    public boolean shouldWarnMasters(ItemStack stack) {
        // No tag, or no stored flag, means masters are warned; only an explicit false turns it
        // off.
        var nbt = stack.m_41783_();
        return (
            nbt == null ||
            !nbt.m_128441_(NBT_WARN_MASTERS) ||
            nbt.m_128471_(NBT_WARN_MASTERS)
        );
    }

    @Override
    public void setWarnMasters(ItemStack stack, boolean warn) {
        // Creates the stack tag if needed, so calling this on a bare stack gives it a tag.
        stack.m_41784_().m_128379_(NBT_WARN_MASTERS, warn);
    }

    // NBT Helpers
    public boolean hasPublicTracking(ItemStack stack) {
        var nbt = stack.m_41783_();
        // A missing tag or missing key reads as false, so tracking stays private until set.
        return nbt != null && nbt.m_128471_(NBT_PUBLIC_TRACKING);
    }

    public void setPublicTracking(ItemStack stack, boolean publicTracking) {
        stack.m_41784_().m_128379_(NBT_PUBLIC_TRACKING, publicTracking);
    }

    public boolean isActive(ItemStack stack) {
        // Same default-true rule as shouldWarnMasters: GPS shocks are on until explicitly set
        // false.
        var nbt = stack.m_41783_();
        return (
            nbt == null ||
            !nbt.m_128441_(NBT_GPS_ACTIVE) ||
            nbt.m_128471_(NBT_GPS_ACTIVE)
        );
    }

    public void setActive(ItemStack stack, boolean active) {
        stack.m_41784_().m_128379_(NBT_GPS_ACTIVE, active);
    }

    public List<SafeSpot> getSafeSpots(ItemStack stack) {
        // Builds a new list of new SafeSpot objects on each call; changing those objects does not
        // change the stack, only addSafeSpot writes spots.
        List<SafeSpot> list = new ArrayList<>();
        var nbt = stack.m_41783_();
        if (nbt != null && nbt.m_128441_(NBT_SAFE_SPOTS)) {
            // Type 10 is the compound tag id, so only compound entries are read from the list.
            var tag = nbt.m_128437_(NBT_SAFE_SPOTS, 10);
            for (int i = 0; i < tag.size(); i++) {
                list.add(new SafeSpot(tag.m_128728_(i)));
            }
        }
        return list;
    }

    public void addSafeSpot(
        ItemStack stack,
        int x,
        int y,
        int z,
        String dim,
        int dist
    ) {
        var nbt = stack.m_41784_();
        // Returns the stored list or an empty new one if the key is missing.
        var list = nbt.m_128437_(NBT_SAFE_SPOTS, 10);
        SafeSpot sz = new SafeSpot(x, y, z, dim, dist, true);
        list.add(sz.toNBT());
        // Needed when the list was newly created; storing it again keeps the existing case correct
        // too.
        nbt.m_128365_(NBT_SAFE_SPOTS, list);
    }

    public int getShockInterval(ItemStack stack) {
        var nbt = stack.m_41783_();
        if (nbt != null && nbt.m_128441_(NBT_SHOCK_INTERVAL)) {
            // A stored value wins even when it is 0 or negative; the default is used only when the
            // key is absent.
            return nbt.m_128451_(NBT_SHOCK_INTERVAL);
        }
        return defaultInterval;
    }

    @Override
    public void onUnequipped(ItemStack stack, LivingEntity entity) {
        // Reset auto-shock timer for this player
        var state = KidnappedHelper.getKidnappedState(entity);
        // Entities without a kidnapped state skip the reset, but the parent's unequip handling
        // still runs.
        if (state != null) {
            state.resetAutoShockTimer();
        }
        super.onUnequipped(stack, entity);
    }
}
