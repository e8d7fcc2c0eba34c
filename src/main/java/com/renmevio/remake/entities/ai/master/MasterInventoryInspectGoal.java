package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaster;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * MasterInventoryInspectGoal - Master inspects pet's inventory for contraband.
 *
 * LOGIC:
 * =======
 * - Activates when Master is in INSPECT state, or by random chance when FOLLOWING/OBSERVING
 * - Move to pet and "scan" their inventory
 * - Weapons and escape tools are confiscated
 * - Triggers PUNISH state if contraband found
 *
 * SMALL BAILOUT CONDITIONS:
 * =========================
 * - Not in INSPECT state
 * - No pet assigned
 * - Inspection complete (timer expired)
 */
public class MasterInventoryInspectGoal extends Goal {

    private final EntityMaster master;

    // Throttling
    private static final float INSPECT_CHANCE = 0.002f;  // 0.2% per tick when following
    /**
     * The cooldown counts from when the previous inspection stopped. It applies only to the random
     * trigger, not to an INSPECT state set elsewhere.
     */
    private static final int INSPECT_COOLDOWN = 3000;  // ~2.5 minutes between inspections
    private static final double INSPECT_DISTANCE = 2.0;
    private static final int INSPECT_DURATION = 40;  // 2 seconds

    // State
    private int inspectTimer = 0;
    private long lastInspectTime = 0;
    private List<ItemStack> confiscatedItems = new ArrayList<>();

    // Contraband item tags - use TagKey for modded tag compatibility
    private static final TagKey<Item> ESCAPE_TOOL_TAG = TagKey.m_203882_(Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("renmevio", "escape_tool"));
    private static final TagKey<Item> WEAPON_TAG = TagKey.m_203882_(Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("renmevio", "weapon"));

    public MasterInventoryInspectGoal(EntityMaster master) {
        this.master = master;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Must have a pet
        if (!master.hasPet()) {
            return false;
        }

        MasterState state = master.getStateManager().getCurrentState();

        // Already in INSPECT state (direct activation)
        if (state == MasterState.INSPECT) {
            return true;
        }

        // OR: Low-chance random inspection when FOLLOWING/OBSERVING (master being suspicious)
        if (state != MasterState.FOLLOWING && state != MasterState.OBSERVING) {
            return false;
        }

        // Check cooldown
        long currentTime = master.m_9236_().m_46467_();
        if (currentTime - lastInspectTime < INSPECT_COOLDOWN) {
            return false;
        }

        // Check engagement multiplier
        float multiplier = master.getEngagementMultiplier();
        if (multiplier <= 0) {
            return false;
        }

        // Random chance
        return master.m_217043_().m_188501_() < INSPECT_CHANCE * multiplier;
    }

    @Override
    public boolean m_8045_() {
        if (!master.hasPet()) {
            return false;
        }

        // Continue while in INSPECT state
        return master.getStateManager().getCurrentState() == MasterState.INSPECT &&
               inspectTimer < INSPECT_DURATION;
    }

    @Override
    public void m_8056_() {
        inspectTimer = 0;
        confiscatedItems.clear();

        // Enter INSPECT state if not already
        master.setMasterState(MasterState.INSPECT);
        master.markEngagement();

        RenmeVioMod.LOGGER.debug("[MasterInventoryInspectGoal] {} starting inspection",
                master.getDamselName());
    }

    @Override
    public void m_8041_() {
        // Stamped at stop, so the 3000-tick cooldown runs from the end of the inspection.
        lastInspectTime = master.m_9236_().m_46467_();

        // Process confiscated items
        ServerPlayer pet = master.getPetPlayer();
        if (pet != null && !confiscatedItems.isEmpty()) {
            // Notify pet of confiscation
            pet.m_213846_(Component.m_237113_(
                    master.getDamselName() + " confiscated " + confiscatedItems.size() +
                    " contraband item(s) from you!").m_130948_(Style.f_131099_.m_178520_(0x8B008B)));

            // Transition to PUNISH since pet was naughty
            master.setMasterState(MasterState.PUNISH);
        } else {
            // No contraband, return to following
            if (master.hasPet()) {
                master.setMasterState(MasterState.FOLLOWING);
            }
        }

        inspectTimer = 0;
        confiscatedItems.clear();

        RenmeVioMod.LOGGER.debug("[MasterInventoryInspectGoal] {} inspection complete",
                master.getDamselName());
    }

    @Override
    public void m_8037_() {
        ServerPlayer pet = master.getPetPlayer();
        // The timer advances only while the pet player is present and within inspection range.
        if (pet == null) {
            return;
        }

        // Face the pet
        master.m_21563_().m_24960_(pet, 30.0f, 30.0f);

        // Move to pet if too far
        double distSq = master.m_20280_(pet);
        if (distSq > INSPECT_DISTANCE * INSPECT_DISTANCE) {
            master.m_21573_().m_5624_(pet, 1.0);
        } else {
            master.m_21573_().m_26573_();

            // At inspection range - perform the actual inspection
            if (inspectTimer == 0) {
                performInspection(pet);
            }
            inspectTimer++;
        }
    }

    /**
     * Actually inspect and confiscate contraband from pet's inventory.
     */
    private void performInspection(ServerPlayer pet) {
        pet.m_213846_(Component.m_237113_(
                master.getDamselName() + " is inspecting your inventory...")
                .m_130948_(Style.f_131099_.m_178520_(0xFFFF00)));

        // Scan every inventory slot
        for (int i = 0; i < pet.m_150109_().m_6643_(); i++) {
            ItemStack stack = pet.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && isContraband(stack)) {
                confiscatedItems.add(stack.m_41777_());
                pet.m_150109_().m_6836_(i, ItemStack.f_41583_);

                RenmeVioMod.LOGGER.debug("[MasterInventoryInspectGoal] {} confiscated {} from {}",
                        master.getDamselName(), stack.m_41611_().getString(),
                        pet.m_7755_().getString());
            }
        }
    }

    /**
     * Check if an item is contraband.
     * Uses item tags for modded compatibility.
     */
    private boolean isContraband(ItemStack stack) {
        Item item = stack.m_41720_();

        // Check using tags for modded item support
        if (stack.m_204117_(ESCAPE_TOOL_TAG)) {
            return true;
        }
        if (stack.m_204117_(WEAPON_TAG)) {
            return true;
        }

        // Fallback: Check vanilla items (in case tags aren't set up)
        if (item == Items.f_42574_ || item == Items.f_42383_ ||
            item == Items.f_42388_ || item == Items.f_42393_ ||
            item == Items.f_42386_ || item == Items.f_42391_ ||
            item == Items.f_42396_ || item == Items.f_42411_ ||
            item == Items.f_42717_) {
            return true;
        }

        // RenmeVio mod tools (by registry path)
        net.minecraft.resources.ResourceLocation id =
                net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        // Substring match: any item in the renmevio namespace whose path contains "lockpick" or
        // "knife" counts.
        if (id != null && id.m_135827_().equals("renmevio")) {
            String path = id.m_135815_();
            if (path.contains("lockpick") || path.contains("knife")) {
                return true;
            }
        }

        return false;
    }
}
