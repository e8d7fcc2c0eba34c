// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.LootParams): only what the mod uses.
package net.minecraft.world.level.storage.loot;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/**
 * Loot parameters gathered by a builder. Unlike Minecraft, whose LootParams keeps parameters and
 * luck, the built LootParams here keeps only the level and drops both.
 */
public class LootParams {
    private final ServerLevel level;

    public LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
    }

    /** getLevel */
    public ServerLevel m_287182_() { return level; }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new LinkedHashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        /** getLevel */
        public ServerLevel m_287258_() { return level; }

        /** withParameter */
        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** withOptionalParameter */
        public <T> Builder m_287289_(LootContextParam<T> param, @Nullable T value) {
            if (value == null) params.remove(param); else params.put(param, value);
            return this;
        }

        /** withLuck */
        public Builder m_287239_(float luck) {
            this.luck = luck;
            return this;
        }

        /** getParameter */
        @SuppressWarnings("unchecked")
        public <T> T m_287159_(LootContextParam<T> param) {
            Object v = params.get(param);
            if (v == null) throw new NoSuchElementException(param.toString());
            return (T) v;
        }

        /** create(paramSet): fails when a required parameter is missing. */
        public LootParams m_287235_(LootContextParamSet set) {
            // Only missing required parameters are rejected here; Minecraft also throws when a
            // given parameter is outside the set's allowed ones.
            for (LootContextParam<?> required : set.m_81394_()) {
                if (!params.containsKey(required)) throw new IllegalArgumentException("Missing required parameter " + required);
            }
            return new LootParams(level, new LinkedHashMap<>(params), luck);
        }
    }
}
