package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperAlertGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperBringToCellGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperCaptureGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperDecideNextActionGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperDispersalGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperFightBackGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperFindTargetGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperFleeSafeGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperFleeWithSlaveGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperGuardGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperHuntGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperHuntMonstersGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperLookAtPlayerGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperPatrolGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperPunishGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperRecaptureGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperSelfDefenseGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperWaitForBuyerGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperWaitForJobGoal;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperWalkPrisonerGoal;

import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;

/**
 * Manages Kidnapper AI goal registration.
 *
 * <p>Note: ThiefGoal is not registered.
 * Monster hunting is handled by KidnapperHuntMonstersGoal at gradient priority 2.</p>
 *
 * @see IAIHost for the host interface implemented by EntityKidnapper
 */
public class KidnapperAIManager {

	/**
	 * The entity is what every goal is built around; the host only supplies the goal selector the
	 * goals are added to.
	 */
	private final EntityKidnapper entity;
	private final IAIHost host;

	/**
	 * Create a new KidnapperAIManager.
	 *
	 * @param entity The parent EntityKidnapper
	 * @param host   The AI host interface
	 */
	public KidnapperAIManager(EntityKidnapper entity, IAIHost host) {
		// Only stores references and adds no goals; registerGoals must be called separately.
		this.entity = entity;
		this.host = host;
	}

	/**
	 * Register all AI goals for the Kidnapper.
	 * Simplified goal system with priority gradient.
	 *
	 * - Priority 0: FloatGoal (survival)
	 * - Priority 1: KidnapperFightBackGoal (retaliation)
	 * - Priority 1: KidnapperSelfDefenseGoal
	 * - Priorities 2-12: State-specific goals (gradient)
	 * - Priority 13-16: State-independent fallbacks
	 */
	public void registerGoals() {
		// === TIER 0: Survival ===
		host.getGoalSelector().m_25352_(0, new FloatGoal(entity)); // Swim when underwater

		// === TIER 1: Combat (applies in multiple states) ===
		host.getGoalSelector()
				.m_25352_(1, new KidnapperFightBackGoal(entity));
		// Fight-back and self-defence share priority 1, so neither is ranked above the other, and
		// both rank above every state-specific goal below.
		host.getGoalSelector()
				.m_25352_(1, new KidnapperSelfDefenseGoal(entity));

		// === TIER 2: Monster hunting ===
		host.getGoalSelector()
				.m_25352_(2, new KidnapperHuntMonstersGoal(entity));

		// === TIER 3: ALERT (captive escaped, searching) ===
		host.getGoalSelector()
				.m_25352_(3, new KidnapperAlertGoal(entity));
		// The 25 is passed to the goal as is; it is not used anywhere else in this class.
		host.getGoalSelector()
				.m_25352_(3, new KidnapperFindTargetGoal(
						entity,
						25));
		// The alert tier holds three goals at the same priority 3: alert, find-target and punish.
		host.getGoalSelector()
				.m_25352_(3, new KidnapperPunishGoal(entity));

		// === TIER 4: CAPTURE (hunting player/villager) ===
		host.getGoalSelector()
				.m_25352_(4, new KidnapperCaptureGoal(entity));
		// Capture and recapture share priority 4 and both rank above delivery to the cell.
		host.getGoalSelector()
				.m_25352_(4, new KidnapperRecaptureGoal(entity));

		// === TIER 5: DELIVERY (returning to cell) ===
		host.getGoalSelector()
				.m_25352_(5,
						new KidnapperBringToCellGoal(entity));

		// === TIER 6: Decision making ===
		host.getGoalSelector()
				.m_25352_(
						6,
						new KidnapperDecideNextActionGoal(entity));
		// Dispersal shares priority 6 with decision making rather than having a tier of its own.
		host.getGoalSelector()
				.m_25352_(
						6,
						new KidnapperDispersalGoal(entity));

		// === TIER 7: Local loops ===
		host.getGoalSelector()
				.m_25352_(7, new KidnapperGuardGoal(entity));
		host.getGoalSelector()
				.m_25352_(7, new KidnapperWalkPrisonerGoal(entity));

		// === TIER 8: Wandering ===
		host.getGoalSelector()
				.m_25352_(8, new KidnapperPatrolGoal(entity));
		// Patrol and hunt share priority 8, below guarding and above the flee and wait goals.
		host.getGoalSelector()
				.m_25352_(8, new KidnapperHuntGoal(entity));

		// === TIER 9-11: Return/Flee ===
		host.getGoalSelector()
				.m_25352_(9, new KidnapperFleeWithSlaveGoal(entity));
		// The flee and wait goals get distinct priorities 9, 10 and 11, so fleeing with a captive
		// ranks above fleeing to safety, which ranks above waiting for a buyer.
		host.getGoalSelector()
				.m_25352_(10, new KidnapperFleeSafeGoal(entity));
		// Waiting for a buyer sits just above waiting for a job at 12 and the plain stroll at 13.
		host.getGoalSelector()
				.m_25352_(
						11,
						new KidnapperWaitForBuyerGoal(entity));

		// === TIER 12: Waiting for a job ===
		host.getGoalSelector()
				.m_25352_(
						12,
						new KidnapperWaitForJobGoal(
								entity));

		// === TIER 13: Default movement ===
		host.getGoalSelector()
				.m_25352_(
						13,
						new WaterAvoidingRandomStrollGoal(
								entity,
								1.0D));

		// === TIER 14-15: Ambient (least priority) ===
		host.getGoalSelector()
				.m_25352_(
						14,
						new KidnapperLookAtPlayerGoal(
								entity,
								Player.class,
								8.0F));
		// Looking at a player (within 8 blocks) at 14 ranks above random looking at 15; both rank
		// below all movement goals.
		host.getGoalSelector()
				.m_25352_(
						15,
						new RandomLookAroundGoal(entity));

		// === TIER 16: Door interaction ===
		host.getGoalSelector()
				.m_25352_(
						16,
						new OpenDoorGoal(entity, false));

		// The count in this message is a literal and is not derived from the registrations above.
		RenmeVioMod.LOGGER.debug(
				"[EntityKidnapper] Registered {} AI goals (ThiefGoal disabled)",
				20);
	}
}
