/*
 * Places a camp or fortress template and turns its data markers into spawned kidnappers, a slave
 * trader and a maid, then links the trader and maid to each other and to a camp record in
 * CampOwnership. The trader spawn stores its UUID and camp on this piece, and the maid spawn reads
 * them back, so a maid gets the direct link only when its marker is handled after a slave_trader
 * marker in the same piece. Otherwise the maid falls back to a camp lookup and then to a search
 * for trader entities. Only the rotation is written to NBT, so a piece rebuilt from a tag starts
 * with both fields null.
 */
package com.renmevio.remake.worldgen;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.entities.ModEntities;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Structure piece for kidnapper camps that spawns mobs from data markers.
 *
 * <p>Uses MarkerProcessor to handle spawn-related data markers in NBT templates.</p>
 *
 * <p><b>Available Data Markers:</b></p>
 * <ul>
 *   <li>{@code kidnapper} - Spawns a regular kidnapper</li>
 *   <li>{@code kidnapper_elite} - Spawns an elite kidnapper</li>
 *   <li>{@code slave_trader} - Spawns a slave trader</li>
 *   <li>{@code maid} - Spawns a maid linked to the nearest slave trader</li>
 *   <li>{@code loot} - Loot chest position (nothing is spawned here)</li>
 * </ul>
 */
public class KidnapperCampPiece extends TemplateStructurePiece {

    /**
     * Set by spawnSlaveTrader and read by spawnMaid as the first choice for linking; it stays null
     * in a piece with no slave_trader marker.
     */
    @Nullable
    private UUID spawnedTraderUUID;

    /**
     * Set only when the trader's camp record was found or created, so spawnMaid can store the maid
     * UUID on that camp.
     */
    @Nullable
    private CampOwnership.CampData currentCamp;

    /**
     * Builds a new piece at pos, with the template location reused as its name and placement
     * settings made from the structure's rotation.
     */
    public KidnapperCampPiece(StructureTemplateManager templateManager, ResourceLocation templateLocation, BlockPos pos, Rotation rotation) {
        super(ModStructures.CAMP_PIECE.get(), 0, templateManager, templateLocation, templateLocation.toString(),
              makeSettings(rotation), pos);
    }

    /**
     * Rebuilds a piece from saved NBT; a tag without "Rot" is placed with Rotation.NONE, and the
     * spawn fields are not restored.
     */
    public KidnapperCampPiece(StructureTemplateManager templateManager, CompoundTag tag) {
        super(ModStructures.CAMP_PIECE.get(), tag, templateManager,
              loc -> makeSettings(tag.m_128441_("Rot") ? Rotation.valueOf(tag.m_128461_("Rot")) : Rotation.NONE));
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        super.m_183620_(context, tag);
        // Stores the rotation as its enum name (e.g. "CLOCKWISE_90") after the parent's data, so
        // the tag constructor can rebuild the same settings with Rotation.valueOf.
        tag.m_128359_("Rot", this.f_73657_.m_74404_().name());
    }

    private static StructurePlaceSettings makeSettings(Rotation rotation) {
        // Uses no mirror and BlockPos.ZERO as the pivot, then adds an ignore processor and a
        // MarkerProcessor to the placement.
        return new StructurePlaceSettings()
                .m_74379_(rotation)
                .m_74377_(Mirror.NONE)
                .m_74385_(BlockPos.f_121853_)
                .m_74383_(BlockIgnoreProcessor.f_74046_)
                .m_74383_(new MarkerProcessor());
    }

    @Override
    protected void m_213704_(String marker, BlockPos pos, ServerLevelAccessor level,
                             RandomSource random, BoundingBox box) {
        // Lowercasing makes the match case-insensitive, so a marker written "Slave_Trader" still
        // spawns a trader.
        String markerLower = marker.toLowerCase();
        switch (markerLower) {
            case "kidnapper" -> spawnKidnapper(level, pos, random, false);
            case "kidnapper_elite" -> spawnKidnapper(level, pos, random, true);
            case "slave_trader" -> spawnSlaveTrader(level, pos, random);
            case "maid" -> spawnMaid(level, pos, random);
            case "loot" -> {
                // Loot chest position - no spawn needed
            }
            // Unknown markers spawn nothing and only produce a debug log.
            default -> RenmeVioMod.LOGGER.debug("[KidnapperCampPiece] Unknown data marker: {} at {}", marker, pos.m_123344_());
        }
    }

