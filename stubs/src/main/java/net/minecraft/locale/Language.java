// Stand-in for Minecraft 1.20.1 (net.minecraft.locale.Language): en_us translations read from the classpath.
package net.minecraft.locale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Language {
    private static volatile Language instance;

    private final Map<String, String> entries = new ConcurrentHashMap<>();

    /** getInstance: loads every assets/<namespace>/lang/en_us.json found on the class path the first time. */
    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    Language fresh = new Language();
                    fresh.loadFromClassPath();
                    instance = fresh;
                }
                l = instance;
            }
        }
        return l;
    }

    public String getOrDefault(String key, String fallback) {
        String v = entries.get(key);
        return v != null ? v : fallback;
    }

    /**
     * Minecraft's Language answers a missing key with the key itself in every case; the worded
     * vanilla names come only from this stub.
     */
    public String getOrDefault(String key) { return getOrDefault(key, vanillaName(key)); }

    /**
     * Vanilla's own en_us.json is not here: a vanilla item, block or entity key reads as its id in words
     * ("item.minecraft.iron_bars" gives "Iron Bars"); any other missing key reads as itself.
     */
    private static String vanillaName(String key) {
        String[] parts = key.split("\\.");
        if (parts.length != 3 || !parts[1].equals("minecraft") || !(parts[0].equals("item") || parts[0].equals("block")
                || parts[0].equals("entity"))) return key;
        StringBuilder b = new StringBuilder();
        for (String word : parts[2].split("_")) {
            if (word.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return b.toString();
    }

    public boolean has(String key) { return entries.containsKey(key); }

    /** Plain helper: adds every string member of a lang JSON object. */
    public void load(InputStream in) throws IOException {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(r);
            if (!root.isJsonObject()) return;
            JsonObject obj = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                // Values are stored exactly as written and non-primitive members are skipped;
                // Minecraft rewrites %d and %f style placeholders to %s and rejects a member that
                // is not a string.
                if (e.getValue().isJsonPrimitive()) entries.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (RuntimeException e) {
            throw new IOException("Bad lang file: " + e.getMessage(), e);
        }
    }

    private void loadFromClassPath() {
        for (String entry : net.minecraft.server.packs.resources.ClasspathResourceManager.classpathRoots("assets")) {
            if (entry.isEmpty()) continue;
            File f = new File(entry);
            try {
                if (f.isDirectory()) {
                    Path assets = f.toPath().resolve("assets");
                    if (!Files.isDirectory(assets)) continue;
                    try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
                        for (Path ns : namespaces) {
                            Path lang = ns.resolve("lang").resolve("en_us.json");
                            if (Files.isRegularFile(lang)) {
                                try (InputStream in = Files.newInputStream(lang)) {
                                    load(in);
                                }
                            }
                        }
                    }
                } else if (f.isFile() && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(f)) {
                        Enumeration<JarEntry> it = jar.entries();
                        while (it.hasMoreElements()) {
                            JarEntry je = it.nextElement();
                            String n = je.getName();
                            if (n.startsWith("assets/") && n.endsWith("/lang/en_us.json") && n.split("/").length == 4) {
                                try (InputStream in = jar.getInputStream(je)) {
                                    load(in);
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                System.err.println("[Language] could not read " + entry + ": " + e.getMessage());
            }
        }
    }
}
