/*
 * Wires the mod into Forge at load time. The constructor hooks every deferred registry, the
 * network channel, both config specs and the game rules onto the mod bus. It then subscribes the
 * common-setup and server-starting handlers. Forge finds the three nested subscriber classes by
 * their annotations: the client class registers renderers, model layers, keybinds, menu screens
 * and extra render layers; the common class gives spawn rules and attribute sets to the mob types;
 * the Forge-bus class adds data-pack reload listeners and commands. Layer definitions registered
 * here feed the model set that the later AddLayers handler reads.
 */
package com.renmevio.remake.core;

import com.mojang.logging.LogUtils;
import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.blocks.entity.ModBlockEntities;
import com.renmevio.remake.client.ModKeybindings;
import com.renmevio.remake.client.animation.BondageAnimationManager;
import com.renmevio.remake.client.gui.screens.NpcInventoryScreen;
import com.renmevio.remake.client.renderer.DamselRenderer;
import com.renmevio.remake.client.renderer.KidnapBombRenderer;
import com.renmevio.remake.client.renderer.NpcFishingBobberRenderer;
import com.renmevio.remake.client.renderer.RopeArrowRenderer;
import com.renmevio.remake.client.renderer.layers.ArmorStandBondageLayer;
import com.renmevio.remake.client.renderer.layers.BondageItemRenderLayer;
import com.renmevio.remake.client.renderer.layers.ClothesModelCache;
import com.renmevio.remake.client.renderer.models.BondageLayerDefinitions;
import com.renmevio.remake.client.renderer.obj.ObjModelRegistry;
import com.renmevio.remake.commands.RenmeVioCommand;
import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.compat.wildfire.WildfireCompat;
import com.renmevio.remake.dialogue.DialogueReloadListener;
import com.renmevio.remake.dispenser.DispenserBehaviors;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityDamselShiny;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityKidnapperArcher;
import com.renmevio.remake.entities.EntityKidnapperElite;
import com.renmevio.remake.entities.EntityKidnapperMerchant;
import com.renmevio.remake.entities.EntityLaborGuard;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.entities.ModEntities;
import com.renmevio.remake.entities.skins.SkinReloadListener;
import com.renmevio.remake.items.ModCreativeTabs;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.util.ModGameRules;
import com.renmevio.remake.util.tasks.JobLoader;
import com.renmevio.remake.util.tasks.SaleLoader;
import com.renmevio.remake.v2.V2BlockEntities;
import com.renmevio.remake.v2.V2Blocks;
import com.renmevio.remake.v2.V2Items;
import com.renmevio.remake.worldgen.ModProcessors;
import com.renmevio.remake.worldgen.ModStructures;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * The annotation value must equal the mod id declared in the mod metadata, or Forge will not
 * construct this class as the mod's entry point.
 */
@Mod(RenmeVioMod.MOD_ID)
public class RenmeVioMod {

