// Stand-in for Patchouli (vazkii.patchouli.api.PatchouliAPI): only what the mod uses, plus plain host hooks. The host marks
// Patchouli present with ModList.get().markLoaded("patchouli") and PatchouliAPI.registerGuideBookItem().
package vazkii.patchouli.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class PatchouliAPI {
    public static final String MOD_ID = "patchouli";
    public static final ResourceLocation GUIDE_BOOK_ID = new ResourceLocation(MOD_ID, "guide_book");
    private static final IPatchouliAPI INSTANCE = new Impl();

    private PatchouliAPI() {}

    public static IPatchouliAPI get() { return INSTANCE; }

    /** Host: register Patchouli's generic book item ("patchouli:guide_book") if it is not there yet. */
    public static Item registerGuideBookItem() {
        if (BuiltInRegistries.ITEM.m_7804_(GUIDE_BOOK_ID)) return BuiltInRegistries.ITEM.m_7745_(GUIDE_BOOK_ID);
        return Registry.register(BuiltInRegistries.ITEM, GUIDE_BOOK_ID, new Item(new Item.Properties().m_41487_(1)));
    }

    public interface IPatchouliAPI {
        /** Client: open a book's GUI (recorded; the host can print it). */
        void openBookGUI(ResourceLocation book);

        /** A book stack for a book id: the guide book item carrying the id in its tag. */
        ItemStack getBookStack(ResourceLocation book);

        /** Host: the books opened so far, oldest first. */
        List<ResourceLocation> openedBooks();
    }

    private static final class Impl implements IPatchouliAPI {
        private final List<ResourceLocation> opened = new ArrayList<>();

        @Override
        public synchronized void openBookGUI(ResourceLocation book) { opened.add(book); }

        @Override
        public ItemStack getBookStack(ResourceLocation book) {
            ItemStack stack = new ItemStack(registerGuideBookItem());
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("patchouli:book", book.toString());
            stack.m_41751_(tag);
            return stack;
        }

        @Override
        public synchronized List<ResourceLocation> openedBooks() { return Collections.unmodifiableList(new ArrayList<>(opened)); }
    }
}
