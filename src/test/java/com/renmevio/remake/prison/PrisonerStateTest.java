/*
 * Exercises PrisonerManager on its own, with plain UUIDs and explicit game times instead of a
 * world. The first test walks one player through each allowed transition and tries the refused
 * ones; the second covers escape and a save-then-load round trip.
 */
package com.renmevio.remake.prison;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import org.junit.jupiter.api.Test;

/** J104 rules: the prisoner state machine, its camp/cell indexes, protection expiry and save/load. */
class PrisonerStateTest extends com.renmevio.remake.GameTest {

    @Test
    void prisonerWalksFreeCapturedImprisonedWorkingAndBackThenProtectedUntilExpiry() {
        PrisonerManager m = new PrisonerManager();
        UUID p = UUID.randomUUID(), camp = UUID.randomUUID(), cell = UUID.randomUUID(), captor = UUID.randomUUID();
        assertFalse(m.imprison(p, camp, cell, 0), "FREE cannot be imprisoned without capture");
        assertFalse(m.extract(p, 0));
        assertTrue(m.capture(p, captor, 10));
        assertFalse(m.capture(p, captor, 11), "only a FREE player is captured");
        assertTrue(m.imprison(p, camp, cell, 20));
        assertEquals(java.util.Set.of(p), m.getPrisonersInCell(cell));
        assertTrue(m.extract(p, 30));
        assertEquals(PrisonerState.WORKING, m.getState(p));
        assertTrue(m.getPrisonersInCell(cell).isEmpty(), "a worker is out of the cell");
        // A worker has left the cell but still counts toward the camp.
        assertEquals(1, m.getPrisonerCountInCamp(camp));
        assertTrue(m.returnToCell(p, cell, 40));
        // Released at time 50 with 100 of protection, he is protected until 150. Expiry at 149
        // leaves him PROTECTED; at 150 he is FREE and targetable again.
        assertTrue(m.release(p, 50, 100));
        assertEquals(PrisonerState.PROTECTED, m.getState(p));
        assertFalse(m.isTargetable(p, 60));
        assertFalse(m.capture(p, captor, 60));
        assertEquals(0, m.getPrisonerCountInCamp(camp));

        m.tickProtectionExpiry(149);
        assertEquals(PrisonerState.PROTECTED, m.getState(p));
        m.tickProtectionExpiry(150);
        assertEquals(PrisonerState.FREE, m.getState(p));
        assertTrue(m.isTargetable(p, 150));
    }

    @Test
    void escapeFreesACaptiveButNotAFreePlayerAndReleaseWithoutGraceIsFree() {
        PrisonerManager m = new PrisonerManager();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), camp = UUID.randomUUID(), cell = UUID.randomUUID();
        assertFalse(m.escape(a, 0, "test"));
        m.capture(a, UUID.randomUUID(), 0);
        m.imprison(a, camp, cell, 0);
        assertTrue(m.escape(a, 5, "test"));
        assertEquals(PrisonerState.FREE, m.getState(a));
        assertTrue(m.getPrisonersInCamp(camp).isEmpty());
        assertNull(m.getRecord(a).getCellId());

        m.capture(b, UUID.randomUUID(), 0);
        m.imprison(b, camp, cell, 0);
        m.createRansom(b, 30, 0);
        // Saved to a fresh tag and loaded into a new manager; state, cell index and the 30 debt
        // must all survive.
        PrisonerManager loaded = PrisonerManager.load(m.m_7176_(new net.minecraft.nbt.CompoundTag()));
        assertEquals(PrisonerState.IMPRISONED, loaded.getState(b));
        assertEquals(java.util.Set.of(b), loaded.getPrisonersInCell(cell), "indexes rebuilt on load");
        assertEquals(30, loaded.getRansomRecord(b).getRemainingDebt());
        // A release with 0 protection goes straight to FREE.
        assertTrue(loaded.release(b, 10, 0));
        assertEquals(PrisonerState.FREE, loaded.getState(b));
    }
}
