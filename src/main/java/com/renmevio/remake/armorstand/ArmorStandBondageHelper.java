package com.renmevio.remake.armorstand;

import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;

import net.minecraft.core.Rotations;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

/**
 * Helper class for managing bondage items on armor stands.
 *
 * <p>
 * Uses the armor stand's NBT data to store bondage items persistently.
 * Each slot is stored in a sub-compound with key "RenmeVioBondage".
 * </p>
 */
public class ArmorStandBondageHelper {

    /**
     * Sub-compound inside the stand's persistent data. Each slot is stored under type.getName(),
     * and the saved original pose shares this compound under ORIGINAL_POSE_KEY.
     */
    private static final String NBT_KEY = "RenmeVioBondage";
    private static final String ORIGINAL_POSE_KEY = "originalPose";

    /**
     * Get the item in a specific bondage slot.
     *
     * @param stand The armor stand
     * @param type  The bondage item type
     * @return ItemStack in that slot, or ItemStack.EMPTY if none
     */
    public static ItemStack getStackInSlot(ArmorStand stand, BondageItemType type) {
        CompoundTag tag = stand.getPersistentData();
        // A missing compound or a missing slot key both read as the empty stack, never null.
        if (!tag.m_128441_(NBT_KEY)) {
            return ItemStack.f_41583_;
        }

        CompoundTag bondageTag = tag.m_128469_(NBT_KEY);
        String key = type.getName();

        if (!bondageTag.m_128441_(key)) {
            return ItemStack.f_41583_;
        }

        // The stack is rebuilt from the saved tag on every read. Changing it does not alter the
        // stored data until it is passed to setStackInSlot.
        return ItemStack.m_41712_(bondageTag.m_128469_(key));
    }

    /**
     * Set the item in a specific bondage slot.
     *
     * @param stand The armor stand
     * @param type  The bondage item type
     * @param stack The ItemStack to place (or ItemStack.EMPTY to clear)
     */
    public static void setStackInSlot(ArmorStand stand, BondageItemType type, ItemStack stack) {
        CompoundTag tag = stand.getPersistentData();
        // An existing compound is reused, otherwise a new one is made. Line 196 writes it back,
        // which is needed when it was newly created.
        CompoundTag bondageTag = tag.m_128441_(NBT_KEY) ? tag.m_128469_(NBT_KEY) : new CompoundTag();

        // Clearing removes the key, so an absent key is the only form of an empty slot.
        if (stack.m_41619_()) {
            bondageTag.m_128473_(type.getName());
        } else {
            bondageTag.m_128365_(type.getName(), stack.m_41739_(new CompoundTag()));
        }

        tag.m_128365_(NBT_KEY, bondageTag);

        // If this is a BIND item (arms suit), update the armor stand pose
        if (type == BondageItemType.BIND) {
            updateArmorStandPose(stand);
        }
    }

