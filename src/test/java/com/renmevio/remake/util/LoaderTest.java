/*
 * Feeds the skin reload listener from an in-memory pack, then checks the loaded variants and the
 * names summoned damsels get. The job test checks tier slicing and item-task consumption against
 * the shipped job list. The skin test restores the classpath skins in a finally block so later
 * tests see the built-in set again.
 */
package com.renmevio.remake.util;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.entities.DamselVariant;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.skins.DamselSkinManager;
import com.renmevio.remake.entities.skins.Gender;
import com.renmevio.remake.entities.skins.KidnapperSkinManager;
import com.renmevio.remake.entities.skins.SkinReloadListener;
import com.renmevio.remake.util.tasks.ItemTask;
import com.renmevio.remake.util.tasks.JobLoader;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The data loaders: skins (J95) and the name pool (J96), job and sale tables (J97). Section x = 6000, z = 900. */
class LoaderTest extends GameTest {

    /** A data pack held in memory listing the given skins/... files. */
    private static ResourceManager skins(Map<String, String> files) {
        // Knows only the renmevio namespace and answers every single-file lookup with empty; only
        // listing returns anything.
        return new ResourceManager() {
            public Set<String> m_7187_() { return Set.of("renmevio"); }
            public Optional<Resource> m_213713_(ResourceLocation l) { return Optional.empty(); }
            // Lists the entries whose name lies under path and passes the filter, in the map's
            // iteration order. Each resource reopens its text as UTF-8 bytes on every read.
            public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
                files.forEach((name, text) -> {
                    ResourceLocation l = ResourceLocation.fromNamespaceAndPath("renmevio", name);
                    // With path "skins", "skins/damsel/zed.json" matches; whether notes.txt is
                    // kept is left to the listener's filter.
                    if (name.startsWith(path + "/") && filter.test(l))
                        found.put(l, new Resource("test", () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
                });
                return found;
            }
        };
    }

    @Test
    void skinDataReplacesTheBuiltInSkinsOfItsTypeAndNamesDamselsOrDrawsFromTheNamePool() throws java.io.IOException {
        game();
        int kidnapperSkins = KidnapperSkinManager.CORE.getVariantCount();
        try {
            // One valid skin, one without an id and one non-JSON file; only zed may load, so the
            // damsel count must be 1.
            ClasspathResourceManager.runReloadListener(new SkinReloadListener(), skins(Map.of(
                    "skins/damsel/zed.json", "{\"id\":\"zed\",\"hasSlimArms\":true,\"defaultName\":\"Zed\",\"gender\":\"male\"}",
                    "skins/damsel/broken.json", "{\"hasSlimArms\":true}",
                    "skins/damsel/notes.txt", "not a skin")));
            assertEquals(1, DamselSkinManager.CORE.getVariantCount(), "built-in damsel skins dropped, broken file skipped");
            DamselVariant zed = DamselSkinManager.CORE.getVariant("zed");
            assertTrue(zed.hasSlimArms());
            assertEquals(Gender.MALE, zed.gender());
            // The texture is built from the id alone: textures/entity/damsel/zed.png.
            assertEquals("renmevio:textures/entity/damsel/zed.png", zed.texture().toString());
            assertEquals(kidnapperSkins, KidnapperSkinManager.CORE.getVariantCount(), "other types keep theirs");

            // Her name comes from zed's defaultName.
            assertEquals("Zed", summonedDamselName(900.5));
            // J96: a generic (dam_mob_) skin takes a name from the name pool, the shipped names file
            ClasspathResourceManager.runReloadListener(new SkinReloadListener(),
                    skins(Map.of("skins/damsel/dam_mob_9.json", "{\"id\":\"dam_mob_9\",\"defaultName\":\"Generic\"}")));
            // A dam_mob_ skin ignores its defaultName "Generic"; the name must be one of the lines
            // in the shipped female names file.
            String pooled = summonedDamselName(910.5);
            try (java.io.InputStream names = LoaderTest.class.getResourceAsStream("/assets/renmevio/names/female_names.txt")) {
                assertTrue(new String(names.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).lines()
                        .anyMatch(pooled::equals), pooled);
            }
        } finally {
            ClasspathResourceManager.runReloadListener(new SkinReloadListener(), new ClasspathResourceManager());
        }
        // After the restore there is more than one damsel skin again.
        assertTrue(DamselSkinManager.CORE.getVariantCount() > 1);
    }

    @Test
    void tiersSplitTheJobList() {
        game();
        // Splits the job list into thirds, e.g. 30 jobs give third = 10. Tier 2 must pick from
        // indices 20 to 29, and tier 7, past the last tier, from 0 to 9. Jobs beyond 3 × third
        // fall in neither slice.
        int third = JobLoader.getAllJobs().size() / 3;
        var hard = JobLoader.getAllJobs().subList(2 * third, 3 * third);
        var easy = JobLoader.getAllJobs().subList(0, third);
        for (int i = 0; i < 50; i++) {
            assertTrue(hard.contains(JobLoader.getRandomJob(2)));
            assertTrue(easy.contains(JobLoader.getRandomJob(7)), "past the last tier: easy");
        }
        ItemTask cobble = new ItemTask("minecraft:cobblestone", 16);
        ItemStack fifteen = new ItemStack(Items.f_42594_, 15), twenty = new ItemStack(Items.f_42594_, 20);
        // 15 is one short of 16: nothing is consumed and false is returned. 20 covers it, leaving
        // 4.
        assertFalse(cobble.consumeFrom(fifteen));
        assertEquals(15, fifteen.m_41613_());
        assertTrue(cobble.consumeFrom(twenty));
        assertEquals(4, twenty.m_41613_());
    }

    private static String summonedDamselName(double z) {
        ServerPlayer op = newPlayer("SkinOp", true);
        op.m_6021_(6000.5, 64, z);
        run(op, "/summon renmevio:damsel 6002.5 64 " + z);
        // Same search box as ownedDamsel's, 2 blocks east of the op on the given z.
        return ((EntityDamsel) game().level.m_6249_(null, new AABB(6002, 63, z - 1, 6003, 66, z + 1),
                e -> e instanceof EntityDamsel).get(0)).getDamselName();
    }
}
