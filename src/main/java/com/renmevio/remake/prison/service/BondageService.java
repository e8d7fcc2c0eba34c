package com.renmevio.remake.prison.service;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Service for managing bondage state across the prison system.
 *
 * <p>Handles saving/restoring worn equipment and labor-related restraint changes.
 */
public class BondageService {

    /**
     * Single shared instance. The class holds no fields, so all state lives in the I_Kidnapped
     * passed to each call.
     */
    private static final BondageService INSTANCE = new BondageService();

    public static BondageService get() {
        return INSTANCE;
    }

    private BondageService() {}

    // ========== Save/Restore ==========

    /**
     * Save all worn equipment to NBT.
     *
     * <p>Saves: bind, gag, blindfold, mittens and earplugs states and item NBT.
     *
     * @param cap The capability to save from
     * @return NBT tag containing all equipment states
     */
    public CompoundTag saveSnapshot(I_Kidnapped cap) {
        // Bind and gag are written only as item keys. Blindfold, mittens and earplugs also get a
        // boolean flag on every call, so the returned tag always holds at least those three keys
        // and is never empty.
        CompoundTag tag = new CompoundTag();

        // Save BindItem
        if (cap.isRenmeVio()) {
            ItemStack bind = cap.getCurrentBind();
            // If the cap reports the state but the stack fails this check, no key is written and
            // restoreSnapshot will not reapply that piece.
            if (!bind.m_41619_()) {
                tag.m_128365_("BindItem", bind.m_41739_(new CompoundTag()));
                RenmeVioMod.LOGGER.debug(
                    "[BondageService] SAVE: BindItem = {}",
                    bind.m_41720_().m_5524_()
                );
            }
        }

        // Save GagItem
        if (cap.isGagged()) {
            ItemStack gag = cap.getCurrentGag();
            if (!gag.m_41619_()) {
                tag.m_128365_("GagItem", gag.m_41739_(new CompoundTag()));
                RenmeVioMod.LOGGER.debug(
                    "[BondageService] SAVE: GagItem = {}",
                    gag.m_41720_().m_5524_()
                );
            }
        }

        // Save BlindfoldItem
        tag.m_128379_("Blindfolded", cap.isBlindfolded());
        if (cap.isBlindfolded()) {
            ItemStack blindfold = cap.getCurrentBlindfold();
            if (!blindfold.m_41619_()) {
                tag.m_128365_(
                    "BlindfoldItem",
                    blindfold.m_41739_(new CompoundTag())
                );
            }
        }

        // Save MittensItem
        tag.m_128379_("HasMittens", cap.hasMittens());
        if (cap.hasMittens()) {
            ItemStack mittens = cap.getCurrentMittens();
            if (!mittens.m_41619_()) {
                tag.m_128365_("MittensItem", mittens.m_41739_(new CompoundTag()));
            }
        }

        // Save EarplugsItem
        tag.m_128379_("HasEarplugs", cap.hasEarplugs());
        if (cap.hasEarplugs()) {
            ItemStack earplugs = cap.getCurrentEarplugs();
            if (!earplugs.m_41619_()) {
                tag.m_128365_("EarplugsItem", earplugs.m_41739_(new CompoundTag()));
            }
        }

        RenmeVioMod.LOGGER.debug(
            "[BondageService] SAVE complete: keys={}",
            tag.m_128431_()
        );
        return tag;
    }

