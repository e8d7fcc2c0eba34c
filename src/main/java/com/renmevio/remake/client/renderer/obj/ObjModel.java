package com.renmevio.remake.client.renderer.obj;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.renmevio.remake.core.RenmeVioMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * One parsed OBJ model with its MTL materials.
 *
 * OBJ: v, vt, vn and f in every index form (v, v/vt, v//vn, v/vt/vn, negative = relative),
 * usemtl and mtllib. Polygons are fan-split into triangles. o, g, s, l and p are ignored.
 * MTL: newmtl, Kd and map_Kd (the last token, after any options).
 *
 * Faces are grouped by material name in file order; faces before any usemtl, or naming a
 * material the MTL lacks, still get a (white, untextured) material from getMaterial.
 * UVs are kept as written (the renderer flips V). Relative texture names resolve against the
 * folder of the .obj, e.g. texture.png next to renmevio:models/obj/ball_gag/model.obj is
 * renmevio:models/obj/ball_gag/texture.png.
 */
public class ObjModel {

    /** Opens a file next to the OBJ (the MTL library); null when it does not exist. */
    @FunctionalInterface
    public interface ResourceOpener {
        @Nullable
        Reader open(ResourceLocation location) throws IOException;
    }

    private final ResourceLocation location;
    private final Map<String, List<ObjFace>> facesByMaterial;
    private final Map<String, ObjMaterial> materials;
    private final Predicate<ResourceLocation> resourceExists;

    /** Resolved texture locations, so the per-frame lookups do not hit the resource manager. */
    private final Map<String, Optional<ResourceLocation>> textureCache = new ConcurrentHashMap<>();

    private ObjModel(
        ResourceLocation location,
        Map<String, List<ObjFace>> facesByMaterial,
        Map<String, ObjMaterial> materials,
        Predicate<ResourceLocation> resourceExists
    ) {
        this.location = location;
        this.facesByMaterial = facesByMaterial;
        this.materials = materials;
        this.resourceExists = resourceExists;
    }

    // ==================== LOADING ====================

    /**
     * Load an OBJ (and the MTL libraries it names) through a resource manager.
     *
     * @throws FileNotFoundException when the .obj does not exist
     */
    public static ObjModel load(ResourceManager resourceManager, ResourceLocation location) throws IOException {
        Optional<Resource> resource = resourceManager.m_213713_(location);
        if (resource.isEmpty()) {
            throw new FileNotFoundException(location.toString());
        }
        try (Reader reader = resource.get().m_215508_()) {
            return parse(
                location,
                reader,
                sibling -> {
                    Optional<Resource> mtl = resourceManager.m_213713_(sibling);
                    return mtl.isPresent() ? mtl.get().m_215508_() : null;
                },
                texture -> resourceManager.m_213713_(texture).isPresent()
            );
        }
    }

    /**
     * Parse an OBJ from a reader.
     *
     * @param location       where the .obj lives (relative names resolve against its folder)
     * @param objReader      the OBJ text
     * @param siblingOpener  opens the MTL libraries named by mtllib
     * @param resourceExists tells whether a texture exists (for the colour-suffixed textures)
     */
    public static ObjModel parse(
        ResourceLocation location,
        Reader objReader,
        ResourceOpener siblingOpener,
        Predicate<ResourceLocation> resourceExists
    ) throws IOException {
        List<float[]> positions = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();
        Map<String, List<ObjFace>> faces = new LinkedHashMap<>();
        Map<String, ObjMaterial> materials = new HashMap<>();
        String currentMaterial = ObjMaterial.DEFAULT_NAME;

        BufferedReader reader = objReader instanceof BufferedReader br ? br : new BufferedReader(objReader);
        String line;
        int lineNumber = 0;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            String[] tokens = tokenize(line);
            if (tokens.length == 0) continue;

            switch (tokens[0]) {
                case "v" -> positions.add(new float[] {
                    parseFloat(tokens, 1, 0f), parseFloat(tokens, 2, 0f), parseFloat(tokens, 3, 0f)
                });
                case "vt" -> uvs.add(new float[] {
                    parseFloat(tokens, 1, 0f), parseFloat(tokens, 2, 0f)
                });
                case "vn" -> normals.add(new float[] {
                    parseFloat(tokens, 1, 0f), parseFloat(tokens, 2, 1f), parseFloat(tokens, 3, 0f)
                });
                case "f" -> {
                    List<ObjVertex> polygon = new ArrayList<>(tokens.length - 1);
                    for (int i = 1; i < tokens.length; i++) {
                        ObjVertex vertex = parseFaceVertex(tokens[i], positions, uvs, normals);
                        if (vertex == null) {
                            throw new IOException(location + ":" + lineNumber + ": bad face vertex '" + tokens[i] + "'");
                        }
                        polygon.add(vertex);
                    }
                    // Fan split: (0, i, i+1). Lines and points (fewer than 3 vertices) are dropped.
                    List<ObjFace> group = faces.computeIfAbsent(currentMaterial, k -> new ArrayList<>());
                    for (int i = 1; i + 1 < polygon.size(); i++) {
                        group.add(new ObjFace(List.of(polygon.get(0), polygon.get(i), polygon.get(i + 1))));
                    }
                }
                case "usemtl" -> currentMaterial = tokens.length > 1 ? joinFrom(tokens, 1) : ObjMaterial.DEFAULT_NAME;
                case "mtllib" -> {
                    // Several library names may follow on one line.
                    for (int i = 1; i < tokens.length; i++) {
                        ResourceLocation mtlLocation = resolveRelative(location, tokens[i]);
                        if (mtlLocation == null) continue;
                        Reader mtlReader = siblingOpener.open(mtlLocation);
                        if (mtlReader == null) {
                            RenmeVioMod.LOGGER.warn("[ObjModel] {}: material library {} not found", location, mtlLocation);
                            continue;
                        }
                        try (Reader r = mtlReader) {
                            parseMtl(r, materials);
                        }
                    }
                }
                default -> {
                    // o, g, s, l, p and anything unknown
                }
            }
        }

        // Empty groups (a usemtl with no faces after it) are not kept.
        faces.values().removeIf(List::isEmpty);
        Map<String, List<ObjFace>> frozen = new LinkedHashMap<>();
        for (Map.Entry<String, List<ObjFace>> e : faces.entrySet()) {
            frozen.put(e.getKey(), Collections.unmodifiableList(e.getValue()));
        }
        return new ObjModel(location, Collections.unmodifiableMap(frozen), materials, resourceExists);
    }

    /**
     * Read the materials of one MTL library into materials (later definitions win).
     */
    private static void parseMtl(Reader mtlReader, Map<String, ObjMaterial> materials) throws IOException {
        BufferedReader reader = mtlReader instanceof BufferedReader br ? br : new BufferedReader(mtlReader);
        String name = null;
        float r = 1f, g = 1f, b = 1f;
        String texture = null;
        String line;
        while ((line = reader.readLine()) != null) {
            String[] tokens = tokenize(line);
            if (tokens.length == 0) continue;
            switch (tokens[0]) {
                case "newmtl" -> {
                    if (name != null) {
                        materials.put(name, new ObjMaterial(name, r, g, b, texture));
                    }
                    name = tokens.length > 1 ? joinFrom(tokens, 1) : ObjMaterial.DEFAULT_NAME;
                    r = 1f;
                    g = 1f;
                    b = 1f;
                    texture = null;
                }
                case "Kd" -> {
                    r = parseFloat(tokens, 1, 1f);
                    // "Kd 0.5" means a grey of 0.5.
                    g = parseFloat(tokens, 2, r);
                    b = parseFloat(tokens, 3, r);
                }
                case "map_Kd" -> {
                    // Options (-s, -o, -blendu ...) come first; the file name is last.
                    if (tokens.length > 1) texture = tokens[tokens.length - 1];
                }
                default -> {
                    // Ka, Ks, Ns, d, illum ... are not used by the renderer
                }
            }
        }
        if (name != null) {
            materials.put(name, new ObjMaterial(name, r, g, b, texture));
        }
    }

    /**
     * One face vertex: v, v/vt, v//vn or v/vt/vn (1-based, negative = from the end).
     */
    @Nullable
    private static ObjVertex parseFaceVertex(
        String token,
        List<float[]> positions,
        List<float[]> uvs,
        List<float[]> normals
    ) {
        String[] parts = token.split("/", -1);
        float[] p = lookup(positions, parts[0]);
        if (p == null) return null;
        float[] t = parts.length > 1 && !parts[1].isEmpty() ? lookup(uvs, parts[1]) : null;
        float[] n = parts.length > 2 && !parts[2].isEmpty() ? lookup(normals, parts[2]) : null;
        if (parts.length > 1 && !parts[1].isEmpty() && t == null) return null;
        if (parts.length > 2 && !parts[2].isEmpty() && n == null) return null;

        if (n != null) {
            return new ObjVertex(p[0], p[1], p[2], t != null ? t[0] : 0f, t != null ? t[1] : 0f, n[0], n[1], n[2]);
        }
        if (t != null) {
            return ObjVertex.ofPositionUV(p[0], p[1], p[2], t[0], t[1]);
        }
        return ObjVertex.ofPosition(p[0], p[1], p[2]);
    }

    @Nullable
    private static float[] lookup(List<float[]> list, String indexText) {
        int index;
        try {
            index = Integer.parseInt(indexText);
        } catch (NumberFormatException e) {
            return null;
        }
        int i = index > 0 ? index - 1 : list.size() + index;
        return index != 0 && i >= 0 && i < list.size() ? list.get(i) : null;
    }

    private static String[] tokenize(String line) {
        int hash = line.indexOf('#');
        if (hash >= 0) line = line.substring(0, hash);
        line = line.trim();
        return line.isEmpty() ? new String[0] : line.split("\\s+");
    }

    private static float parseFloat(String[] tokens, int index, float fallback) {
        if (index >= tokens.length) return fallback;
        try {
            return Float.parseFloat(tokens[index]);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String joinFrom(String[] tokens, int from) {
        return String.join(" ", java.util.Arrays.copyOfRange(tokens, from, tokens.length));
    }

    /**
     * A path as written in an OBJ/MTL file, as a location: "ns:path" as is, anything else
     * relative to the folder of base ("./" and ".." handled). Null when not a valid location.
     */
    @Nullable
    private static ResourceLocation resolveRelative(ResourceLocation base, String path) {
        String p = path.replace('\\', '/');
        if (p.indexOf(':') >= 0) {
            return ResourceLocation.m_135820_(p);
        }
        String basePath = base.m_135815_();
        int slash = basePath.lastIndexOf('/');
        String folder = slash >= 0 ? basePath.substring(0, slash) : "";

        Deque<String> segments = new ArrayDeque<>();
        for (String s : folder.split("/")) {
            if (!s.isEmpty()) segments.addLast(s);
        }
        for (String s : p.split("/")) {
            if (s.isEmpty() || s.equals(".")) continue;
            if (s.equals("..")) {
                if (!segments.isEmpty()) segments.removeLast();
                continue;
            }
            segments.addLast(s);
        }
        try {
            return ResourceLocation.fromNamespaceAndPath(base.m_135827_(), String.join("/", segments));
        } catch (RuntimeException e) {
            // Upper case or other characters a resource path may not hold.
            return null;
        }
    }

    // ==================== ACCESS (ObjModelRenderer) ====================

    /** Triangles grouped by material name, in file order. */
    public Map<String, List<ObjFace>> getFacesByMaterial() {
        return this.facesByMaterial;
    }

    /**
     * The material of that name; never null (white and untextured when the MTL lacks it).
     */
    public ObjMaterial getMaterial(String name) {
        ObjMaterial material = this.materials.get(name);
        return material != null ? material : ObjMaterial.defaultMaterial(name);
    }

    /**
     * The texture a material names, resolved against the OBJ folder (".png" added when no
     * extension is given). Null when it cannot be resolved or does not exist.
     */
    @Nullable
    public ResourceLocation resolveTexture(String texturePath) {
        if (texturePath == null || texturePath.isEmpty()) return null;
        return this.textureCache.computeIfAbsent(texturePath, path -> {
            ResourceLocation resolved = resolveRelative(this.location, withPngExtension(path));
            return resolved != null && this.resourceExists.test(resolved)
                ? Optional.of(resolved)
                : Optional.empty();
        }).orElse(null);
    }

    /**
     * The colour variant of a texture: texture.png with "red" is texture_red.png. Falls back to
     * the plain texture when the variant does not exist; null when neither does.
     */
    @Nullable
    public ResourceLocation resolveTextureWithColorSuffix(String texturePath, String colorSuffix) {
        if (texturePath == null || texturePath.isEmpty()) return null;
        if (colorSuffix == null || colorSuffix.isEmpty()) return resolveTexture(texturePath);
        String png = withPngExtension(texturePath);
        String colored = png.substring(0, png.length() - 4) + "_" + colorSuffix + ".png";
        ResourceLocation variant = resolveTexture(colored);
        return variant != null ? variant : resolveTexture(texturePath);
    }

    private static String withPngExtension(String path) {
        String p = path.replace('\\', '/');
        int slash = p.lastIndexOf('/');
        return p.indexOf('.', slash + 1) >= 0 ? p : p + ".png";
    }
}
