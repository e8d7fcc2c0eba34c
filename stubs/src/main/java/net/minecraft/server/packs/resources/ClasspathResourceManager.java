// Stand-in for Minecraft 1.20.1 (net.minecraft.server.packs.resources): a plain ResourceManager over the classpath's
// data/ tree (every classpath root, directories and jars), and the host's helper that runs a reload listener now.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public class ClasspathResourceManager implements ResourceManager {
    private static final String ROOT = "data/";

    private final String rootDir;
    private Map<String, Resource> index;

    /** The data/ tree (server data). */
    public ClasspathResourceManager() {
        this(ROOT);
    }

    /** Another tree, e.g. "assets/" for client resources. */
    public ClasspathResourceManager(String rootDir) {
        this.rootDir = rootDir.endsWith("/") ? rootDir : rootDir + "/";
    }

    /** Every file (as "ns/path") under the root, from every classpath root (earlier roots win); read once. */
    private synchronized Map<String, Resource> scan() {
        // The index is built on first use and then kept, so later changes to the classpath are not
        // seen; the game builds a new resource manager for each reload.
        if (index == null) index = buildIndex();
        return index;
    }

    private Map<String, Resource> buildIndex() {
        Map<String, Resource> out = new TreeMap<>();
        for (String entry : classpathRoots(rootDir)) {
            File f = new File(entry);
            if (f.isDirectory()) {
                Path base = f.toPath().resolve(rootDir);
                if (!Files.isDirectory(base)) continue;
                try (Stream<Path> walk = Files.walk(base)) {
                    walk.filter(Files::isRegularFile).forEach(p -> {
                        String rel = base.relativize(p).toString().replace(File.separatorChar, '/');
                        // putIfAbsent keeps the first root's file for a path, whereas in the game
                        // the pack loaded last overrides earlier packs for the same location.
                        out.putIfAbsent(rel, new Resource(f.getName(), () -> Files.newInputStream(p)));
                    });
                } catch (IOException ignored) {
                    // an unreadable directory contributes nothing
                }
            } else if (f.isFile() && f.getName().endsWith(".jar")) {
                try (JarFile jar = new JarFile(f)) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry e = entries.nextElement();
                        if (e.isDirectory() || !e.getName().startsWith(rootDir)) continue;
                        String rel = e.getName().substring(rootDir.length());
                        String name = e.getName();
                        out.putIfAbsent(rel, new Resource(f.getName(), () -> openFromJar(f, name)));
                    }
                } catch (IOException ignored) {
                    // an unreadable jar contributes nothing
                }
            }
        }
        return out;
    }

    private static InputStream openFromJar(File file, String name) throws IOException {
        JarFile jar = new JarFile(file);
        JarEntry e = jar.getJarEntry(name);
        if (e == null) {
            jar.close();
            throw new IOException("missing " + name + " in " + file);
        }
        InputStream in = jar.getInputStream(e);
        return new java.io.FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    jar.close();
                }
            }
        };
    }

    /** The classpath roots: java.class.path, plus the roots the context class loader reports for the tree. */
    public static List<String> classpathRoots(String rootDir) {
        Set<String> roots = new LinkedHashSet<>();
        String cp = System.getProperty("java.class.path", "");
        for (String s : cp.split(File.pathSeparator)) if (!s.isEmpty()) roots.add(s);
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = ClasspathResourceManager.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources(rootDir);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path p = Paths.get(url.toURI()).getParent();
                    if (p != null) roots.add(p.toString());
                } else if ("jar".equals(url.getProtocol())) {
                    String s = url.getPath();
                    int bang = s.indexOf('!');
                    if (s.startsWith("file:") && bang > 0) roots.add(Paths.get(new URL(s.substring(0, bang)).toURI()).toString());
                }
            }
        } catch (Exception ignored) {
            // java.class.path alone is used
        }
        return new ArrayList<>(roots);
    }

    @Override
    public Set<String> m_7187_() {
        Set<String> out = new LinkedHashSet<>();
        for (String rel : scan().keySet()) {
            int slash = rel.indexOf('/');
            if (slash > 0) out.add(rel.substring(0, slash));
        }
        return out;
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        return Optional.ofNullable(scan().get(location.m_135827_() + "/" + location.m_135815_()));
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        String prefix = path.endsWith("/") ? path : path + "/";
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        for (Map.Entry<String, Resource> e : scan().entrySet()) {
            String rel = e.getKey();
            int slash = rel.indexOf('/');
            if (slash <= 0) continue;
            String ns = rel.substring(0, slash);
            String p = rel.substring(slash + 1);
            if (!p.startsWith(prefix)) continue;
            ResourceLocation loc;
            try {
                loc = new ResourceLocation(ns, p);
            } catch (RuntimeException bad) {
                continue;
            }
            if (filter.test(loc)) out.put(loc, e.getValue());
        }
        return out;
    }

    /**
     * Plain (the host's part of a data reload): runs one reload listener now over the classpath's data/
     * tree, both executors running tasks in place, and waits for it to finish.
     */
    public static void runReloadListener(PreparableReloadListener listener) {
        runReloadListener(listener, new ClasspathResourceManager());
    }

    public static void runReloadListener(PreparableReloadListener listener, ResourceManager manager) {
        Executor direct = Runnable::run;
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> m_6769_(T value) {
                return CompletableFuture.completedFuture(value);
            }
        };
        listener.m_5540_(barrier, manager, ProfilerFiller.EMPTY, ProfilerFiller.EMPTY, direct, direct).join();
    }
}
