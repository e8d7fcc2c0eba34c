package com.renmevio.remake.dialogue.conversation;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.entities.ai.master.MasterPlaceBlockGoal;
import com.renmevio.remake.entities.ai.master.MasterState;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.master.PacketOpenPetRequestMenu;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Manages player-initiated requests during petplay.
 *
 * Each request type maps to an existing system:
 * - REQUEST_FOOD → MasterPlaceBlockGoal.triggerFeeding()
 * - REQUEST_SLEEP → MasterPlaceBlockGoal.triggerResting()
 * - REQUEST_WALK_* → Dogwalk mode (leash + dogbind if not already tied)
 * - REQUEST_TIE/UNTIE → Master ties/frees the pet (both refused during DOGWALK)
 */
public class PetRequestManager {

    /** Max distance for pet requests (6 blocks). */
    private static final double MAX_DISTANCE = 6.0;

    /**
     * Open the pet request menu for a Master Damsel and a pet.
     */
    public static void openRequestMenu(EntityMaster master, ServerPlayer pet) {
        // Only the master's own pets get the menu. Anyone else is logged and gets no reply, so no
        // packet reaches a player who is not a pet.
        if (!master.isPetPlayer(pet)) {
            RenmeVioMod.LOGGER.warn(
                "[PetRequestManager] {} is not a pet of {}",
                pet.m_7755_().getString(),
                master.getDamselName()
            );
            return;
        }

        // Check distance
        double dist = master.m_20270_(pet);
        // The test is strictly greater than, so a pet at exactly 6.0 blocks still passes. It runs
        // before the packet is sent, so a pet that is too far never sees the menu.
        if (dist > MAX_DISTANCE) {
            pet.m_213846_(Component.m_237113_(
                "You are too far from your Master to talk."));
            return;
        }

        // Send packet to open the request menu on the client
        ModNetwork.sendToPlayer(
            new PacketOpenPetRequestMenu(master.m_19879_(), master.getDamselName()),
            pet);

        RenmeVioMod.LOGGER.debug(
            "[PetRequestManager] Opened request menu for {} with {}",
            pet.m_7755_().getString(),
            master.getDamselName()
        );
    }

    /**
     * Handle a request from a pet to the Master.
     */
    public static void handleRequest(
        EntityMaster master,
        ServerPlayer pet,
        PetRequest request
    ) {
        // Validate pet relationship
        if (!master.isPetPlayer(pet)) {
            RenmeVioMod.LOGGER.warn(
                "[PetRequestManager] Rejected request from non-pet {} to {}",
                pet.m_7755_().getString(),
                master.getDamselName()
            );
            return;
        }

        // Validate distance
        double dist = master.m_20270_(pet);
        // The menu check does not cover requests sent later, so the distance rule is applied again
        // here. A pet that walked away after opening the menu is refused before any action runs.
        if (dist > MAX_DISTANCE) {
            pet.m_213846_(Component.m_237113_(
                "You are too far from your Master."));
            return;
        }

        RenmeVioMod.LOGGER.info(
            "[PetRequestManager] {} requested {} from {}",
            pet.m_7755_().getString(),
            request.name(),
            master.getDamselName()
        );

        // Send player's chosen text as chat message
        pet.m_213846_(Component.m_237113_(
            "You: " + request.getPlayerText()));

        // Execute mechanical action based on request type
        switch (request) {
            // The pet's own line has already been echoed by this point, so it appears even when
            // the handler below refuses the request.
            case REQUEST_FOOD -> triggerFeeding(master, pet);
            case REQUEST_SLEEP -> triggerResting(master, pet);
            case REQUEST_WALK_PASSIVE -> triggerDogwalk(master, pet, false);
            case REQUEST_WALK_ACTIVE -> triggerDogwalk(master, pet, true);
            case REQUEST_TIE -> triggerTie(master, pet);
            case REQUEST_UNTIE -> triggerUntie(master, pet);
            // This switch has no default, so a request constant not listed here only produces the
            // echo and the log line. Ending the conversation only makes the Master speak and
            // changes no state.
            case END_CONVERSATION -> endConversation(master, pet);
        }
    }

    /** REQUEST_FOOD: Master feeds the pet (start MasterPlaceBlockGoal feeding). */
    private static void triggerFeeding(EntityMaster master, ServerPlayer pet) {
        // The dialogue line plays even when the Master has no place-block goal. In that case the
        // pet hears the reply but no feeding starts.
        DialogueBridge.talkTo(master, pet, "petplay.feeding");
        MasterPlaceBlockGoal goal = master.getPlaceBlockGoal();
        if (goal != null) {
            goal.triggerFeeding();
        }
    }

    /** REQUEST_SLEEP: Master puts pet to rest (start MasterPlaceBlockGoal resting). */
    private static void triggerResting(EntityMaster master, ServerPlayer pet) {
        // As with feeding, the reply is spoken first, and resting only starts when a place-block
        // goal exists.
        DialogueBridge.talkTo(master, pet, "petplay.resting");
        MasterPlaceBlockGoal goal = master.getPlaceBlockGoal();
        if (goal != null) {
            goal.triggerResting();
        }
    }

