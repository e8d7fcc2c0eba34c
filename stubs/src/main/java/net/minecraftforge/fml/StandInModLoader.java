// Stand-in for Forge 47's mod loading (FML): loads one mod from the classpath as Forge would, for the console host and tests.
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegisterEvent;

/**
 * load(modId, client): confirms the mod id in a META-INF/mods.toml on the classpath, scans the
 * classpath root holding it for the class annotated @Mod(modId), gives the mod a fresh mod event
 * bus, constructs the @Mod class, reads its config files from config/ (see ModConfig.load), registers the mod's @Mod.EventBusSubscriber classes on the MOD or
 * FORGE bus (those limited to Dist.CLIENT only when client), then posts on the mod bus:
 * RegisterEvent per registry in use (blocks, items, then the rest; DeferredRegisters fill then),
 * EntityAttributeCreationEvent (results go to DefaultAttributes), SpawnPlacementRegisterEvent
 * (results go to SpawnPlacements) and FMLCommonSetupEvent. fireClientSetup() posts FMLClientSetupEvent.
 */
public final class StandInModLoader {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    private StandInModLoader() {}

    public static Object load(String modId, boolean client) {
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // Bootstrap: vanilla blocks and items are in their registries before any mod runs (lookups by id work).
        net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        net.minecraft.world.item.Items.f_42594_.m_5456_();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = StandInModLoader.class.getClassLoader();

        List<String> classNames = new ArrayList<>();
        for (URI root : modRoots(modId, cl)) classNames.addAll(classNamesUnder(root));
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames) {
            Class<?> c;
            try {
                c = Class.forName(name, false, cl);
            } catch (Throwable t) {
                continue;   // classes that cannot be linked here are not entry points
            }
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = c;
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))
                    && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                subscribers.add(c);
            }
        }
        if (modClass == null) throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") found on the classpath");

        IEventBus modBus = new EventBus("mod:" + modId);
        FMLJavaModLoadingContext.get().setModEventBus(modBus);
        ModLoadingContext.get().setActiveModId(modId);
        ModList.get().markLoaded(modId);

        Object instance;
        try {
            java.lang.reflect.Constructor<?> ctor = modClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            instance = ctor.newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
        for (net.minecraftforge.fml.config.ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getModId().equals(modId)) config.load(java.nio.file.Paths.get("config"));
        }
        for (Class<?> c : subscribers) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }

        for (ResourceKey<? extends Registry<?>> key : DeferredRegister.registryKeysInUse()) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Registry<?> registry = BuiltInRegistries.byKey((ResourceKey) key);
            if (registry == null) throw new IllegalStateException("No built-in registry for " + key.location());
            modBus.post(new RegisterEvent(key, registry));
        }

        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);

        SpawnPlacementRegisterEvent placements = new SpawnPlacementRegisterEvent();
        modBus.post(placements);
        for (SpawnPlacementRegisterEvent.Placement p : placements.getPlacements()) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            EntityType<Entity> type = (EntityType) p.entityType();
            @SuppressWarnings({"unchecked", "rawtypes"})
            SpawnPlacements.SpawnPredicate<Entity> predicate = (SpawnPlacements.SpawnPredicate) p.predicate();
            SpawnPlacements.register(type, p.placementType(), p.heightmap(), predicate);
        }

        modBus.post(new FMLCommonSetupEvent());
        return instance;
    }

    /** Posts FMLClientSetupEvent on the mod bus of the loaded mod. */
    public static void fireClientSetup() {
        modBus().post(new FMLClientSetupEvent());
    }

    /** The mod bus of the loaded mod (for the host's other mod-bus events, e.g. renderers, key mappings). */
    public static IEventBus modBus() {
        return FMLJavaModLoadingContext.get().getModEventBus();
    }

    /** Posts any event on the mod bus; true when it ended cancelled. */
    public static boolean postToModBus(Event event) {
        return modBus().post(event);
    }

    /** Roots (directories or jars) whose META-INF/mods.toml declares the mod id. */
    private static List<URI> modRoots(String modId, ClassLoader cl) {
        List<URI> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(cl.getResources("META-INF/mods.toml"))) {
                String toml;
                try (InputStream in = url.openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher m = MOD_ID.matcher(toml);
                boolean declares = false;
                while (m.find()) declares |= m.group(1).equals(modId);
                if (!declares) continue;
                if ("jar".equals(url.getProtocol())) {
                    roots.add(new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()).toURI());
                } else {
                    roots.add(Paths.get(url.toURI()).getParent().getParent().toUri());
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read META-INF/mods.toml from the classpath", e);
        }
        if (roots.isEmpty()) throw new IllegalStateException("No META-INF/mods.toml on the classpath declares mod id " + modId);
        return roots;
    }

    private static List<String> classNamesUnder(URI root) {
        List<String> names = new ArrayList<>();
        Path path = Paths.get(root);
        try {
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    files.filter(p -> p.toString().endsWith(".class"))
                         .forEach(p -> names.add(toClassName(path.relativize(p).toString().replace(File.separatorChar, '/'))));
                }
            } else {
                try (JarFile jar = new JarFile(path.toFile())) {
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (e.getName().endsWith(".class")) names.add(toClassName(e.getName()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan " + root, e);
        }
        names.removeIf(n -> n.endsWith("module-info") || n.endsWith("package-info"));
        return names;
    }

    private static String toClassName(String entry) {
        return entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
    }
}
