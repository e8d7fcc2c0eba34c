/*
 * Builds English prompt lines about a villager's restraint state for the chat AI, appending them
 * to a caller-supplied list in a fixed order: restraint, gag, blindfold, collar, personality
 * trait, then captor relation. Lines keep the literal $villager and $player tokens, and each ends
 * with a space.
 */
package com.renmevio.remake.compat.mca.ai.chatai;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.compat.mca.personality.MCAPersonalityManager;
import com.renmevio.remake.compat.mca.personality.RenmeVioTrait;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * MCA AI Module — bondage state and personality trait prompts.
 *
 * <p>Appends entity state information (tied up, gagged, blindfolded, collared)
 * to the villager's AI messages so the AI knows about their current condition.
 */
public class RenmeVioModule {

	/**
	 * Mutates input in place and returns nothing; a null state adds no lines.
	 */
	public static void apply(List<String> input, LivingEntity villager, Player player) {
		I_Kidnapped state = MCACompat.getKidnappedState(villager);

		if (state == null) {
			return;
		}

		// Villagers who are only captive, or who only have a trait, get no lines at all, because
		// the trait and captor sections sit below this return.
		if (
			!state.isRenmeVio() &&
			!state.hasCollar() &&
			!state.isGagged() &&
			!state.isBlindfolded()
		) {
			return;
		}

		if (state.isRenmeVio()) {
			input.add(
				"$villager is currently tied up and restrained. "
			);

			// Binding detail is only added when isRenmeVio is true; with both arms and legs bound,
			// one combined sentence is added instead of two.
			if (state.hasArmsBound() && state.hasLegsBound()) {
				input.add(
					"$villager cannot move freely - both arms and legs are bound. "
				);
			} else if (state.hasArmsBound()) {
				input.add("$villager's arms are bound behind their back. ");
			} else if (state.hasLegsBound()) {
				input.add("$villager's legs are bound together. ");
			}
		}

		if (state.isGagged()) {
			input.add(
				"$villager is gagged and cannot speak clearly - only muffled sounds come out. "
			);
		}

		if (state.isBlindfolded()) {
			input.add(
				"$villager is blindfolded and cannot see anything around them. "
			);
		}

		if (state.hasCollar()) {
			input.add(
				"$villager is wearing a collar, marking them as someone's property. "
			);
		}

		RenmeVioTrait trait =
			MCAPersonalityManager.getInstance().getTrait(villager);
		// Trait values other than the four listed add nothing.
		switch (trait) {
			case MASO:
				input.add(
					"$villager secretly enjoys being restrained and may respond positively to bondage. "
				);
				break;
			case REBELLIOUS:
				input.add(
					"$villager is extremely rebellious and defiant - they will never willingly submit. "
				);
				break;
			case BROKEN:
				input.add(
					"$villager has been broken psychologically and shows no resistance, responding with empty compliance. "
				);
				break;
			case TRAINED:
				input.add(
					"$villager has been trained to be obedient and accepts their situation calmly. "
				);
				break;
			default:
				break;
		}

		if (state.isCaptive()) {
			I_Kidnapper captor = state.getCaptor();
			// Without a captor or a player the captor cannot be matched, so the same line used for
			// a stranger captor is added.
			if (captor != null && player != null) {
				Entity captorEntity = captor.getEntity();
				// Identity is decided by equals on m_20148_ of the captor's entity and of the
				// player, not by reference.
				if (
					captorEntity != null &&
					captorEntity.m_20148_().equals(player.m_20148_())
				) {
					input.add("$player is $villager's captor who tied them up. ");
				} else {
					input.add("$villager has been captured by someone else. ");
				}
			} else {
				input.add("$villager has been captured by someone else. ");
			}
		}
	}
}
