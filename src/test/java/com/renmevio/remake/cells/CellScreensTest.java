/*
 * Drives the client's cell screens through a host that records what each screen draws: text with
 * its position and filled rectangles. clickText, scrollTo and assertRowOverPanel read those
 * records to click a named row, bring it into view and check draw order. One test uses the cell
 * manager first as a plain owner and then as an operator. The other opens the collar's cell
 * selector by sending the cell list request. newCell builds each cell with CellCoreTest's helpers
 * at its own x, so rooms don't overlap.
 */
package com.renmevio.remake.cells;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.cell.PacketRequestCellList;
import com.renmevio.remake.state.PlayerBindState;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The client player's cell screens (J101 cell manager, J102 cell selector for a collar); rooms at x = 4300.. */
class CellScreensTest extends GameTest {

    /** Left-clicks the open screen where the given text was drawn. */
    private static void clickText(String text) {
        Screen screen = game().minecraft.f_91080_;
        // Clicks one pixel inside the drawn text's origin; orElseThrow fails the test if the text
        // is not on screen.
        GuiGraphics.DrawnText t = screen.renderForHost().stream().filter(d -> d.text().contains(text)).findFirst().orElseThrow();
        screen.m_6375_(t.x() + 1, t.y() + 1, 0);
    }

    private static CellDataV2 newCell(ServerPlayer owner, int x0, String name) {
        BlockPos core = CellCoreTest.room(x0, 100, 3, 3);
        CellCoreTest.placeCore(owner, core);
        CellDataV2 cell = CellCoreTest.cellAt(core);
        cell.setName(name);
        return cell;
    }

    /** Scrolls the open screen's list until the text is drawn in its upper part (the list shows a few cells at a time). */
    private static void scrollTo(String text) {
        Screen screen = game().minecraft.f_91080_;
        screen.m_6050_(0, 0, 1000); // from the top: the cells come in no set order
        // Then scrolls by 0.5 per step, for at most 200 steps; if the text never shows, it returns
        // anyway and the later click fails.
        for (int i = 0; i < 200; i++) {
            List<GuiGraphics.DrawnText> drawn = screen.renderForHost();
            // The y of the "Cells: " header marks the list's top, and a match counts only between
            // it and 150 pixels below.
            int top = drawn.stream().filter(d -> d.text().startsWith("Cells: ")).findFirst().orElseThrow().y();
            if (drawn.stream().anyMatch(d -> d.text().contains(text) && d.y() > top && d.y() < top + 150)) return;
            screen.m_6050_(0, 0, -0.5);
        }
    }

    /** The list's row that draws the text comes after the panel's last fill, not under it (J101, J102). */
    private static void assertRowOverPanel(String text) {
        GuiGraphics drawn = game().minecraft.f_91080_.drawForHost();
        int y = drawn.getDrawnTextInReadingOrder().stream().filter(d -> d.text().contains(text)).findFirst().orElseThrow().y();
        List<GuiGraphics.Filled> fills = drawn.getFilledForHost();
        int panel = -1, row = -1;
        // panel ends as the index of the last fill of color 0xFF2D2D2D and at least 200 high. row
        // ends as the first fill under 100 high whose band holds the text's y.
        for (int i = 0; i < fills.size(); i++) {
            GuiGraphics.Filled f = fills.get(i);
            if (f.color() == 0xFF2D2D2D && f.height() >= 200) panel = i;
            else if (row < 0 && f.y() <= y && y < f.y() + f.height() && f.height() < 100) row = i;
        }
        // If no row fill is found, row stays -1 and the check fails.
        assertTrue(panel < row, "panel filled over the rows: " + fills);
    }

