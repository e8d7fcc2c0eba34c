// Stand-in for Minecraft 1.20.1 (net.minecraft.resources.ResourceLocation): only what the mod uses.
package net.minecraft.resources;

import java.util.Objects;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // An invalid namespace or path throws IllegalArgumentException in this stub, unlike
        // Minecraft, which throws its own ResourceLocationException, so code that catches only
        // that type lets this failure through.
        if (!isValidNamespace(namespace) || !isValidPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String location) {
        this(split(location)[0], split(location)[1]);
    }

    private static String[] split(String location) {
        int i = location.indexOf(':');
        if (i < 0) return new String[] {"minecraft", location};
        return new String[] {i == 0 ? "minecraft" : location.substring(0, i), location.substring(i + 1)};
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation parse(String location) {
        return new ResourceLocation(location);
    }

    /** tryParse: null when the text is not a valid location. */
    public static ResourceLocation m_135820_(String location) {
        if (location == null) return null;
        String[] parts = split(location);
        if (!isValidNamespace(parts[0]) || !isValidPath(parts[1])) return null;
        return new ResourceLocation(parts[0], parts[1]);
    }

    public static ResourceLocation tryParse(String location) {
        return m_135820_(location);
    }

    public static boolean isValidNamespace(String ns) {
        if (ns == null || ns.isEmpty()) return false;
        for (int i = 0; i < ns.length(); i++) {
            char c = ns.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public static boolean isValidPath(String p) {
        if (p == null || p.isEmpty()) return false;
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    /** getPath */
    public String m_135815_() { return path; }
    public String getPath() { return path; }

    /** getNamespace */
    public String m_135827_() { return namespace; }
    public String getNamespace() { return namespace; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() { return Objects.hash(namespace, path); }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
