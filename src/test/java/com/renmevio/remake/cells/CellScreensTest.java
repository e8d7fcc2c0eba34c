package com.renmevio.remake.cells;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.cell.PacketOpenCellManager;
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

    @Test
    void cellManagerReleasesTheSelectedPrisoner() {
        ServerPlayer owner = game().player, prisoner = newPlayer("Inmate", false);
        CellDataV2 cell = newCell(owner, 4300, "Dungeon");
        CellRegistryV2 registry = CellRegistryV2.get(game().level);
        assertTrue(registry.assignPrisoner(cell.getId(), prisoner.m_20148_()));

        // Nothing in the mod sends this packet (no command or key opens the manager): sent here as its sender would.
        String name = prisoner.m_7755_().getString();
        ModNetwork.sendToPlayer(new PacketOpenCellManager(List.of(new PacketOpenCellManager.CellSyncData(cell.getId(),
            cell.getName(), cell.getCorePos(), 1, 4, List.of(new PacketOpenCellManager.PrisonerInfo(prisoner.m_20148_(), name)))), false), owner);
        game().tick(1);
        assertTrue(String.join("\n", game().screen()).contains("Dungeon"));
        clickText(name);
        assertTrue(game().click("Release"));
        game().tick(1);
        assertFalse(cell.hasPrisoner(prisoner.m_20148_()));
        assertNull(registry.findCellByPrisoner(prisoner.m_20148_()));
    }

    @Test
    void cellSelectorAssignsAnOwnedCellToTheCollar() {
        ServerPlayer owner = game().player, pet = newPlayer("Collared", false);
        CellDataV2 cell = newCell(owner, 4320, "Kennel");
        ItemStack collar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
        ((ItemCollar) collar.m_41720_()).addOwner(collar, owner);
        PlayerBindState.getInstance(pet).putCollarOn(collar);
        pet.m_6021_(owner.m_20185_() + 1, owner.m_20186_(), owner.m_20189_());

        ModNetwork.sendToServer(new PacketRequestCellList(pet.m_20148_())); // as the command wand screen asks
        game().tick(2);
        assertTrue(String.join("\n", game().screen()).contains("Kennel"));
        clickText("Kennel");
        assertTrue(game().click("Confirm"));
        game().tick(1);
        ItemStack worn = PlayerBindState.getInstance(pet).getCurrentCollar();
        assertEquals(cell.getId(), ((ItemCollar) worn.m_41720_()).getCellId(worn));
    }
}
