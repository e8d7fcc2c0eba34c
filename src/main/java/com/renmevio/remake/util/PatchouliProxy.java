package com.renmevio.remake.util;

import net.minecraft.resources.ResourceLocation;

import vazkii.patchouli.api.PatchouliAPI;

/**
 * Proxy class to abstract Patchouli API calls.
 *
 * Isolates all Patchouli-specific code to this one file.
 */
public class PatchouliProxy {

    /**
     * Opens a Patchouli book.
     *
     * @param bookId The ResourceLocation ID of the book to open
     */
    public static void openBook(ResourceLocation bookId) {
        // The Patchouli import lives only in this class, so other classes can call openBook
        // without referencing Patchouli types.
        PatchouliAPI.get().openBookGUI(bookId);
    }
}
