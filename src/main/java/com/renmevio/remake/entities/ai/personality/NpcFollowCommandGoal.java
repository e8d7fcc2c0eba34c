/*
 * Drives a collared NPC that is under the FOLLOW command to trail its commanding player and,
 * depending on the tool in its main hand, to fight monsters, mine or chop blocks, or bind other
 * NPCs near that player. The goal starts only when the command, the collar and a commanding player
 * found by NpcGoalHelper are all present, and it caches that player in master for every later
 * step. Each tick, tick works out the distance to master and either teleports, paths toward
 * master, or stops. When master is close enough, it hands off to one per-mode handler that shares
 * a single cooldown and target state.
 */
package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.ToolMode;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Follow/guard command goal for personality system.
 *
 * <p>Features:
 * <ul>
 *   <li>Follow command: NPC follows owner, maintains distance</li>
 *   <li>Tool behavior: NPC uses held tool when near owner</li>
 *   <li>Teleport if too far from owner</li>
 * </ul>
 */
public class NpcFollowCommandGoal extends Goal {

	// =========================================================================
	// FIELDS
	// =========================================================================

	private final EntityDamsel npc;
	/**
	 * Base pathing speed, scaled by 1.2 for escort and capture approaches and by 1.3 for chasing a
	 * combat target.
	 */
	private final double speedModifier;

	// Distance settings based on active command
	private com.renmevio.remake.personality.NpcCommand.FollowDistance
		getFollowDistance() {
		// Read fresh on every call, so a change to the personality state's follow distance takes
		// effect on the next tick without restarting the goal.
		return npc.getPersonalityState().getFollowDistance();
	}

	// Teleport if farther than this distance
	private static final double TELEPORT_DISTANCE = 20.0;

	// Behavior settings
	private static final double BEHAVIOR_RADIUS = 12.0;
	/**
	 * Truncated to the integer 6 in the block finders, giving a scan of x and z offsets from -6 to
	 * 6 around master.
	 */
	private static final double BLOCK_RADIUS = 6.0;
	private static final double ATTACK_RANGE = 2.0;
	/**
	 * Compared with the distance between the NPC's block position and the target block, so both
	 * ends are whole-block coordinates rather than the exact entity position.
	 */
	private static final double BLOCK_RANGE = 2.5;

	// State
	@Nullable
	private LivingEntity master;
	/**
	 * Counts down only on ticks where the NPC is beyond startDistance, so a new path is requested
	 * at most once per pathRecalcInterval ticks.
	 */
	private int pathRecalcTimer;
	private int xpTimer;
	/**
	 * Counts consecutive ticks on which a teleport attempt failed, and is reset as soon as master
	 * is back within teleport range.
	 */
	private int stuckTimer;
	private ToolMode currentToolMode = ToolMode.PASSIVE;
	/**
	 * Shared by all tool modes, and decremented only on ticks where tool behavior runs, so it
	 * stands still while master is beyond BEHAVIOR_RADIUS.
	 */
	private int behaviorCooldown;

	// Combat state
	@Nullable
	private LivingEntity combatTarget;

	// Block behavior state
	@Nullable
	private BlockPos targetBlock;
	private int breakProgress;
	/**
	 * Shared by mining and woodcutting, like targetBlock and breakProgress.
	 */
	private int noTargetCooldown;

	// Capture state
	@Nullable
	private EntityDamsel captureTarget;

	// =========================================================================
	// CONSTRUCTOR
	// =========================================================================

