// Stand-in for DataFixerUpper (com.mojang.serialization.MapCodec): a named record field codec.
package com.mojang.serialization;

import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public class MapCodec<A> {

    public MapCodec(String name, Codec<A> codec) {
    }
}