    /**
     * Reused by all three nested subscriber annotations, so each of them binds to this mod's
     * buses.
     */
    public static final String MOD_ID = "renmevio";
    /**
     * One logger shared by the constructor, the instance handlers and every static handler in the
     * nested classes.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public RenmeVioMod() {
        // The loading context is only valid while the mod is being constructed, so the bus is
        // captured here and every registration that needs it follows in this constructor.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register all deferred registries
        ModItems.ITEMS.register(modEventBus);
        // Each register call attaches a deferred register to the mod bus so its entries are
        // created when Forge fires the matching registry event; a call made after construction
        // would miss that event and leave the entries unregistered.
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.BLOCK_ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        // V2 blocks, items and block entities
        V2Blocks.BLOCKS.register(modEventBus);
        V2Items.ITEMS.register(modEventBus);
        V2BlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModEffects.MOB_EFFECTS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        // Creative tabs are registered alongside the item registers, so the tabs can list those
        // items once the registries are filled.
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModEntities.ENTITIES.register(modEventBus);
        ModMenuTypes.MENUS.register(modEventBus);
        // WorldGen structure processors
        ModProcessors.PROCESSORS.register(modEventBus);

        // WorldGen structures and piece types
        ModStructures.STRUCTURE_TYPES.register(modEventBus);
        // Structure types and piece types are registered separately, and both must be present
        // before world generation can create or load these structures.
        ModStructures.STRUCTURE_PIECE_TYPES.register(modEventBus);

        // Register network packets
        ModNetwork.register();

        // Register configs (SERVER for gameplay settings, CLIENT for visuals)
        ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.SERVER, ModConfig.SERVER_SPEC);
        // The SERVER spec is loaded per world and sent to connecting clients, while the CLIENT
        // spec is read only on the client side; gameplay values therefore belong in the first and
        // visual values in the second.
        ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.CLIENT, ModConfig.CLIENT_SPEC);

        // Register game rules
        ModGameRules.register();

        // Common setup is a mod-bus lifecycle event, so it is subscribed on the mod bus and not on
        // the Forge game bus.
        modEventBus.addListener(this::commonSetup);

        // This registers the instance itself on the game bus so the non-static onServerStarting
        // receives ServerStartingEvent. The static handlers in the nested classes are registered
        // separately through their annotations.
        MinecraftForge.EVENT_BUS.register(this);

        LOGGER.info("RenmeVio! Mod initializing...");
        LOGGER.info("This is a community remake - Original mod by Alder Quinn & Brisa Holt");
    }

    /**
     * Runs after all registries are filled, so the loaders and compat bridges can look up
     * registered objects. Forge may run setup for several mods in parallel, which is why only the
     * dispenser registration is deferred to the main thread.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("RenmeVio! Common setup");
        // Counts only the entries of ModItems.ITEMS; block items and V2 items live in other
        // registers and are not included in this number.
        LOGGER.info("Registered {} items", ModItems.ITEMS.getEntries().size());

        // Initialize data loaders
        SaleLoader.init();
        // Sale data is initialised before job data, and both run before the compat bridges below.
        JobLoader.init();

        // Compatibility bridges for third-party mods
        MCACompat.init();
        // The compat bridges are initialised here and are called again from the client's AddLayers
        // handler, so that handler runs after these init calls.
        WildfireCompat.init();

        // Register custom dispenser behaviors on the main thread
        event.enqueueWork(DispenserBehaviors::register);
    }

    /**
     * Fires on the game bus each time a server starts, including every integrated-server world
     * opened from the client, so this initialisation repeats per world.
     */
    @SubscribeEvent
    public void onServerStarting(final ServerStartingEvent event) {
        LOGGER.info("RenmeVio! Server starting");

        // Initialize PrisonerManager for the overworld
        // Wrapped in try-catch to prevent server crash if initialization fails
        try {
            ServerLevel overworld = event.getServer().m_129783_();
            // The return value is discarded; the call is made only for what get does when it is
            // first asked for this level.
            PrisonerManager.get(overworld);
            LOGGER.info("PrisonerManager initialized");
        } catch (Exception e) {
            // Passing the exception as the last argument makes SLF4J log its stack trace as well
            // as the message. Startup then continues without the manager.
            LOGGER.error("Error during PrisonerManager initialization: {}", e.getMessage(), e);
        }
    }

