package com.renmevio.remake.events;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityKidnapperArcher;
import com.renmevio.remake.entities.EntityKidnapperElite;
import com.renmevio.remake.entities.EntityKidnapperMerchant;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.util.ModGameRules;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handler for entity spawn control.
 *
 * Intercepts entity spawns and applies spawn rate modifiers
 * based on world-specific GameRules.
 *
 * Controls spawning for:
 * - Master NPCs
 * - Kidnapper NPCs (all types) - with variant-specific rates
 * - Damsel (captive) NPCs
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EntitySpawnHandler {

	/**
	 * Check if entity should spawn based on custom spawn rate settings.
	 * Cancels spawn if roll fails.
	 *
	 * Note: We do NOT set position or finalize spawn here - we only cancel if needed.
	 */
	@SubscribeEvent
	public static void onCheckSpawn(MobSpawnEvent.FinalizeSpawn event) {
		// Runs before the mob is added, so cancelling here means it never enters the world.
		// Deliberate spawns (spawn eggs, summon commands) are never suppressed.
		MobSpawnType spawnType = event.getSpawnType();
		if (spawnType == MobSpawnType.SPAWN_EGG || spawnType == MobSpawnType.COMMAND) {
			return;
		}
		LivingEntity entity = event.getEntity();
		Level level = entity.level();
		GameRules gameRules = level.getGameRules();
		RandomSource random = level.getRandom();

		// Only control our custom entities
		if (entity instanceof EntityMaster) {
			// Masters have no on/off rule; only the rate can suppress them.
			int spawnRate = ModGameRules.getMasterSpawnRate(gameRules);
			if (!checkSpawnRate(random, spawnRate)) {
				event.setSpawnCancelled(true);
				return;
			}
		}
		else if (entity instanceof EntityKidnapper kidnapper) {
			// Check main enable setting
			if (!ModGameRules.isKidnapperSpawnEnabled(gameRules)) {
				// The on/off rule wins over any rate, and no random roll is used.
				event.setSpawnCancelled(true);
				return;
			}

			// Get variant-specific spawn rate
			int spawnRate = getKidnapperVariantSpawnRate(kidnapper, gameRules);
			if (!checkSpawnRate(random, spawnRate)) {
				event.setSpawnCancelled(true);
				return;
			}
		}
		else if (entity instanceof EntityDamsel) {
			// Check main enable setting
			if (!ModGameRules.isDamselSpawnEnabled(gameRules)) {
				event.setSpawnCancelled(true);
				return;
			}

			int spawnRate = ModGameRules.getDamselSpawnRate(gameRules);
			if (!checkSpawnRate(random, spawnRate)) {
				event.setSpawnCancelled(true);
				return;
			}
		}
	}

	/**
	 * Check if a spawn should proceed based on spawn rate percentage.
	 *
	 * @param random The random source
	 * @param spawnRate The spawn rate percentage (0-100)
	 * @return true if spawn should proceed, false to cancel
	 */
	private static boolean checkSpawnRate(RandomSource random, int spawnRate) {
		// Out-of-range rates are clamped: 0 or below never spawns, and 100 or above always spawns
		// without drawing a random number.
		if (spawnRate <= 0) return false;
		if (spawnRate >= 100) return true;
		// nextInt(100) yields 0..99. For example, a rate of 30 passes on 0..29, which is 30 in
		// 100.
		return random.nextInt(100) < spawnRate;
	}

	/**
	 * Get the spawn rate for a specific kidnapper variant.
	 */
	private static int getKidnapperVariantSpawnRate(EntityKidnapper kidnapper, GameRules gameRules) {
		// Variants are tested before the base rule. Any other EntityKidnapper subclass falls back
		// to the base kidnapper rate.
		if (kidnapper instanceof EntityKidnapperArcher) {
			return ModGameRules.getKidnapperArcherSpawnRate(gameRules);
		} else if (kidnapper instanceof EntityKidnapperElite) {
			return ModGameRules.getKidnapperEliteSpawnRate(gameRules);
		} else if (kidnapper instanceof EntityKidnapperMerchant) {
			return ModGameRules.getKidnapperMerchantSpawnRate(gameRules);
		} else {
			// Base EntityKidnapper
			return ModGameRules.getKidnapperSpawnRate(gameRules);
		}
	}
}
