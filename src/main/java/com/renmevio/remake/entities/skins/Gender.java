package com.renmevio.remake.entities.skins;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Gender of an NPC character (skins, voice, body model).
 *
 * Serialized as "female" / "male" (synced data, NBT and skin JSON).
 */
public enum Gender implements StringRepresentable {
    FEMALE("female"),
    MALE("male");

    private final String serializedName;

    Gender(String serializedName) {
        this.serializedName = serializedName;
    }

    /**
     * Parse a gender name (case-insensitive, serialized or constant name).
     * Null or unknown names give FEMALE, the default of a skin without the key.
     */
    public static Gender fromName(String name) {
        if (name == null) {
            return FEMALE;
        }
        String key = name.trim().toLowerCase(Locale.ROOT);
        for (Gender gender : values()) {
            if (gender.serializedName.equals(key) || gender.name().toLowerCase(Locale.ROOT).equals(key)) {
                return gender;
            }
        }
        return FEMALE;
    }

    @Override
    public String m_7912_() {
        return serializedName;
    }
}
