// Stand-in for the game itself (Minecraft 1.20.1 with Forge 47, single player): one server with an overworld, the
// client in the same JVM, and a mod loaded as Forge loads it. The console host and the tests drive the mod through it.
package net.minecraftforge.fml;

import com.mojang.blaze3d.platform.InputConstants;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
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
    /** The client's rightClickDelay, and the block being mined with its progress (MultiPlayerGameMode's). */
    private int rightClickDelay;
    private BlockPos mining;
    private float miningProgress;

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
            minecraft.f_91073_.removeEntityFromLevel(minecraft.f_91074_); // the client's player comes back under the new id
            minecraft.f_91074_.m_20234_(fresh.m_19879_());
            minecraft.f_91074_.m_6034_(fresh.m_20185_(), fresh.m_20186_(), fresh.m_20189_());
            minecraft.f_91073_.m_7967_(minecraft.f_91074_);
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
            if (minecraft.f_91074_ != null) minecraft.f_91074_.tickInput();
            if (minecraft.f_91080_ == null) handleKeybinds();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    /** Puts a stack in the player's selected hotbar slot. */
    public void hold(ServerPlayer p, ItemStack stack) {
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
    }

    /** Right-click in the air with the held item: the client's half (its player, level and copy of the stack), then the server's. */
    public InteractionResult use(ServerPlayer p) {
        LocalPlayer local = client(p);
        if (local != null) use(local);
        return use((Player) p);
    }

    private InteractionResult use(Player p) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = p.m_21120_(InteractionHand.MAIN_HAND);
        return stack.m_41720_().m_7203_(p.m_9236_(), p, InteractionHand.MAIN_HAND).m_19089_();
    }

    /** Right-click on an entity: the client's half (on the client's view of it), then the server's. */
    public InteractionResult useOn(ServerPlayer p, Entity target) {
        LocalPlayer local = client(p);
        Entity seen = local == null ? null : minecraft.f_91073_.m_6815_(target.m_19879_());
        if (seen != null) useOn(local, seen);
        return useOn((Player) p, target);
    }

    /**
     * One side's right-click on an entity (the client's on its copy of it): the Forge events (at a point of it, then on
     * it), then the entity's own interaction, then the held item's.
     */
    private InteractionResult useOn(Player p, Entity target) {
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

    /** Right-click on the top face of a block: the client's half, then the server's. */
    public InteractionResult useOnBlock(ServerPlayer p, BlockPos pos) {
        LocalPlayer local = client(p);
        if (local != null) useOnBlock(local, pos);
        return useOnBlock((Player) p, pos);
    }

    /** One side's right-click on the top face of a block: the Forge event, the block's use, then the held item's useOn. */
    private InteractionResult useOnBlock(Player p, BlockPos pos) {
        Level level = p.m_9236_();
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

    /** The client's player if p is the one this client plays, after the server has sent it p's slot changes. */
    private LocalPlayer client(ServerPlayer p) {
        LocalPlayer local = minecraft.f_91074_;
        if (local == null || !local.m_20148_().equals(p.m_20148_())) return null;
        p.f_36095_.m_38946_();
        return local;
    }

    /** A hotbar key: the client's player selects the slot, and its packet makes the server's select it. */
    public void slot(ServerPlayer p, int slot) {
        LocalPlayer local = client(p);
        if (local != null) local.m_150109_().setSelected(slot);
        p.m_150109_().setSelected(slot);
    }

    /** The shift key: the client's player sneaks, and its packet makes the server's sneak. */
    public void sneak(ServerPlayer p, boolean down) {
        LocalPlayer local = client(p);
        if (local != null) local.m_20260_(down);
        p.m_20260_(down);
    }

    /** The swap-hands key: the server swaps the main and off hand items (the mod has no LivingSwapItemsEvent listener). */
    public void swap(ServerPlayer p) {
        ItemStack off = p.m_21206_();
        p.m_21008_(InteractionHand.OFF_HAND, p.m_21205_());
        p.m_21008_(InteractionHand.MAIN_HAND, off);
    }

    /** A player disconnects: the server's player list removes it (Forge's PlayerLoggedOutEvent, then it is saved and leaves). */
    public void logout(ServerPlayer p) {
        server.m_6846_().removePlayer(p);
        players.remove(p.m_7755_().getString().toLowerCase());
    }

    /** Points the crosshair at an entity, else at the block at pos, else at nothing: the player turns to it and the client's hit result is it. */
    public void aim(ServerPlayer p, Entity target, BlockPos pos) {
        Vec3 at = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() / 2, 0) : pos != null ? Vec3.m_82512_(pos) : null;
        Entity seen = target == null ? null : minecraft.f_91073_.m_6815_(target.m_19879_()); // the client's view of it
        minecraft.f_91077_ = seen != null ? new EntityHitResult(seen, at) : pos != null ? new BlockHitResult(at, Direction.UP, pos, false) : null;
        if (at == null) return;
        Vec3 d = at.m_82546_(p.m_20299_(1f));
        p.m_146922_((float) Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90f);
        p.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        tick(1);
    }

    /**
     * Left-click on a block (MultiPlayerGameMode.startDestroyBlock, then the server's START_DESTROY_BLOCK): Forge's
     * LeftClickBlock on the client, then on the server; in creative, or when one hit mines it, the block is destroyed.
     */
    public void hit(ServerPlayer p, BlockPos pos) {
        LocalPlayer local = client(p);
        if (local != null) MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(local, pos, Direction.UP));
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p, pos, Direction.UP))) return;
        mining = pos;
        miningProgress = 0;
        if (p.f_8941_.m_9295_()) p.f_8941_.m_9280_(pos);
        else mine(p);
        miningProgress = 0; // the hit only tells whether one hit mines it; holding attack on it mines from 0
    }

    /**
     * One tick of mining (continueDestroyBlock): the progress grows by the player's dig speed (Forge's BreakSpeed
     * event; cancelled: none) over the hardness, 30 times slower than that without the right tool; at 1 the server
     * destroys the block (Forge's BreakEvent, drops).
     */
    private void mine(ServerPlayer p) {
        BlockState state = level.m_8055_(mining);
        if (state.m_60795_()) mining = null;
        if (mining == null) return;
        float hardness = state.m_60800_(level, mining);
        float speed = p.getDigSpeed(state, mining);
        if (speed < 0 || hardness < 0) return;
        miningProgress += hardness == 0 ? 1 : speed / hardness / (state.m_60834_() ? 100 : 30);
        if (miningProgress < 1) return;
        BlockPos pos = mining;
        mining = null;
        p.f_8941_.m_9280_(pos);
    }

    /** Mines a block: aims at it and holds attack until mining it ends (broken, or the break refused) or the ticks run out. */
    public void breakBlock(ServerPlayer p, BlockPos pos, int maxTicks) {
        aim(p, null, pos);
        mining = pos;
        hold(minecraft.f_91066_.f_92096_.m_90860_(), maxTicks, () -> mining == null);
    }

    /**
     * The game's inventory, drop, attack and use keys, as Minecraft.handleKeybinds reads them each client tick with no
     * screen open: the inventory key opens the player's inventory screen; the drop key makes the server's player drop
     * one of the held stack; a click starts an attack or a use on what the crosshair is on; held attack goes on mining,
     * held use repeats every 4 ticks, and letting go of use releases the item being used.
     */
    private void handleKeybinds() {
        ServerPlayer p = minecraft.serverPlayerForHost();
        LocalPlayer local = p == null ? null : client(p);
        if (local == null) return;
        while (minecraft.f_91066_.f_92092_.m_90859_()) minecraft.m_91152_(new net.minecraft.client.gui.screens.inventory.InventoryScreen(local));
        // the slot reaches the client at once, as the game's client takes the dropped item out itself
        while (minecraft.f_91066_.f_92094_.m_90859_()) if (!p.m_5833_() && p.m_182294_(false)) p.f_36095_.m_38946_();
        KeyMapping attack = minecraft.f_91066_.f_92096_, use = minecraft.f_91066_.f_92095_;
        HitResult hit = minecraft.f_91077_;
        // the server finds the entity by the id the client sends
        Entity target = hit instanceof EntityHitResult e ? p.m_9236_().m_6815_(e.m_82443_().m_19879_()) : null;
        if (rightClickDelay > 0) rightClickDelay--;
        if (p.m_6117_()) {
            if (!use.m_90857_()) { local.m_21253_(); p.m_21253_(); }
            while (attack.m_90859_()) {}
            while (use.m_90859_()) {}
        } else {
            while (attack.m_90859_()) {
                if (target != null) attack(p, target);
                else if (hit instanceof BlockHitResult b && !level.m_8055_(b.m_82425_()).m_60795_()) hit(p, b.m_82425_());
                else MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(local));
            }
            while (use.m_90859_()) startUseItem(p, hit, target);
        }
        if (use.m_90857_() && rightClickDelay == 0 && !p.m_6117_()) startUseItem(p, hit, target);
        if (attack.m_90857_() && mining != null && hit instanceof BlockHitResult b && b.m_82425_().equals(mining)) mine(p);
        else mining = null;
    }

    /** startUseItem: on what the crosshair is on, and when that does not take it, with the held item. */
    private void startUseItem(ServerPlayer p, HitResult hit, Entity target) {
        rightClickDelay = 4;
        InteractionResult r = target != null ? useOn(p, target)
            : hit instanceof BlockHitResult b ? useOnBlock(p, b.m_82425_()) : InteractionResult.PASS;
        if (!r.m_19077_()) use(p);
    }

    /**
     * Holds the key of a mapping for n ticks at game speed (or until done says so), then lets go. With a screen open the
     * screen gets the key (keyPressed, then keyReleased) and only the key itself is down; else the mapping is.
     */
    public boolean hold(String name, int ticks, java.util.function.BooleanSupplier done) {
        KeyMapping m = KeyMapping.byName(name);
        if (m == null) return false;
        Screen screen = minecraft.f_91080_;
        int key = m.getKey().m_84873_();
        if (screen != null) {
            screen.m_7933_(key, 0, 0);
            InputConstants.setHeld(key, true);
        } else KeyMapping.press(name);
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) {
            long until = System.currentTimeMillis() + 50;
            tick(1);
            try { Thread.sleep(Math.max(0, until - System.currentTimeMillis())); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        if (screen != null) {
            InputConstants.setHeld(key, false);
            screen.m_7920_(key, 0, 0);
        } else KeyMapping.release(name);
        return true;
    }

    /** One key pressed and let go on the open screen (GLFW key code: letters and digits are their upper-case char). */
    public boolean press(int key) {
        Screen screen = minecraft.f_91080_;
        if (screen == null) return false;
        screen.m_7933_(key, 0, 0);
        if (minecraft.f_91080_ == screen) screen.m_7920_(key, 0, 0);
        return true;
    }

    /** Typed characters to the open screen, which hands them to its focused widget (an EditBox's charTyped). */
    public boolean type(String text) {
        if (minecraft.f_91080_ == null) return false;
        minecraft.f_91080_.typeForHost(text);
        return true;
    }

    /** Presses one of the key mappings (by name or its last part) and lets one tick pass. */
    public boolean key(String name) {
        boolean found = KeyMapping.press(name);
        tick(1);
        KeyMapping.release(name);
        return found;
    }

    /** The open screen's title, drawn text, widgets and filled rectangles, or null when none is open. */
    public List<String> screen() {
        Screen screen = minecraft.f_91080_;
        if (screen == null) return null;
        List<String> lines = new ArrayList<>();
        lines.add("[screen " + screen.getClass().getSimpleName() + "] " + screen.m_96636_().getString());
        GuiGraphics drawn = screen.drawForHost();
        for (GuiGraphics.DrawnText t : drawn.getDrawnTextInReadingOrder()) lines.add("  " + t.text());
        for (String w : screen.describeWidgetsForHost()) lines.add("  " + w);
        for (GuiGraphics.Filled f : drawn.getFilledForHost()) lines.add("  " + f);
        return lines;
    }

    /** The text the HUD overlays draw in one more frame (each client tick's frame draws them too). */
    public List<String> hud() {
        List<String> lines = new ArrayList<>();
        for (GuiGraphics.DrawnText t : minecraft.drawGuiForHost().getDrawnTextInReadingOrder()) lines.add(t.text());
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

    /**
     * Quitting: the client disconnects and leaves its level (Forge's LevelEvent.Unload for it, as Minecraft.clearLevel
     * posts it), then the integrated server stops.
     */
    public void quit() {
        player.f_8906_.setPacketListener(null);
        net.minecraftforge.network.NetworkRegistry.setLocalClientPlayer(null);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.LevelEvent.Unload(minecraft.f_91073_));
        minecraft.setLevel(null);
        minecraft.setPlayer(null);
        server.stopServer();
    }

    /** The entities within radius of the player, nearest first. */
    public List<Entity> near(ServerPlayer p, double radius) {
        List<Entity> found = new ArrayList<>(level.m_6249_(p, new AABB(p.m_20183_()).m_82400_(radius), e -> true));
        found.sort((a, b) -> Double.compare(a.m_20280_(p), b.m_20280_(p)));
        return found;
    }
}