	public NpcFollowCommandGoal(EntityDamsel npc, double speedModifier) {
		this.npc = npc;
		this.speedModifier = speedModifier;
		// MOVE and LOOK keep other goals that claim the same flags from steering or turning the
		// NPC while this goal runs.
		this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	// =========================================================================
	// GOAL CONDITIONS
	// =========================================================================

	@Override
	public boolean m_8036_() {
		// Must be executing FOLLOW command
		if (npc.getActiveCommand() !=
			com.renmevio.remake.personality.NpcCommand.FOLLOW) return false;
		// An NPC without a collar never starts this goal, even with FOLLOW active.
		if (!npc.hasCollar()) return false;

		// Find commanding player (escorting OR leashed by)
		master = NpcGoalHelper.findCommandingPlayer(npc);
		// The player found here is cached and reused until stop clears it, so a later change of
		// commanding player is not picked up while the goal keeps running.
		return master != null;
	}

	@Override
	public boolean m_8045_() {
		// Must still be executing FOLLOW command
		if (npc.getActiveCommand() !=
			com.renmevio.remake.personality.NpcCommand.FOLLOW) return false;
		if (!npc.hasCollar()) return false;
		// A dead or cleared master ends the goal.
		if (master == null || !master.m_6084_()) return false;

		// Same dimension check
		if (master.m_9236_() != npc.m_9236_()) return false;

		return true;
	}

	// =========================================================================
	// LIFECYCLE
	// =========================================================================

	@Override
	public void m_8056_() {
		// Zeroing the timers makes the first tick request a path at once and start the tool search
		// with no delay.
		this.pathRecalcTimer = 0;
		this.xpTimer = 0;
		this.stuckTimer = 0;
		this.behaviorCooldown = 0;
		this.noTargetCooldown = 0;
		this.combatTarget = null;
		this.targetBlock = null;
		this.captureTarget = null;
		// breakProgress is reset here but not in stop, so a restarted goal never resumes a partly
		// broken block.
		this.breakProgress = 0;
	}

	@Override
	public void m_8041_() {
		this.master = null;
		this.combatTarget = null;
		this.targetBlock = null;
		this.captureTarget = null;
		// Drops any path left from following or chasing, so the NPC halts when the command ends.
		npc.m_21573_().m_26573_();
	}

	@Override
	public void m_8037_() {
		if (master == null) return;

		// Command-based distances
		var followDist = getFollowDistance();

		double distance = npc.m_20280_(master);
		// The squared distance is turned into blocks, so the comparisons below use plain distances
		// such as 20.0 and BEHAVIOR_RADIUS.
		double distanceFlat = Math.sqrt(distance);

		// Tool detection
		ItemStack mainHand = npc.m_21205_();
		// Re-evaluated every tick, so swapping the held item changes behavior at once. A pickaxe
		// target left in targetBlock is dropped by isChoppable after a switch to an axe.
		this.currentToolMode = ToolMode.fromItem(mainHand);

		// Look at master (LOOK flag ensures no conflict with sub-goals)
		if (
			combatTarget == null || !combatTarget.m_6084_()
		) {
			// Skipped while a live combat target exists, so the combat handler's look target is
			// not overridden on the same tick.
			npc.m_21563_().m_24960_(
				master,
				10.0f,
				npc.m_8132_()
			);
		}

		// Teleport if too far
		if (distanceFlat > TELEPORT_DISTANCE) {
			if (!tryTeleportNear()) {
				stuckTimer++;
				// The command is cancelled after 101 consecutive failed ticks, that is, when no
				// clear spot was found within about five seconds at 20 ticks per second.
				if (stuckTimer > 100) {
					npc.cancelCommand();
				}
			}
			// Returning here skips both movement and tool behavior for the whole tick while master
			// is beyond 20 blocks.
			return;
		}

		// Any tick within range breaks a run of failed teleports.
		stuckTimer = 0;

		// Movement based on distance
		if (distanceFlat > followDist.startDistance) {
			--pathRecalcTimer;
			if (pathRecalcTimer <= 0) {
				// Resetting before pathing means the next path request waits the full interval,
				// even if this one fails.
				pathRecalcTimer = followDist.pathRecalcInterval;

				// Escort mode: navigate to calculated position behind master
				if (followDist.followBehind) {
					// Calculate position behind master based on their yaw
					double masterYaw = Math.toRadians(
						master.m_146908_()
					);
					// Example: with minDistance 2 the target sits 2.5 blocks behind master. With
					// master yaw 0 that gives offsetX 0 and offsetZ -2.5, the side opposite the
					// way master faces.
					double followDistance = followDist.minDistance + 0.5; // Stay close behind
					
					// Position behind master (opposite of look direction)
					double offsetX = Math.sin(masterYaw) * followDistance;
					double offsetZ = -Math.cos(masterYaw) * followDistance;
					
					double targetX = master.m_20185_() + offsetX;
					double targetZ = master.m_20189_() + offsetZ;
					double targetY = master.m_20186_();
					
					npc.m_21573_().m_26519_(
						targetX,
						targetY,
						targetZ,
						speedModifier * 1.2
					);
				} else {
					// Normal follow: simple moveTo
					npc.m_21573_().m_5624_(
						master,
						speedModifier
					);
				}
			}
		} else {
			if (distanceFlat < followDist.minDistance) {
				// Navigation stops only below minDistance. Between minDistance and startDistance
				// an existing path is left to finish on its own.
				npc.m_21573_().m_26573_();
			}
		}

		// Tool behavior
		if (
			distanceFlat <= BEHAVIOR_RADIUS &&
			currentToolMode != ToolMode.PASSIVE
		) {
			// Tool work runs only within 12 blocks of master. Beyond that, any combat, block or
			// capture target stays stored until the NPC comes closer.
			tickToolBehavior();
		}

		// Passive XP timer - configurable interval
		xpTimer++;
		if (xpTimer >= followDist.xpInterval) {
			xpTimer = 0;

			if (master instanceof Player player) {
			}
		}
	}

	// =========================================================================
	// TOOL BEHAVIOR
	// =========================================================================

	private void tickToolBehavior() {
		// Example: after a 20-tick attack cooldown, this line brings it to 0 after 20 runs, and
		// the handler then runs again.
		behaviorCooldown--;
		if (behaviorCooldown > 0) return;

		switch (currentToolMode) {
			case ATTACK -> tickCombatBehavior();
			case MINING -> tickMiningBehavior();
			case WOODCUTTING -> tickWoodcuttingBehavior();
			case CAPTURE -> tickCaptureBehavior();
			default -> {
			}
		}
	}

	private void tickCombatBehavior() {
		if (combatTarget == null || !combatTarget.m_6084_()) {
			combatTarget = findHostileMob();
			// A found target gets a 10-tick wait before the first strike. An empty search waits 40
			// ticks before scanning again.
			behaviorCooldown = combatTarget != null ? 10 : 40;
			return;
		}

		double dist = npc.m_20270_(combatTarget);
		npc.m_21563_().m_24960_(combatTarget, 30.0f, 30.0f);

		// ATTACK_RANGE is measured from the NPC's position, not from master's.
		if (dist <= ATTACK_RANGE) {
			// Attack using the mob attack damage source
			float baseDamage = 3.0f;
			combatTarget.m_6469_(
				npc.m_269291_().m_269333_(npc),
				baseDamage
			);
			npc.m_6674_(InteractionHand.MAIN_HAND);
			// Each hit deals a fixed 3.0 whatever the held weapon, then waits 20 ticks.
			behaviorCooldown = 20; // 1 second attack cooldown

			if (master instanceof Player player) {
			}
		} else {
			// The chase path is re-requested on every tick that the handler runs out of range.
			npc.m_21573_().m_5624_(
				combatTarget,
				speedModifier * 1.3
			);
		}
	}

	private void tickMiningBehavior() {
		if (targetBlock != null) {
			BlockState state = npc.m_9236_().m_8055_(targetBlock);
			// The target is re-checked each run, so a block removed or changed by anything else is
			// dropped without breaking it.
			if (!isMineable(state)) {
				targetBlock = null;
				breakProgress = 0;
				return;
			}

			double dist = Math.sqrt(
				npc.m_20183_().m_123331_(targetBlock)
			);
			if (dist <= BLOCK_RANGE) {
				npc.m_21563_().m_24946_(
					targetBlock.m_123341_() + 0.5,
					targetBlock.m_123342_() + 0.5,
					targetBlock.m_123343_() + 0.5
				);

				// With the cooldown at or below zero the handler runs every tick, so a block
				// breaks after 20 ticks in range (20 × 5 = 100).
				breakProgress += 5;
				if (breakProgress >= 100) {
					// Break block
					Level level = npc.m_9236_();
					if (level instanceof ServerLevel serverLevel) {
						// Drops are produced first, with the block entity and the held tool passed
						// along. The destroy call that follows passes false, so the block is not
						// dropped a second time.
						Block.m_49881_(
							state,
							level,
							targetBlock,
							level.m_7702_(targetBlock),
							npc,
							npc.m_21205_()
						);
						level.m_46961_(targetBlock, false);
						level.m_5594_(
							null,
							targetBlock,
							SoundEvents.f_12442_,
							SoundSource.BLOCKS,
							1.0f,
							1.0f
						);

						if (master instanceof Player player) {
						}
					}
					targetBlock = null;
					breakProgress = 0;
					// After each break the NPC waits 30 ticks before the next search.
					behaviorCooldown = 30;
				}
			} else {
				npc.m_21573_().m_26519_(
					targetBlock.m_123341_() + 0.5,
					targetBlock.m_123342_(),
					targetBlock.m_123343_() + 0.5,
					speedModifier
				);
			}
		} else {
			// After a failed search, 40 more handler runs pass before the next scan.
			if (noTargetCooldown > 0) {
				noTargetCooldown--;
				return;
			}

			targetBlock = findMineableBlock();
			breakProgress = 0;

			if (targetBlock == null) {
				noTargetCooldown = 40;
			}
		}
	}

	private void tickWoodcuttingBehavior() {
		if (targetBlock != null) {
			BlockState state = npc.m_9236_().m_8055_(targetBlock);
			if (!isChoppable(state)) {
				targetBlock = null;
				breakProgress = 0;
				return;
			}

			double dist = Math.sqrt(
				npc.m_20183_().m_123331_(targetBlock)
			);
			if (dist <= BLOCK_RANGE) {
				npc.m_21563_().m_24946_(
					targetBlock.m_123341_() + 0.5,
					targetBlock.m_123342_() + 0.5,
					targetBlock.m_123343_() + 0.5
				);

				// At 6 per tick the block breaks on the 17th tick in range (17 × 6 = 102).
				breakProgress += 6;
				if (breakProgress >= 100) {
					// Chop block
					Level level = npc.m_9236_();
					if (level instanceof ServerLevel serverLevel) {
						// No block entity is passed here, unlike the mining path.
						Block.m_49881_(
							state,
							level,
							targetBlock,
							null,
							npc,
							npc.m_21205_()
						);
						level.m_46961_(targetBlock, false);
						level.m_5594_(
							null,
							targetBlock,
							SoundEvents.f_12630_,
							SoundSource.BLOCKS,
							1.0f,
							1.0f
						);

						if (master instanceof Player player) {
						}
					}
					targetBlock = null;
					breakProgress = 0;
					// After each chop the NPC waits 25 ticks.
					behaviorCooldown = 25;
				}
			} else {
				npc.m_21573_().m_26519_(
					targetBlock.m_123341_() + 0.5,
					targetBlock.m_123342_(),
					targetBlock.m_123343_() + 0.5,
					speedModifier
				);
			}
		} else {
			if (noTargetCooldown > 0) {
				noTargetCooldown--;
				return;
			}

			targetBlock = findChoppableBlock();
			breakProgress = 0;

			if (targetBlock == null) {
				noTargetCooldown = 40;
			}
		}
	}

	private void tickCaptureBehavior() {
		if (captureTarget == null || !captureTarget.m_6084_()) {
			captureTarget = findCapturableDamsel();
			behaviorCooldown = captureTarget != null ? 10 : 40;
			return;
		}

		// Don't capture already tied NPCs
		if (captureTarget.isRenmeVio()) {
			// Tied NPCs are skipped without a cooldown, so a new search runs on the next tick.
			captureTarget = null;
			return;
		}

		double dist = npc.m_20270_(captureTarget);
		npc.m_21563_().m_24960_(captureTarget, 30.0f, 30.0f);

		if (dist <= ATTACK_RANGE) {
			// Try to bind the target
			var bindItem = npc.m_21205_();
			// Binding happens only if the held item is a BIND-type bondage item. Otherwise the
			// target is cleared without setting a cooldown, so the search repeats on the next run.
			if (
				bindItem.m_41720_() instanceof IBondageItem bondage &&
				bondage.getBondageType() == BondageItemType.BIND
			) {
				// Equip bind on target
				captureTarget.putBindOn(bindItem.m_255036_(1));
				// The target gets a one-item copy, and only then is the held stack reduced by one.
				// A stack of 1 is left empty in the NPC's hand.
				bindItem.m_41774_(1);
				npc.setMainHandItem(bindItem);

				if (master instanceof Player player) {
				}

				behaviorCooldown = 60;
			}
			// Cleared whether or not binding took place, so each capture try begins with a fresh
			// search.
			captureTarget = null;
		} else {
			npc.m_21573_().m_5624_(
				captureTarget,
				speedModifier * 1.2
			);
		}
	}

	// =========================================================================
	// FINDERS
	// =========================================================================

	@Nullable
	private Monster findHostileMob() {
		if (master == null) return null;

		// The search box is centred on master's block and grows 12 blocks each way, so monsters
		// near master are picked even if they are farther from the NPC.
		AABB searchArea = new AABB(master.m_20183_()).m_82400_(
			BEHAVIOR_RADIUS
		);

		List<Monster> monsters = npc.m_9236_().m_45976_(
			Monster.class,
			searchArea
		);

		Monster nearest = null;
		double nearestDist = Double.MAX_VALUE;

		for (Monster monster : monsters) {
			double dist = npc.m_20280_(monster);
			// Ranked by squared distance to the NPC. Strict less-than keeps the first-listed of
			// two equally near monsters.
			if (dist < nearestDist) {
				nearest = monster;
				nearestDist = dist;
			}
		}

		return nearest;
	}

	@Nullable
	private BlockPos findMineableBlock() {
		if (master == null) return null;

		BlockPos masterPos = master.m_20183_();
		Level level = npc.m_9236_();
		BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

		BlockPos nearest = null;
		double nearestDist = Double.MAX_VALUE;

		int radius = (int) BLOCK_RADIUS;
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				// Vertical scan is ±2 around master, giving 13 × 13 × 5 = 845 positions per
				// search.
				for (int y = -2; y <= 2; y++) {
					mutable.m_122178_(
						masterPos.m_123341_() + x,
						masterPos.m_123342_() + y,
						masterPos.m_123343_() + z
					);

					BlockState state = level.m_8055_(mutable);
					if (isMineable(state)) {
						double dist = npc
							.m_20183_()
							.m_123331_(mutable);
						if (dist < nearestDist) {
							// The reused mutable position must be copied, or the stored result
							// would move with the next loop step.
							nearest = mutable.m_7949_();
							nearestDist = dist;
						}
					}
				}
			}
		}