    /**
     * Restore all equipment from NBT snapshot.
     *
     * <p>No fallback - if no snapshot, nothing is restored.
     *
     * @param cap The capability to restore to
     * @param snapshot NBT tag from saveSnapshot()
     */
    public void restoreSnapshot(I_Kidnapped cap, CompoundTag snapshot) {
        // saveSnapshot always writes three flags, so this guard fires only for null or a tag built
        // elsewhere. A snapshot of an unrestrained cap passes the guard and restores nothing.
        if (snapshot == null || snapshot.m_128456_()) {
            RenmeVioMod.LOGGER.warn(
                "[BondageService] RESTORE: snapshot is NULL or empty - nothing to restore!"
            );
            return;
        }

        RenmeVioMod.LOGGER.debug(
            "[BondageService] RESTORE: Starting restore, keys={}",
            snapshot.m_128431_()
        );

        // Restore BindItem
        if (snapshot.m_128441_("BindItem")) {
            // Bind and gag are restored on key presence alone. The other three also need their
            // flag to be true, so an item key next to a false flag is ignored.
            ItemStack bind = ItemStack.m_41712_(
                snapshot.m_128469_("BindItem")
            );
            if (!bind.m_41619_()) {
                cap.putBindOn(bind);
                RenmeVioMod.LOGGER.debug(
                    "[BondageService] RESTORE: Applied BindItem = {}",
                    bind.m_41720_().m_5524_()
                );
            }
        }

        // Restore GagItem
        if (snapshot.m_128441_("GagItem")) {
            ItemStack gag = ItemStack.m_41712_(
                snapshot.m_128469_("GagItem")
            );
            if (!gag.m_41619_()) {
                cap.putGagOn(gag);
                RenmeVioMod.LOGGER.debug(
                    "[BondageService] RESTORE: Applied GagItem = {}",
                    gag.m_41720_().m_5524_()
                );
            }
        }

        // Restore BlindfoldItem
        if (
            snapshot.m_128471_("Blindfolded") &&
            snapshot.m_128441_("BlindfoldItem")
        ) {
            // Needs both the Blindfolded flag and the BlindfoldItem key, as checked above.
            ItemStack blindfold = ItemStack.m_41712_(
                snapshot.m_128469_("BlindfoldItem")
            );
            if (!blindfold.m_41619_()) {
                cap.putBlindfoldOn(blindfold);
            }
        }

        // Restore MittensItem
        if (
            snapshot.m_128471_("HasMittens") &&
            snapshot.m_128441_("MittensItem")
        ) {
            ItemStack mittens = ItemStack.m_41712_(
                snapshot.m_128469_("MittensItem")
            );
            if (!mittens.m_41619_()) {
                cap.putMittensOn(mittens);
            }
        }

        // Restore EarplugsItem
        if (
            snapshot.m_128471_("HasEarplugs") &&
            snapshot.m_128441_("EarplugsItem")
        ) {
            ItemStack earplugs = ItemStack.m_41712_(
                snapshot.m_128469_("EarplugsItem")
            );
            if (!earplugs.m_41619_()) {
                cap.putEarplugsOn(earplugs);
            }
        }
    }

    // ========== Labor-Specific Helpers ==========

    /**
     * Remove all worn restraints before labor.
     *
     * <p>Removes: bind, gag, blindfold, mittens, earplugs
     */
    public void removeForLabor(I_Kidnapped cap) {
        // Each removal is guarded by its own worn check, so calling this on a cap wearing nothing
        // only logs.
        if (cap.isRenmeVio()) {
            cap.takeBindOff();
        }
        if (cap.isGagged()) {
            cap.takeGagOff();
        }
        if (cap.isBlindfolded()) {
            cap.takeBlindfoldOff();
        }
        if (cap.hasMittens()) {
            cap.takeMittensOff();
        }
        if (cap.hasEarplugs()) {
            cap.takeEarplugsOff();
        }

        RenmeVioMod.LOGGER.debug("[BondageService] Removed restraints for labor");
    }

    /**
     * Check if player has restraints that would impede labor.
     */
    public boolean hasLaborImpedingRestraints(I_Kidnapped cap) {
        // Gag and earplugs do not count here. A cap wearing only those returns false.
        return cap.isRenmeVio() || cap.isBlindfolded() || cap.hasMittens();
    }

    /**
     * Apply basic restraints (bind only) from the given stack.
     */
    public void applyBasicRestraints(I_Kidnapped cap, ItemStack rope) {
        // Does nothing if already tied up, so an existing bind is never replaced. The m_41777_
        // result is worn, not the caller's stack.
        if (!cap.isRenmeVio() && !rope.m_41619_()) {
            cap.putBindOn(rope.m_41777_());
        }
    }

    /**
     * Apply bind and gag if not already worn.
     */
    public void applyFullRestraints(
        I_Kidnapped cap,
        ItemStack bind,
        ItemStack gag
    ) {
        // bind must not be null because m_41619_ is called on it; only gag is null-checked. Each
        // piece is skipped on its own if already worn.
        if (!cap.isRenmeVio() && !bind.m_41619_()) {
            cap.putBindOn(bind.m_41777_());
        }
        if (!cap.isGagged() && gag != null && !gag.m_41619_()) {
            cap.putGagOn(gag.m_41777_());
        }
    }
}