    @Test
    void cellManagerOpensForItsOwnerAndAnOpReleasesAPrisonerAndDeletesACell() {
        ServerPlayer owner = game().player, prisoner = newPlayer("Inmate", false), other = newPlayer("Jailer", false);
        CellDataV2 cell = newCell(owner, 4300, "Dungeon"), attic = newCell(owner, 4340, "Attic");
        newCell(other, 4360, "Cellar");
        CellRegistryV2 registry = CellRegistryV2.get(game().level);
        assertTrue(registry.assignPrisoner(cell.getId(), prisoner.m_20148_()));

        // Both the player's level and the server's op level are set to 0, so the screen sees a
        // plain owner; the finally block sets 4 back even on failure.
        owner.setPermissionLevel(0); // as a plain cell owner: own cells only
        game().server.m_6846_().setOpLevel(owner.m_20148_(), 0);
        try {
            run(owner, "/renmevio cellmanager");
            game().tick(1);
            String screen = String.valueOf(game().screen());
            // The header count must equal the owner's own cells in the registry, so the other
            // player's Cellar is not counted.
            assertTrue(screen.contains("Cells: " + registry.getCellsByOwner(owner.m_20148_()).size() + ","), screen);
            String name = prisoner.m_7755_().getString();
            scrollTo(name);
            assertRowOverPanel(name);
            clickText(name);
            assertTrue(game().click("Release"));
            game().tick(1);
            assertFalse(cell.hasPrisoner(prisoner.m_20148_()));
            assertNull(registry.findCellByPrisoner(prisoner.m_20148_()));

            scrollTo("@ " + attic.getCorePos().m_123344_()); // no spawn point: shown at its core
            clickText("Attic");
            assertTrue(game().click("Delete"));
            game().tick(1);
            assertNull(registry.getCell(attic.getId()));
            assertTrue(game().level.m_8055_(attic.getCorePos()).m_60795_(), "the core block is destroyed");

            scrollTo("Dungeon");
            clickText("Dungeon");
            assertTrue(game().click("Rename"));
            // Clicking the name field and typing appends " Keep" to the current name, giving
            // "Dungeon Keep".
            game().click("Cell name");
            game().type(" Keep");
            assertTrue(game().click("Save"), "the Save button commits the rename");
            game().tick(1);
            assertEquals("Dungeon Keep", cell.getName());
        } finally {
            owner.setPermissionLevel(4);
            game().server.m_6846_().setOpLevel(owner.m_20148_(), 4);
            // Closes the manager so it opens afresh in operator mode below.
            game().minecraft.m_91152_(null);
        }
        run(owner, "/renmevio cellmanager");
        game().tick(1);
        // Back at level 4, the header counts every cell in the registry and marks operator mode.
        assertTrue(String.valueOf(game().screen()).contains("Cells: " + registry.getCellCount() + " (Operator mode)"));
        game().minecraft.m_91152_(null);
    }

    @Test
    void cellSelectorAssignsAnOwnedCellToTheCollar() {
        ServerPlayer owner = game().player, pet = newPlayer("Collared", false);
        CellDataV2 cell = newCell(owner, 4320, "Kennel");
        ItemStack collar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
        ((ItemCollar) collar.m_41720_()).addOwner(collar, owner);
        // The collar lists the owner, whose own cells are then offered for it.
        PlayerBindState.getInstance(pet).putCollarOn(collar);
        // Puts the pet one block from the owner.
        pet.m_6021_(owner.m_20185_() + 1, owner.m_20186_(), owner.m_20189_());

        ModNetwork.sendToServer(new PacketRequestCellList(pet.m_20148_())); // as the command wand screen asks
        game().tick(2);
        assertTrue(String.join("\n", game().screen()).contains("Kennel"));
        assertRowOverPanel("Kennel");
        clickText("Kennel");
        assertTrue(game().click("Confirm"));
        game().tick(1);
        ItemStack worn = PlayerBindState.getInstance(pet).getCurrentCollar();
        // The chosen cell is read back from the collar the pet is wearing.
        assertEquals(cell.getId(), ((ItemCollar) worn.m_41720_()).getCellId(worn));
    }
}
