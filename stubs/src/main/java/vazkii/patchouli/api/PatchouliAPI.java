// Stand-in for Patchouli (vazkii.patchouli.api.PatchouliAPI): only what the mod uses, plus plain host hooks. The host marks
// Patchouli present with ModList.get().markLoaded("patchouli") and PatchouliAPI.registerGuideBookItem(). Its guide book
// item opens the book its tag names; opening reads the book's book.json and shows its landing page.
package vazkii.patchouli.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkRegistry;

public final class PatchouliAPI {
    public static final String MOD_ID = "patchouli";
    public static final ResourceLocation GUIDE_BOOK_ID = new ResourceLocation(MOD_ID, "guide_book");
    private static final IPatchouliAPI INSTANCE = new Impl();

    private PatchouliAPI() {}

    public static IPatchouliAPI get() { return INSTANCE; }

    /** Host: register Patchouli's generic book item ("patchouli:guide_book") if it is not there yet. */
    public static Item registerGuideBookItem() {
        if (BuiltInRegistries.ITEM.m_7804_(GUIDE_BOOK_ID)) return BuiltInRegistries.ITEM.m_7745_(GUIDE_BOOK_ID);
        return Registry.register(BuiltInRegistries.ITEM, GUIDE_BOOK_ID, new Item(new Item.Properties().m_41487_(1)) {
            /** use: opens the book named by the stack's "patchouli:book" tag on its holder's client. */
            @Override
            public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
                ItemStack stack = player.m_21120_(hand);
                CompoundTag tag = stack.m_41783_();
                if (tag == null || !tag.m_128441_("patchouli:book")) return InteractionResultHolder.m_19098_(stack);
                ResourceLocation book = new ResourceLocation(tag.m_128461_("patchouli:book"));
                if (player == NetworkRegistry.getLocalClientPlayer()) get().openBookGUI(book);
                return InteractionResultHolder.m_19092_(stack, level.m_5776_());
            }
        });
    }

    /** The landing page of an open book: its name (title) and landing text, both read from its book.json. */
    private static final class GuiBookLanding extends Screen {
        private final Component landingText;

        GuiBookLanding(Component name, Component landingText) {
            super(name);
            this.landingText = landingText;
        }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            graphics.m_280430_(f_96547_, f_96539_, 20, 20, 0);
            graphics.m_280554_(f_96547_, landingText, 20, 40, 116, 0);
        }
    }

    public interface IPatchouliAPI {
        /** Client: open a book's GUI (its landing page, as a screen). */
        void openBookGUI(ResourceLocation book);
    }

    private static final class Impl implements IPatchouliAPI {
        /** As Patchouli: a book is defined by data/<ns>/patchouli_books/<path>/book.json; without it, none opens. */
        @Override
        public synchronized void openBookGUI(ResourceLocation book) {
            String path = "data/" + book.m_135827_() + "/patchouli_books/" + book.m_135815_() + "/book.json";
            InputStream in = PatchouliAPI.class.getClassLoader().getResourceAsStream(path);
            if (in == null) return;
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                Minecraft.m_91087_().m_91152_(new GuiBookLanding(Component.m_237115_(json.get("name").getAsString()),
                    Component.m_237115_(json.get("landing_text").getAsString())));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
