// Stand-in for DataFixerUpper (com.mojang.serialization.MapCodec): a named record field codec.
package com.mojang.serialization;

import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    public MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    public String name() { return name; }

    public Codec<A> codec() { return codec; }
}