    /**
     * Check if the armor stand has any bondage items.
     *
     * @param stand The armor stand
     * @return true if any bondage item is equipped
     */
    public static boolean hasBondageItems(ArmorStand stand) {
        for (BondageItemType type : BondageItemType.values()) {
            if (!getStackInSlot(stand, type).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get all bondage items equipped on the armor stand.
     *
     * @param stand The armor stand
     * @return Array of ItemStacks indexed by BondageItemType ordinal
     */
    public static ItemStack[] getAllItems(ArmorStand stand) {
        // Indexed by ordinal. Every entry is filled, with empty slots as the empty stack.
        ItemStack[] items = new ItemStack[BondageItemType.values().length];
        for (BondageItemType type : BondageItemType.values()) {
            items[type.ordinal()] = getStackInSlot(stand, type);
        }
        return items;
    }

    // =========================================================================
    // POSE MANAGEMENT
    // =========================================================================

    /**
     * Update armor stand pose based on equipped bind item.
     * Called when arms suit is equipped/removed.
     */
    public static void updateArmorStandPose(ArmorStand stand) {
        ItemStack bindStack = getStackInSlot(stand, BondageItemType.BIND);

        // An empty BIND slot restores the saved pose. If no pose was saved, nothing changes.
        if (bindStack.m_41619_()) {
            // Restore original pose
            restoreOriginalPose(stand);
        } else {
            // Return to the original pose first so parts set by a previous bind pose do not remain
            restoreOriginalPose(stand);
            // Save original pose if not already saved
            saveOriginalPose(stand);

            // Get pose type from item
            PoseType poseType = PoseType.STANDARD;
            // Bind-slot items that are not ItemBind fall back to STANDARD.
            if (bindStack.m_41720_() instanceof ItemBind bind) {
                poseType = bind.getPoseType();
            }

            // Apply bondage pose
            applyBondagePose(stand, poseType);
        }
    }

    /**
     * Save the original pose of the armor stand.
     */
    private static void saveOriginalPose(ArmorStand stand) {
        CompoundTag tag = stand.getPersistentData();
        // If the compound is absent, a new one is created here and stored at line 283.
        CompoundTag bondageTag = tag.m_128441_(NBT_KEY) ? tag.m_128469_(NBT_KEY) : new CompoundTag();

        // Only save if not already saved
        if (bondageTag.m_128441_(ORIGINAL_POSE_KEY)) {
            return;
        }

        CompoundTag poseTag = new CompoundTag();
        poseTag.m_128365_("head", rotationsToTag(stand.m_31680_()));
        poseTag.m_128365_("body", rotationsToTag(stand.m_31685_()));
        poseTag.m_128365_("leftArm", rotationsToTag(stand.m_31688_()));
        poseTag.m_128365_("rightArm", rotationsToTag(stand.m_31689_()));
        poseTag.m_128365_("leftLeg", rotationsToTag(stand.m_31691_()));
        poseTag.m_128365_("rightLeg", rotationsToTag(stand.m_31694_()));

        bondageTag.m_128365_(ORIGINAL_POSE_KEY, poseTag);
        tag.m_128365_(NBT_KEY, bondageTag);
    }

    /**
     * Restore the original pose of the armor stand.
     */
    private static void restoreOriginalPose(ArmorStand stand) {
        CompoundTag tag = stand.getPersistentData();
        if (!tag.m_128441_(NBT_KEY)) return;

        CompoundTag bondageTag = tag.m_128469_(NBT_KEY);
        // Nothing to restore when no pose was saved, for example if the bind was cleared twice.
        if (!bondageTag.m_128441_(ORIGINAL_POSE_KEY)) return;

        CompoundTag poseTag = bondageTag.m_128469_(ORIGINAL_POSE_KEY);

        stand.m_31597_(tagToRotations(poseTag.m_128469_("head")));
        stand.m_31616_(tagToRotations(poseTag.m_128469_("body")));
        stand.m_31623_(tagToRotations(poseTag.m_128469_("leftArm")));
        stand.m_31628_(tagToRotations(poseTag.m_128469_("rightArm")));
        stand.m_31639_(tagToRotations(poseTag.m_128469_("leftLeg")));
        stand.m_31651_(tagToRotations(poseTag.m_128469_("rightLeg")));

        // Remove saved original pose
        bondageTag.m_128473_(ORIGINAL_POSE_KEY);
        // The saved pose is removed after restoring, so the next equip captures the stand's
        // current pose.
        tag.m_128365_(NBT_KEY, bondageTag);
    }

    /**
     * Apply bondage pose based on pose type.
     */
    private static void applyBondagePose(ArmorStand stand, PoseType poseType) {
        // Only arms and legs are set, plus the body for DOG and HUMAN_CHAIR. The head is never
        // changed. A PoseType without a case leaves the limbs as they are.
        switch (poseType) {
            case STANDARD -> {
                // Arms behind back
                stand.m_31628_(new Rotations(51.5f, 57.3f, 0f));  // Back
                stand.m_31623_(new Rotations(51.5f, -57.3f, 0f));  // Back
                stand.m_31651_(new Rotations(0f, 0f, -5.7f));
                stand.m_31639_(new Rotations(0f, 0f, 5.7f));
            }
            case STRAITJACKET -> {
                // Arms crossed in front, more restrictive
                stand.m_31628_(new Rotations(-45.8f, -28.6f, -17.2f));
                stand.m_31623_(new Rotations(-45.8f, 28.6f, 17.2f));
                stand.m_31651_(new Rotations(0f, 0f, 0f));
                stand.m_31639_(new Rotations(0f, 0f, 0f));
            }
            case WRAP -> {
                // Arms down, slightly restrained
                stand.m_31628_(new Rotations(0f, 0f, 10f));
                stand.m_31623_(new Rotations(0f, 0f, -10f));
                stand.m_31651_(new Rotations(0f, 0f, -3f));
                stand.m_31639_(new Rotations(0f, 0f, 3f));
            }
            case LATEX_SACK -> {
                // Sack style - arms close to body
                stand.m_31628_(new Rotations(0f, 0f, 5f));
                stand.m_31623_(new Rotations(0f, 0f, -5f));
                stand.m_31651_(new Rotations(0f, 0f, -2f));
                stand.m_31639_(new Rotations(0f, 0f, 2f));
            }
            case DOG, HUMAN_CHAIR -> {
                // Kneeling position - Human Chair/Furniture dog style
                stand.m_31616_(new Rotations(45f, 0f, 0f));
                // Arms forward (like leaning on hands)
                stand.m_31628_(new Rotations(-90f, 0f, 0f));
                stand.m_31623_(new Rotations(-90f, 0f, 0f));
                // Legs bent backwards (kneeling)
                stand.m_31651_(new Rotations(-45f, 0f, 0f));
                stand.m_31639_(new Rotations(-45f, 0f, 0f));
            }
        }
    }

    // =========================================================================
    // HELPERS
    // =========================================================================

    private static CompoundTag rotationsToTag(Rotations rotations) {
        // The keys "x", "y" and "z" must match those read in tagToRotations.
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("x", rotations.m_123156_());
        tag.m_128350_("y", rotations.m_123157_());
        tag.m_128350_("z", rotations.m_123158_());
        return tag;
    }

    private static Rotations tagToRotations(CompoundTag tag) {
        return new Rotations(tag.m_128457_("x"), tag.m_128457_("y"), tag.m_128457_("z"));
    }
}
