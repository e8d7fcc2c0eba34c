/*
 * Checks rendering-side logic on the client through the GameTest harness. It covers the vertices
 * drawn for another player before and after restraints, and the animation of a tied player who
 * leaves and rejoins. It also covers the ids AnimationIdBuilder derives from pose, bind mode,
 * position and flags, and the host whitelist for clothes textures. The animation tests register
 * their own keyframe animations so there is something to play. The whitelist test restores the
 * config value it changes.
 */
package com.renmevio.remake.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.client.animation.BondageAnimationManager;
import com.renmevio.remake.client.animation.util.AnimationIdBuilder;
import com.renmevio.remake.client.texture.DynamicTextureManager;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.PoseType;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** J84 and J86: restraints drawn by the client's frame, animation ids, texture host whitelist. */
class RenderingLogicTest extends GameTest {

    @Test
    void aTiedAndGaggedPlayerIsDrawnWithHisRestraintsOnOthersClients() { // J84: BondageItemRenderLayer on the player renderer
        // Bob is a second player, so Dev's client holds a copy of him to draw.
        ServerPlayer bob = newPlayer("Bob", false);
        bob.m_6021_(game().player.m_20185_() + 2, 64, game().player.m_20189_());
        game().tick(1);
        Entity seen = game().minecraft.f_91073_.m_6815_(bob.m_19879_());
        assertNotNull(seen, "Dev's client has a copy of him");
        // Vertices drawn for Bob's copy while untied, the baseline for the count after tying.
        int untied = game().minecraft.f_91060_.drawnForHost(seen);
        run(game().player, "/renmevio tie " + bob.m_7755_().getString());
        run(game().player, "/renmevio gag " + bob.m_7755_().getString());
        game().tick(1);
        // the rope over body, arms and legs, the gag over head and hat: 7 more cubes of 24 vertices
        assertEquals(untied + 7 * 24, game().minecraft.f_91060_.drawnForHost(seen));
        // Removes Bob so he does not stay in the world for other tests.
        game().logout(bob);
    }

    @Test
    void aTiedPlayerWhoLeavesAndRejoinsIsAnimatedAgainOnOthersClients() {
        // Registers the id a tied standing player uses, as the id test below shows, so the client
        // has an animation to play for Bob.
        PlayerAnimationRegistry.register(new ResourceLocation("renmevio", "tied_up_basic_idle"), new KeyframeAnimation("tied_up_basic_idle", 20, true));
        ServerPlayer bob = newPlayer("Bob", false);
        String name = bob.m_7755_().getString();
        bob.m_6021_(game().player.m_20185_() + 2, 64, game().player.m_20189_());
        run(game().player, "/renmevio tie " + name);
        game().tick(1);
        game().logout(bob);
        bob = game().login(name, 0); // he rejoins, still tied: same name, same UUID
        bob.m_6021_(game().player.m_20185_() + 2, 64, game().player.m_20189_());
        game().tick(1);
        // The client's copy of the rejoined Bob must be animating again, from the tied state he
        // kept through logout.
        assertTrue(BondageAnimationManager.isAnimating((LivingEntity) game().minecraft.f_91073_.m_6815_(bob.m_19879_())));
        game().logout(bob);
    }

    @Test
    void animationIdsFollowPoseModePositionAndMotion() {
        // With a null position the id starts with the pose's prefix, such as tied_up_basic or
        // tied_up_dog; a position such as kneel or sit starts the id instead, as the WRAP cases
        // show.
        assertEquals("tied_up_basic_idle", AnimationIdBuilder.build(PoseType.STANDARD, BindMode.FULL, null, false, true));
        assertEquals("tied_up_basic_arms_sneak_idle", AnimationIdBuilder.build(PoseType.STANDARD, BindMode.ARMS, null, false, true, true));
        assertEquals("tied_up_basic_legs", AnimationIdBuilder.build(PoseType.STANDARD, BindMode.LEGS, null, true, true, true));
        assertEquals("tied_up_dog_walk", AnimationIdBuilder.build(PoseType.DOG, BindMode.FULL, null, false, true, false, true));
        assertEquals("tied_up_dog_struggle", AnimationIdBuilder.build(PoseType.DOG, BindMode.FULL, null, true, true, false, true));
        assertEquals("kneel_free_sneak_struggle", AnimationIdBuilder.build(PoseType.WRAP, BindMode.FULL, "kneel", true, false, true));
        assertEquals("sit_legs_idle", AnimationIdBuilder.build(PoseType.WRAP, BindMode.LEGS, "sit", false, true));
        // buildPositionAnimation returns a full resource location in the renmevio namespace rather
        // than a bare id.
        assertEquals("renmevio:sit_straitjacket_struggle",
            AnimationIdBuilder.buildPositionAnimation("sit", PoseType.STRAITJACKET, BindMode.FULL, true).toString());
    }

    @Test
    void clothesTexturesDownloadOnlyFromWhitelistedHosts() throws Exception {
        // Called first so the harness is running before the client config is read.
        game();
        List<? extends String> before = ModConfig.CLIENT.textureHostWhitelist.get();
        // Port 0 takes a free local port; this socket stands as the texture host and shows whether
        // a connection was made.
        try (ServerSocket server = new ServerSocket(0)) {
            // The 3 s timeout bounds accept, so the refused case ends in a SocketTimeoutException
            // instead of blocking.
            server.setSoTimeout(3000);
            String url = "https://localhost:" + server.getLocalPort() + "/skin";
            ModConfig.CLIENT.textureHostWhitelist.set(List.of("example.com"));
            DynamicTextureManager.getInstance().getTextureLocation(url + "1.png", false);
            // No connection within 3 s means no download was attempted for a host off the list.
            assertThrows(SocketTimeoutException.class, server::accept, "no connection to a host off the list");
            // Mixed-case LocalHost must still admit localhost, so the test requires the host match
            // to ignore case.
            ModConfig.CLIENT.textureHostWhitelist.set(List.of("LocalHost"));
            DynamicTextureManager.getInstance().getTextureLocation(url + "2.png", false);
            // Accepting a connection shows the request was made; the download result itself is not
            // checked.
            server.accept().close();
        } finally {
            // Puts the earlier whitelist back even when an assertion fails, since the config is
            // shared with the other tests.
            ModConfig.CLIENT.textureHostWhitelist.set(before);
        }
    }
}