		return nearest;
	}

	@Nullable
	private BlockPos findChoppableBlock() {
		if (master == null) return null;

		BlockPos masterPos = master.m_20183_();
		Level level = npc.m_9236_();
		BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

		BlockPos nearest = null;
		double nearestDist = Double.MAX_VALUE;

		int radius = (int) BLOCK_RADIUS;
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				// Up to four blocks above master and two below: 13 × 13 × 7 = 1183 positions.
				for (int y = -2; y <= 4; y++) {
					// Taller for trees
					mutable.m_122178_(
						masterPos.m_123341_() + x,
						masterPos.m_123342_() + y,
						masterPos.m_123343_() + z
					);

					BlockState state = level.m_8055_(mutable);
					if (isChoppable(state)) {
						double dist = npc
							.m_20183_()
							.m_123331_(mutable);
						if (dist < nearestDist) {
							nearest = mutable.m_7949_();
							nearestDist = dist;
						}
					}
				}
			}
		}

		return nearest;
	}

	@Nullable
	private EntityDamsel findCapturableDamsel() {
		if (master == null) return null;

		AABB searchArea = new AABB(master.m_20183_()).m_82400_(
			BEHAVIOR_RADIUS
		);

		List<EntityDamsel> damsels = npc.m_9236_().m_45976_(
			EntityDamsel.class,
			searchArea
		);

		EntityDamsel nearest = null;
		double nearestDist = Double.MAX_VALUE;

		for (EntityDamsel damsel : damsels) {
			// Itself, tied NPCs and collared NPCs are never chosen as capture targets.
			if (damsel == npc) continue;
			if (damsel.isRenmeVio()) continue;
			if (damsel.hasCollar()) continue; // Don't capture owned NPCs

			double dist = npc.m_20280_(damsel);
			if (dist < nearestDist) {
				nearest = damsel;
				nearestDist = dist;
			}
		}

		return nearest;
	}

	// =========================================================================
	// HELPERS
	// =========================================================================

	private boolean isMineable(BlockState state) {
		// Use mineable/pickaxe tag to filter mining targets
		return state.m_204336_(BlockTags.f_144282_);
	}

	private boolean isChoppable(BlockState state) {
		// Use logs tag to filter wood-cutting targets
		return state.m_204336_(BlockTags.f_13106_);
	}

	private boolean tryTeleportNear() {
		if (master == null) return false;
		// A tied NPC never teleports, so it keeps counting toward the 101-tick command cancel.
		if (npc.isRenmeVio()) return false;

		// Picks a random spot within ±2 blocks of master on x and z, at master's height, and tries
		// it only once per tick.
		double x = master.m_20185_() + (npc.m_217043_().m_188500_() - 0.5) * 4;
		double y = master.m_20186_();
		double z = master.m_20189_() + (npc.m_217043_().m_188500_() - 0.5) * 4;

		// Check collision
		if (
			npc
				.m_9236_()
				.m_45756_(
					npc,
					npc
						.m_20191_()
						.m_82386_(
							x - npc.m_20185_(),
							y - npc.m_20186_(),
							z - npc.m_20189_()
						)
				)
		) {
			// The move happens only when the NPC's bounding box, shifted to the spot, has no
			// collision. Navigation is then stopped so the old path does not pull it back.
			npc.m_6021_(x, y, z);
			npc.m_21573_().m_26573_();
			return true;
		}

		return false;
	}

	@Override
	public boolean m_183429_() {
		// Returning true makes tick run every game tick, which is what the tick-based timers and
		// the 5 and 6 progress steps rely on.
		return true;
	}
}