    /**
     * REQUEST_WALK: Pet requests a walk.
     * Equips dogbind (if not already bound), attaches leash, enters DOGWALK mode.
     */
    private static void triggerDogwalk(
        EntityMaster master,
        ServerPlayer pet,
        boolean masterLeads
    ) {
        // Without bind state the walk is dropped before any leash, mode or state change. This
        // means the Master never enters DOGWALK for a pet that could not be handled.
        PlayerBindState state = PlayerBindState.getInstance(pet);
        if (state == null) {
            RenmeVioMod.LOGGER.warn(
                "[PetRequestManager] Could not get PlayerBindState for {}",
                pet.m_7755_().getString()
            );
            return;
        }

        // Step 1: Equip dogbind if player isn't already tied
        if (!state.isRenmeVio()) {
            // A bind the pet already wears is kept as it is. The dogbind is added only when the
            // pet is untied, so a pet already in an armbinder walks in the armbinder.
            ItemStack dogbind = new ItemStack(ModItems.getBind(BindVariant.DOGBINDER));
            state.putBindOn(dogbind);
            RenmeVioMod.LOGGER.debug(
                "[PetRequestManager] Equipped dogbind on {} for walk",
                pet.m_7755_().getString()
            );
        }

        // Step 2: Attach leash to the pet
        master.attachLeashToPet();

        // Step 3: Set leader mode (who pulls whom)
        master.setDogwalkMode(masterLeads);

        // Step 4: Enter DOGWALK state
        master.setMasterState(MasterState.DOGWALK);

        // Step 5: Master speaks encouragement
        String dialogueId = masterLeads ? "petplay.walk_active" : "petplay.walk_passive";
        // The line is chosen by masterLeads: true gives the active walk line and false gives the
        // passive one.
        DialogueBridge.talkTo(master, pet, dialogueId);
        RenmeVioMod.LOGGER.info(
            "[PetRequestManager] {} entered DOGWALK mode with {} (masterLeads={})",
            master.getDamselName(),
            pet.m_7755_().getString(),
            masterLeads
        );
    }

    /**
     * REQUEST_TIE: Master ties up the pet with an armbinder.
     * Blocked during DOGWALK.
     */
    private static void triggerTie(EntityMaster master, ServerPlayer pet) {
        // Block if currently in DOGWALK (can't tie during walk)
        if (master.getStateManager().getCurrentState() == MasterState.DOGWALK) {
            // This refusal comes before the bind state is read, so no bind is added or removed
            // while DOGWALK is active.
            DialogueBridge.talkTo(master, pet, "petplay.busy");
            return;
        }

        PlayerBindState state = PlayerBindState.getInstance(pet);
        if (state == null) {
            RenmeVioMod.LOGGER.warn("[PetRequestManager] Could not get PlayerBindState for {}",
                pet.m_7755_().getString());
            return;
        }

        // Already tied — Master refuses
        if (state.isRenmeVio()) {
            // Any existing bind, of any kind, makes the Master refuse. A tie request never
            // replaces or stacks binds.
            DialogueBridge.talkTo(master, pet, "petplay.already_tied");
            return;
        }

        // Equip armbinder
        ItemStack bind = new ItemStack(ModItems.getBind(BindVariant.ARMBINDER));
        // The tie request carries no choice of bind, so a new single armbinder stack is always
        // used here.
        state.putBindOn(bind);

        DialogueBridge.talkTo(master, pet, "petplay.tie_accept");
        RenmeVioMod.LOGGER.info("[PetRequestManager] {} tied up {} with armbinder",
            master.getDamselName(), pet.m_7755_().getString());
    }

    /**
     * REQUEST_UNTIE: Master frees the pet.
     * Blocked during DOGWALK.
     */
    private static void triggerUntie(EntityMaster master, ServerPlayer pet) {
        // Block if currently in DOGWALK
        if (master.getStateManager().getCurrentState() == MasterState.DOGWALK) {
            // Untying is also refused during DOGWALK, so a pet cannot ask to be freed from the
            // walk's bind in the middle of a walk.
            DialogueBridge.talkTo(master, pet, "petplay.busy");
            return;
        }

        PlayerBindState state = PlayerBindState.getInstance(pet);
        if (state == null) {
            RenmeVioMod.LOGGER.warn("[PetRequestManager] Could not get PlayerBindState for {}",
                pet.m_7755_().getString());
            return;
        }

        // Not tied — Master responds that there's nothing to untie
        if (!state.isRenmeVio()) {
            // A pet with no bind gets a spoken refusal, and takeBindOff is never called on an
            // empty bind slot.
            DialogueBridge.talkTo(master, pet, "petplay.not_tied");
            return;
        }

        // Free the pet — remove bind from equipment
        state.takeBindOff();

        // The reply comes after takeBindOff, so the accept line is heard only once the bind has
        // been removed.
        DialogueBridge.talkTo(master, pet, "petplay.untie_accept");
        RenmeVioMod.LOGGER.info("[PetRequestManager] {} untied {}",
            master.getDamselName(), pet.m_7755_().getString());
    }

    /** END_CONVERSATION: Master says goodbye. */
    private static void endConversation(EntityMaster master, ServerPlayer pet) {
        DialogueBridge.talkTo(master, pet, "petplay.dismiss");
    }
}
