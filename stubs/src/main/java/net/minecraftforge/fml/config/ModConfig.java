// Stand-in for Forge 47 (net.minecraftforge.fml.config.ModConfig): a registered config; its file in the run directory's
// config/ folder is read at load (plain "key = value" lines under "[section]" headers, as Forge's TOML files hold them).
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId) {
        this(type, spec, modId, modId + "-" + type.name().toLowerCase() + ".toml");
    }

    public ModConfig(Type type, IConfigSpec<?> spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public String getModId() { return modId; }

    /** ConfigTracker.openConfig: the values the file sets replace the defaults (missing file: defaults stay). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void load(java.nio.file.Path configDir) {
        java.nio.file.Path file = configDir.resolve(fileName);
        if (!(spec instanceof net.minecraftforge.common.ForgeConfigSpec forge) || !java.nio.file.Files.isRegularFile(file)) return;
        String section = "";
        try {
            for (String line : java.nio.file.Files.readAllLines(file)) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    section = line.substring(1, line.indexOf(']')).strip() + ".";
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                net.minecraftforge.common.ForgeConfigSpec.ConfigValue value = forge.getValues().get(section + line.substring(0, eq).strip());
                if (value != null) value.set(parse(line.substring(eq + 1).strip(), value.getDefault()));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A TOML value of the default's type; one that does not parse is kept as text (and the spec rejects it). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(String raw, Object def) {
        try {
            if (def instanceof Boolean) return Boolean.parseBoolean(raw);
            if (def instanceof Integer) return Integer.parseInt(raw);
            if (def instanceof Long) return Long.parseLong(raw);
            if (def instanceof Double) return Double.parseDouble(raw);
            if (def instanceof Enum<?> e) return Enum.valueOf((Class) e.getDeclaringClass(), unquote(raw));
        } catch (IllegalArgumentException e) {
            return raw;
        }
        if (def instanceof java.util.List && raw.startsWith("[") && raw.endsWith("]")) {
            java.util.List<String> list = new java.util.ArrayList<>();
            for (String item : raw.substring(1, raw.length() - 1).split(",")) if (!item.isBlank()) list.add(unquote(item.strip()));
            return list;
        }
        return unquote(raw);
    }

    private static String unquote(String s) {
        return s.length() >= 2 && (s.startsWith("\"") || s.startsWith("'")) ? s.substring(1, s.length() - 1) : s;
    }
}