    /**
     * Dist.CLIENT keeps this class from being loaded on a dedicated server, which matters because
     * it refers to renderer and screen classes that exist only on the client.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        @SubscribeEvent
        public static void onClientSetup(final FMLClientSetupEvent event) {
            LOGGER.info("RenmeVio! Client setup");
            // Everything in this block runs on the main thread after parallel setup ends, because
            // the animation manager, the model registry and the MenuScreens mapping are not filled
            // from worker threads here.
            event.enqueueWork(() -> {
                // Initialize BondageAnimationManager
                BondageAnimationManager.init();
                LOGGER.info("BondageAnimationManager initialized");

                // Initialize ObjModelRegistry for bondage OBJ models
                ObjModelRegistry.init();

                // Register menu screens for custom inventories
                MenuScreens.m_96206_(
                    ModMenuTypes.NPC_INVENTORY.get(),
                    NpcInventoryScreen::new
                );
                LOGGER.info("Menu screens registered");
            });
        }

        @SubscribeEvent
        public static void onRegisterKeybindings(final RegisterKeyMappingsEvent event) {
            // Key mappings must be added during this event; mappings created later are not saved
            // to the options file or shown in the controls screen.
            ModKeybindings.register(event);
        }

        /**
         * All ten humanoid mob types share DamselRenderer, so any change to that renderer affects
         * every one of them.
         */
        @SubscribeEvent
        public static void onRegisterRenderers(final EntityRenderersEvent.RegisterRenderers event) {
            // Register custom renderers for all humanoid entities
            event.registerEntityRenderer(ModEntities.DAMSEL.get(), DamselRenderer::new);
            LOGGER.info("Registered entity renderer for EntityDamsel");
            event.registerEntityRenderer(ModEntities.DAMSEL_SHINY.get(), DamselRenderer::new);
            LOGGER.info("Registered entity renderer for EntityDamselShiny");
            event.registerEntityRenderer(ModEntities.KIDNAPPER.get(), DamselRenderer::new);
            LOGGER.info("Registered entity renderer for EntityKidnapper");
            event.registerEntityRenderer(ModEntities.KIDNAPPER_ELITE.get(), DamselRenderer::new);
            LOGGER.info("Registered entity renderer for EntityKidnapperElite");
            event.registerEntityRenderer(ModEntities.KIDNAPPER_MERCHANT.get(), DamselRenderer::new);
            LOGGER.info("Registered entity renderer for EntityKidnapperMerchant");
            event.registerEntityRenderer(ModEntities.KIDNAPPER_ARCHER.get(), DamselRenderer::new);
            LOGGER.info("Registered entity renderer for EntityKidnapperArcher");
            event.registerEntityRenderer(ModEntities.SLAVE_TRADER.get(), DamselRenderer::new);
            LOGGER.info("Registered entity renderer for EntitySlaveTrader");
            event.registerEntityRenderer(ModEntities.MAID.get(), DamselRenderer::new);
            LOGGER.info("Registered entity renderer for EntityMaid");
            event.registerEntityRenderer(ModEntities.MASTER.get(), DamselRenderer::new);
            LOGGER.info("Registered entity renderer for EntityMaster");
            event.registerEntityRenderer(ModEntities.LABOR_GUARD.get(), DamselRenderer::new);
            LOGGER.info("Registered entity renderer for EntityLaborGuard");

            // Register entity renderers for projectiles
            event.registerEntityRenderer(ModEntities.ROPE_ARROW.get(), RopeArrowRenderer::new);
            LOGGER.info("Registered entity renderer for EntityRopeArrow");
            // Each projectile type has its own renderer; an entity type with no registered
            // renderer cannot be drawn by the client.
            event.registerEntityRenderer(ModEntities.KIDNAP_BOMB_ENTITY.get(), KidnapBombRenderer::new);
            LOGGER.info("Registered entity renderer for EntityKidnapBomb");
            event.registerEntityRenderer(ModEntities.NPC_FISHING_BOBBER.get(), NpcFishingBobberRenderer::new);
            LOGGER.info("Registered entity renderer for NpcFishingBobber");

            // Register block entity renderers
            event.registerBlockEntityRenderer(
                ModBlockEntities.TRAPPED_CHEST.get(),
                ChestRenderer::new
            );
            // The trapped chest block entity reuses the vanilla chest renderer, so its block
            // entity must be of a type that renderer accepts.
            LOGGER.info("Registered block entity renderer for TrappedChest");
        }

        /**
         * The layer locations registered here are baked into the entity model set, which
         * onAddLayers later passes to the bondage layers and the clothes cache.
         */
        @SubscribeEvent
        public static void onRegisterLayerDefinitions(final EntityRenderersEvent.RegisterLayerDefinitions event) {
            // Register custom layer definitions for bondage models (normal and slim)
            event.registerLayerDefinition(BondageLayerDefinitions.BONDAGE_LAYER,
                BondageLayerDefinitions::createBodyLayer);
            // The slim definition matches the narrower arms of the slim player skin, so each
            // player skin type can get geometry that fits it.
            event.registerLayerDefinition(BondageLayerDefinitions.BONDAGE_LAYER_SLIM,
                BondageLayerDefinitions::createSlimBodyLayer);
            LOGGER.info("Registered BondageLayerDefinitions (normal + slim)");

            // EntityDamsel uses the vanilla player model layers, so none are registered here
            LOGGER.info("EntityDamsel uses vanilla PLAYER model layers (Phase 19)");
        }