    private void spawnKidnapper(ServerLevelAccessor level, BlockPos pos, RandomSource random, boolean elite) {
        EntityKidnapper kidnapper;

        if (elite) {
            kidnapper = ModEntities.KIDNAPPER_ELITE.get().m_20615_(level.m_6018_());
        } else {
            kidnapper = ModEntities.KIDNAPPER.get().m_20615_(level.m_6018_());
        }

        // Creation can yield null; the marker is then skipped without any log.
        if (kidnapper != null) {
            // The +0.5 centres the mob on the block, e.g. marker (10, 64, -3) gives (10.5, 64,
            // -2.5), and a random float of 0.25 gives a yaw of 90 degrees.
            kidnapper.m_7678_(
                pos.m_123341_() + 0.5,
                pos.m_123342_(),
                pos.m_123343_() + 0.5,
                random.m_188501_() * 360.0f,
                0.0f
            );

            // Initialises the mob as a STRUCTURE spawn using the difficulty at the marker, before
            // it is added to the level.
            kidnapper.m_6518_(level, level.m_6436_(pos), MobSpawnType.STRUCTURE, null, null);
            level.m_7967_(kidnapper);

            RenmeVioMod.LOGGER.info("[KidnapperCampPiece] Spawned {} at {} from data marker",
                elite ? "elite kidnapper" : "kidnapper", pos.m_123344_());
        }
    }

    private void spawnSlaveTrader(ServerLevelAccessor level, BlockPos pos, RandomSource random) {
        EntitySlaveTrader trader = ModEntities.SLAVE_TRADER.get().m_20615_(level.m_6018_());

        if (trader == null) {
            RenmeVioMod.LOGGER.warn("[KidnapperCampPiece] Failed to create SlaveTrader entity");
            return;
        }

        trader.m_7678_(
            pos.m_123341_() + 0.5,
            pos.m_123342_(),
            pos.m_123343_() + 0.5,
            random.m_188501_() * 360.0f,
            0.0f
        );

        trader.m_6518_(level, level.m_6436_(pos), MobSpawnType.STRUCTURE, null, null);

        // Register trader with CampOwnership before adding it to the level
        CampOwnership registry = CampOwnership.get(level.m_6018_());
        // Reuses any living camp within 50 blocks, so several trader markers near each other share
        // one camp record instead of creating duplicates.
        CampOwnership.CampData camp = registry.findNearestAliveCamp(pos, 50.0);
        if (camp == null) {
            // No existing camp, create new one
            UUID campId = UUID.randomUUID();
            // A new camp gets the trader UUID, null in the third slot and the marker position.
            registry.registerCamp(campId, trader.m_20148_(), null, pos);
            camp = registry.getCamp(campId);
        } else {
            // Found existing camp, upgrade it with trader info
            camp.setTraderUUID(trader.m_20148_());
            camp.setCenter(pos); // Update center to trader's position
            registry.m_77762_();
        }

        // Set campId on trader (now that camp exists)
        if (camp != null) {
            // Guarded because getCamp may in principle return nothing after registration; then the
            // trader has no camp UUID and currentCamp stays null.
            trader.setCampUUID(camp.getCampId());
            // Store for later use when spawning maid
            this.currentCamp = camp;
        }

        // Recorded whether or not a camp was found, so a later maid marker in this piece still
        // takes the direct-link path.
        this.spawnedTraderUUID = trader.m_20148_();
        level.m_7967_(trader);

        RenmeVioMod.LOGGER.info("[KidnapperCampPiece] Spawned slave trader {} at {} from data marker, camp={}",
            trader.getDamselName(), pos.m_123344_(), camp != null ? camp.getCampId().toString().substring(0, 8) : "null");
    }

