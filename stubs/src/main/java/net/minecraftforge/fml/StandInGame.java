// Stand-in for the game itself (Minecraft 1.20.1 with Forge 47, single player): one server with an overworld, the
// client in the same JVM, and a mod loaded as Forge loads it. The console host and the tests drive the mod through it.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;

public final class StandInGame {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final Minecraft minecraft;
    public ServerPlayer player;
    private final Map<String, ServerPlayer> players = new HashMap<>();

    private StandInGame(String modId, String playerName) {
        StandInModLoader.load(modId, true);
        minecraft = Minecraft.m_91087_();
        StandInModLoader.postToModBus(new RegisterKeyMappingsEvent(minecraft.f_91066_));
        StandInModLoader.fireClientSetup();
        StandInModLoader.postToModBus(new EntityRenderersEvent.RegisterLayerDefinitions());
        StandInModLoader.postToModBus(new EntityRenderersEvent.RegisterRenderers());
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        dispatcher.createRenderers();
        StandInModLoader.postToModBus(new EntityRenderersEvent.AddLayers(dispatcher.renderers(), dispatcher.playerRenderers(), dispatcher.getModelSet()));
        StandInModLoader.postToModBus(new ModelEvent.ModifyBakingResult(new HashMap<>()));

        server = new MinecraftServer();
        level = server.m_129783_();
        minecraft.setSingleplayerServer(server);
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        for (PreparableReloadListener listener : reload.getListeners()) ClasspathResourceManager.runReloadListener(listener);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));

        player = login(playerName, 4);
    }

    /** Starts the game with the given mod loaded and an op player; mods named in present are marked installed first. */
    public static StandInGame start(String modId, String playerName, String... present) {
        for (String other : present) ModList.get().markLoaded(other);
        if (forge.net.mca.entity.VillagerEntityMCA.registerIfPresent()) forge.net.mca.client.render.VillagerEntityMCARenderer.registerIfPresent();
        if (ModList.get().isLoaded(vazkii.patchouli.api.PatchouliAPI.MOD_ID)) vazkii.patchouli.api.PatchouliAPI.registerGuideBookItem();
        return new StandInGame(modId, playerName);
    }

    /** Logs a player in at the spawn point with the given permission level (4 = op). */
    public ServerPlayer login(String name, int permissionLevel) {
        ServerPlayer p = new ServerPlayer(server, level, name);
        p.setPermissionLevel(permissionLevel);
        server.m_6846_().setOpLevel(p.m_20148_(), permissionLevel);
        p.m_6034_(0.5, 64, 0.5 + 2 * players.size());
        if (players.isEmpty()) joinClient(p);
        players.put(name.toLowerCase(), p);
        server.m_6846_().addPlayer(p);
        return p;
    }

    /** The first player is the one this client plays: its packets reach the client, its LocalPlayer has its id. */
    private void joinClient(ServerPlayer p) {
        net.minecraftforge.network.NetworkRegistry.setLocalClientPlayer(p);
        p.f_8906_.setPacketListener(new net.minecraft.client.multiplayer.ClientPacketListener(minecraft)::receive);
        ClientLevel clientLevel = new ClientLevel();
        clientLevel.setMirror(level);
        minecraft.setLevel(clientLevel);
        minecraft.setPlayer(new LocalPlayer(clientLevel, p.m_20148_(), p.m_7755_().getString()));
        minecraft.f_91074_.m_20234_(p.m_19879_());
        minecraft.f_91074_.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
        clientLevel.m_7967_(minecraft.f_91074_);
    }

    public ServerPlayer player(String name) {
        return players.get(name.toLowerCase());
    }

    /** The death screen's respawn button: the server replaces a dead player with a new one (PlayerList.respawn). */
    public ServerPlayer respawn(ServerPlayer p) {
        if (p.m_21223_() > 0.0F) return p;
        ServerPlayer fresh = server.m_6846_().m_11236_(p, false);
        players.put(fresh.m_7755_().getString().toLowerCase(), fresh);
        if (p == player) {
            player = fresh;
            net.minecraftforge.network.NetworkRegistry.setLocalClientPlayer(fresh);
            minecraft.f_91074_.m_20234_(fresh.m_19879_());
            minecraft.f_91074_.m_6034_(fresh.m_20185_(), fresh.m_20186_(), fresh.m_20189_());
        }
        return fresh;
    }

    /** Runs "/..." as the player. */
    public int command(ServerPlayer p, String line) {
        return server.m_129892_().performPrefixedCommand(CommandSourceStack.forPlayer(p), line);
    }

    /** Chat: the server chat event first (mods may change or cancel it), then everyone gets the line. */
    public void chat(ServerPlayer p, String text) {
        ServerChatEvent event = new ServerChatEvent(p, text, Component.m_237113_(text));
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        Component line = Component.m_237113_("<" + p.m_7755_().getString() + "> ").m_7220_(event.getMessage());
        for (ServerPlayer other : server.m_6846_().m_11314_()) other.m_213846_(line);
    }

    /** Advances the game by n ticks: server, then client. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            minecraft.tickClient();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    /** Puts a stack in the player's selected hotbar slot. */
    public void hold(ServerPlayer p, ItemStack stack) {
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
    }

    /** Right-click in the air with the held item. */
    public InteractionResult use(ServerPlayer p) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = p.m_21120_(InteractionHand.MAIN_HAND);
        return stack.m_41720_().m_7203_(level, p, InteractionHand.MAIN_HAND).m_19089_();
    }

    /** Right-click on an entity: the Forge events (at a point of it, then on it), then the held item's interaction, then the entity's own. */
    public InteractionResult useOn(ServerPlayer p, Entity target) {
        PlayerInteractEvent.EntityInteractSpecific at = new PlayerInteractEvent.EntityInteractSpecific(p, InteractionHand.MAIN_HAND, target, Vec3.f_82478_);
        if (MinecraftForge.EVENT_BUS.post(at)) return at.getCancellationResult();
        InteractionResult atResult = target.m_7111_(p, Vec3.f_82478_, InteractionHand.MAIN_HAND);
        if (atResult.m_19077_()) return atResult;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResult result = target.m_6096_(p, InteractionHand.MAIN_HAND);
        if (result.m_19077_()) return result;
        ItemStack stack = p.m_21120_(InteractionHand.MAIN_HAND);
        if (target instanceof LivingEntity living && !stack.m_41619_()) {
            return stack.m_41720_().m_6880_(stack, p, living, InteractionHand.MAIN_HAND);
        }
        return InteractionResult.PASS;
    }

    /** Right-click on the top face of a block: the Forge event, the block's use, then the held item's useOn. */
    public InteractionResult useOnBlock(ServerPlayer p, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        BlockState state = level.m_8055_(pos);
        if (!p.m_6144_()) {
            InteractionResult result = state.m_60664_(level, p, InteractionHand.MAIN_HAND, hit);
            if (result.m_19077_()) return result;
        }
        ItemStack stack = p.m_21120_(InteractionHand.MAIN_HAND);
        if (stack.m_41619_()) return InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
    }

    /** Left-click on an entity. */
    public void attack(ServerPlayer p, Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(p, target))) return;
        // as Player.attack: base damage 1 plus the held item's main-hand attack damage, then the item's hurtEnemy
        ItemStack stack = p.m_21205_();
        float damage = 1.0F;
        for (net.minecraft.world.entity.ai.attributes.AttributeModifier m : stack.m_41720_()
                .m_7167_(net.minecraft.world.entity.EquipmentSlot.MAINHAND).get(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_)) {
            damage += (float) m.m_22218_();
        }
        if (target.m_6469_(p.m_269291_().m_269075_(p), damage) && target instanceof LivingEntity living && !stack.m_41619_()) {
            stack.m_41640_(living, p);
        }
    }

    /** Presses one of the key mappings (by name or its last part) and lets one tick pass. */
    public boolean key(String name) {
        boolean found = KeyMapping.press(name);
        tick(1);
        KeyMapping.release(name);
        return found;
    }

    /** The open screen's title, drawn text and widgets, or null when none is open. */
    public List<String> screen() {
        Screen screen = minecraft.f_91080_;
        if (screen == null) return null;
        List<String> lines = new ArrayList<>();
        lines.add("[screen " + screen.getClass().getSimpleName() + "] " + screen.m_96636_().getString());
        for (GuiGraphics.DrawnText t : screen.renderForHost()) lines.add("  " + t.text());
        for (String w : screen.describeWidgetsForHost()) lines.add("  " + w);
        return lines;
    }

    /** The text the HUD overlays draw this frame (each vanilla overlay is drawn, and Forge posts after each). */
    public List<String> hud() {
        GuiGraphics g = new GuiGraphics();
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(minecraft.m_91268_(), g, 0f, overlay.type()));
        }
        List<String> lines = new ArrayList<>();
        for (GuiGraphics.DrawnText t : g.getDrawnTextInReadingOrder()) lines.add(t.text());
        return lines;
    }

    /** Clicks a widget of the open screen by its label. */
    public boolean click(String label) {
        if (minecraft.f_91080_ == null) return false;
        // replies to what the click sends reach the client after the click handler returns, as on a real connection
        net.minecraftforge.network.NetworkEvent.holdClientWork();
        try {
            return minecraft.f_91080_.clickForHost(label);
        } finally {
            net.minecraftforge.network.NetworkEvent.releaseClientWork();
        }
    }

    /** The entities within radius of the player, nearest first. */
    public List<Entity> near(ServerPlayer p, double radius) {
        List<Entity> found = new ArrayList<>(level.m_6249_(p, new AABB(p.m_20183_()).m_82400_(radius), e -> true));
        found.sort((a, b) -> Double.compare(a.m_20280_(p), b.m_20280_(p)));
        return found;
    }
}