        /**
         * LOW priority runs this after the normal-priority AddLayers handlers on the same event.
         */
        @SubscribeEvent(priority = EventPriority.LOW)
        public static void onAddLayers(final EntityRenderersEvent.AddLayers event) {
            // Initialize clothes model cache
            ClothesModelCache.init(event.getEntityModels());

            // Add bondage render layer to default player skin renderer
            var defaultRenderer = event.getSkin("default");
            // getSkin can return null or a renderer of another type; the instanceof check skips
            // both cases instead of failing on the cast.
            if (defaultRenderer instanceof PlayerRenderer) {
                PlayerRenderer renderer = (PlayerRenderer) defaultRenderer;
                // The default and slim renderers are separate objects, so each one is given its
                // own BondageItemRenderLayer instance.
                renderer.m_115326_(new BondageItemRenderLayer<>(renderer, event.getEntityModels()));
                LOGGER.info("Added BondageItemRenderLayer to default player renderer");
            }

            // Add bondage render layer to slim player skin renderer
            var slimRenderer = event.getSkin("slim");
            if (slimRenderer instanceof PlayerRenderer) {
                PlayerRenderer renderer = (PlayerRenderer) slimRenderer;
                renderer.m_115326_(new BondageItemRenderLayer<>(renderer, event.getEntityModels()));
                LOGGER.info("Added BondageItemRenderLayer to slim player renderer");
            }

            // Add bondage render layer to ArmorStand renderer
            var armorStandRenderer = event.getRenderer(EntityType.f_20529_);
            // The renderer found for this entity type is given the armor stand layer only if it
            // really is an ArmorStandRenderer; otherwise nothing is added.
            if (armorStandRenderer instanceof ArmorStandRenderer) {
                var asRenderer = (ArmorStandRenderer) armorStandRenderer;
                asRenderer.m_115326_(new ArmorStandBondageLayer(
                    asRenderer, event.getEntityModels()));
                LOGGER.info("Added ArmorStandBondageLayer to armor stand renderer");
            }

            // Add compatibility render layers for third-party mods
            MCACompat.registerRenderLayers(event);
            // The compat bridges receive the same event after the built-in layers have been added,
            // so their layers are added after the bondage layers.
            WildfireCompat.registerRenderLayers(event);
        }
    }

    /**
     * No Dist is given, so this class is loaded on both client and dedicated server, where spawn
     * rules and attributes are needed.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class CommonModEvents {

        @SubscribeEvent
        public static void onRegisterSpawnPlacements(final SpawnPlacementRegisterEvent event) {
            // Only six mob types get spawn placements; the shiny damsel, trader, maid and master
            // get none here. Each rule uses on-ground placement with a heightmap that ignores
            // leaves. REPLACE discards any placement already registered for the type.
            event.register(
                ModEntities.DAMSEL.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_,
                SpawnPlacementRegisterEvent.Operation.REPLACE
            );
            LOGGER.info("Registered spawn placement for EntityDamsel");

            event.register(
                ModEntities.KIDNAPPER.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_,
                SpawnPlacementRegisterEvent.Operation.REPLACE
            );
            LOGGER.info("Registered spawn placement for EntityKidnapper");

            event.register(
                ModEntities.KIDNAPPER_ELITE.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_,
                SpawnPlacementRegisterEvent.Operation.REPLACE
            );
            LOGGER.info("Registered spawn placement for EntityKidnapperElite");

            event.register(
                ModEntities.KIDNAPPER_ARCHER.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_,
                SpawnPlacementRegisterEvent.Operation.REPLACE
            );
            LOGGER.info("Registered spawn placement for EntityKidnapperArcher");

            event.register(
                ModEntities.KIDNAPPER_MERCHANT.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_,
                SpawnPlacementRegisterEvent.Operation.REPLACE
            );
            LOGGER.info("Registered spawn placement for EntityKidnapperMerchant");

            // The labor guard uses the same placement, heightmap and predicate as the kidnappers
            // above.
            event.register(
                ModEntities.LABOR_GUARD.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_,
                SpawnPlacementRegisterEvent.Operation.REPLACE
            );
            LOGGER.info("Registered spawn placement for EntityLaborGuard");
        }

        /**
         * Forge requires an attribute set for every living entity type before any can spawn. For
         * each of the ten humanoid types, the result of its own createAttributes() is stored
         * against that type.
         */
        @SubscribeEvent
        public static void onEntityAttributeCreation(final EntityAttributeCreationEvent event) {
            // Register entity attributes for all humanoid entities
            event.put(ModEntities.DAMSEL.get(),
                EntityDamsel.createAttributes().m_22265_());
            LOGGER.info("Registered entity attributes for EntityDamsel");

            // The shiny damsel takes its attributes from its own class even though it shares
            // DamselRenderer with the plain damsel.
            event.put(ModEntities.DAMSEL_SHINY.get(),
                EntityDamselShiny.createAttributes().m_22265_());
            LOGGER.info("Registered entity attributes for EntityDamselShiny");

            event.put(ModEntities.KIDNAPPER.get(),
                EntityKidnapper.createAttributes().m_22265_());
            LOGGER.info("Registered entity attributes for EntityKidnapper");

            event.put(ModEntities.KIDNAPPER_ELITE.get(),
                EntityKidnapperElite.createAttributes().m_22265_());
            LOGGER.info("Registered entity attributes for EntityKidnapperElite");

            event.put(ModEntities.KIDNAPPER_MERCHANT.get(),
                EntityKidnapperMerchant.createAttributes().m_22265_());
            LOGGER.info("Registered entity attributes for EntityKidnapperMerchant");

            event.put(ModEntities.KIDNAPPER_ARCHER.get(),
                EntityKidnapperArcher.createAttributes().m_22265_());
            LOGGER.info("Registered entity attributes for EntityKidnapperArcher");

            // The trader, maid and master get attributes here but no spawn placement above.
            event.put(ModEntities.SLAVE_TRADER.get(),
                EntitySlaveTrader.createAttributes().m_22265_());
            LOGGER.info("Registered entity attributes for EntitySlaveTrader");

            event.put(ModEntities.MAID.get(),
                EntityMaid.createAttributes().m_22265_());
            LOGGER.info("Registered entity attributes for EntityMaid");

            event.put(ModEntities.MASTER.get(),
                EntityMaster.createAttributes().m_22265_());
            LOGGER.info("Registered entity attributes for EntityMaster");

            event.put(ModEntities.LABOR_GUARD.get(),
                EntityLaborGuard.createAttributes().m_22265_());
            LOGGER.info("Registered entity attributes for EntityLaborGuard");
        }
    }

    /**
     * These handlers sit on the Forge game bus because reload-listener and command events are game
     * events, not mod lifecycle events.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {

        /**
         * Fires whenever the server loads its data packs, on start and on each reload, and each
         * call builds fresh listener instances. Skin data is loaded by the first listener and
         * dialogue data by the second.
         */
        @SubscribeEvent
        public static void onAddReloadListeners(AddReloadListenerEvent event) {
            // Register data-driven skin reload listener
            event.addListener(new SkinReloadListener());
            LOGGER.info("Registered SkinReloadListener for data-driven skin loading");

            // Register data-driven dialogue reload listener
            event.addListener(new DialogueReloadListener());
            LOGGER.info("Registered DialogueReloadListener for data-driven dialogue loading");
        }

        /**
         * Fires each time the command tree is rebuilt, so RenmeVioCommand.register must be able to
         * run more than once, each time on a new dispatcher.
         */
        @SubscribeEvent
        public static void onRegisterCommands(RegisterCommandsEvent event) {
            // Register all RenmeVio commands
            RenmeVioCommand.register(event.getDispatcher());
            LOGGER.info("Registered all RenmeVio commands (all commands now under /renmevio)");
        }
    }
}