    private void spawnMaid(ServerLevelAccessor level, BlockPos pos, RandomSource random) {
        EntityMaid maid = ModEntities.MAID.get().m_20615_(level.m_6018_());

        if (maid == null) {
            RenmeVioMod.LOGGER.warn("[KidnapperCampPiece] Failed to create Maid entity");
            return;
        }

        maid.m_7678_(
            pos.m_123341_() + 0.5,
            pos.m_123342_(),
            pos.m_123343_() + 0.5,
            random.m_188501_() * 360.0f,
            0.0f
        );

        maid.m_6518_(level, level.m_6436_(pos), MobSpawnType.STRUCTURE, null, null);

        // Link maid to trader - try UUID first, then fallback to CampOwnership, then entity search
        boolean linkedSuccessfully = false;

        // The master UUID is set even when the trader entity cannot be looked up, but then
        // linkedSuccessfully stays false and the fallbacks still run and may set it again.
        if (this.spawnedTraderUUID != null) {
            // 1. Try direct UUID link (same structure piece)
            maid.setMasterTraderUUID(this.spawnedTraderUUID);
            Entity traderEntity = level.m_6018_().m_8791_(this.spawnedTraderUUID);
            if (traderEntity instanceof EntitySlaveTrader trader) {
                trader.setMaidUUID(maid.m_20148_());
                linkedSuccessfully = true;
                RenmeVioMod.LOGGER.debug("[KidnapperCampPiece] Linked maid {} to trader {}",
                    maid.getDamselName(), trader.getDamselName());
            }

            // Update camp data of the trader's camp if available
            CampOwnership.CampData campToUpdate = this.currentCamp;
            if (campToUpdate != null) {
                campToUpdate.setMaidUUID(maid.m_20148_());
                CampOwnership.get(level.m_6018_()).m_77762_();
            }
        }

        // 2. Fallback: Find camp via CampOwnership by maid's spawn position
        if (!linkedSuccessfully) {
            RenmeVioMod.LOGGER.debug("[KidnapperCampPiece] Maid at {} - no direct trader link, searching nearby...",
                pos.m_123344_());

            CampOwnership registry = CampOwnership.get(level.m_6018_());
            // Uses the same 50-block radius as spawnSlaveTrader, measured from the maid marker.
            CampOwnership.CampData camp = registry.findNearestAliveCamp(pos, 50.0);

            // A camp without a trader UUID is skipped, because there would be no trader to link
            // to.
            if (camp != null && camp.getTraderUUID() != null) {
                // Found camp - link to its trader
                maid.setMasterTraderUUID(camp.getTraderUUID());
                camp.setMaidUUID(maid.m_20148_());
                registry.m_77762_();

                Entity traderEntity = level.m_6018_().m_8791_(camp.getTraderUUID());
                if (traderEntity instanceof EntitySlaveTrader trader) {
                    trader.setMaidUUID(maid.m_20148_());
                    linkedSuccessfully = true;
                    RenmeVioMod.LOGGER.info("[KidnapperCampPiece] Maid {} linked to trader {} via camp fallback",
                        maid.getDamselName(), trader.getDamselName());
                }
            }

            // 3. Ultimate fallback: Search for trader entity directly in area
            if (!linkedSuccessfully) {
                // Searches a box grown by 50 blocks around the maid's bounding box.
                List<EntitySlaveTrader> nearbyTraders = level.m_6018_().m_45976_(EntitySlaveTrader.class,
                    maid.m_20191_().m_82400_(50.0));

                if (!nearbyTraders.isEmpty()) {
                    // Takes the first entry of the list; no distance ordering is done here, so
                    // with several traders in range the chosen one may not be the closest.
                    EntitySlaveTrader trader = nearbyTraders.get(0);
                    maid.setMasterTraderUUID(trader.m_20148_());
                    trader.setMaidUUID(maid.m_20148_());
                    linkedSuccessfully = true;

                    // Also update camp if exists
                    if (trader.getCampUUID() != null) {
                        CampOwnership.CampData traderCamp = registry.getCamp(trader.getCampUUID());
                        if (traderCamp != null) {
                            traderCamp.setMaidUUID(maid.m_20148_());
                            registry.m_77762_();
                        }
                    }

                    RenmeVioMod.LOGGER.info("[KidnapperCampPiece] Maid {} linked to nearby trader {} via entity search fallback",
                        maid.getDamselName(), trader.getDamselName());
                }
            }
        }

        // Reached when all three steps failed; the maid is still spawned.
        if (!linkedSuccessfully) {
            RenmeVioMod.LOGGER.warn("[KidnapperCampPiece] Maid spawned at {} but no trader found! Maid will be orphaned.",
                pos.m_123344_());
        }

        // Added only after linking, so the maid enters the level with whatever master UUID the
        // steps above set.
        level.m_7967_(maid);

        // Logs the trader UUID from this piece only, so it shows "null" even when a fallback step
        // found a trader.
        RenmeVioMod.LOGGER.info("[KidnapperCampPiece] Spawned maid {} at {} from data marker, linked to trader={}",
            maid.getDamselName(), pos.m_123344_(),
            this.spawnedTraderUUID != null ? this.spawnedTraderUUID.toString().substring(0, 8) : "null");
    }
}
