// Stand-in for DataFixerUpper (com.mojang.serialization.codecs.RecordCodecBuilder): builds record codec objects
// (the field list is kept; encoding/decoding is not done).
package com.mojang.serialization.codecs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {
    }

    private final List<MapCodec<?>> fields;

    private RecordCodecBuilder(List<MapCodec<?>> fields) { this.fields = fields; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        // The getter is dropped here; DataFixerUpper keeps it to read the field when encoding.
        return new RecordCodecBuilder<>(List.of(codec));
    }

    /** create: the builder function is kept, not run, as the codec is never used to encode here. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        // The builder is never called here, while DataFixerUpper applies it to an Instance at
        // once.
        return new Codec<>() {
            @Override
            public String toString() { return "RecordCodec[" + builder + "]"; }
        };
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {
        }

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        @Override
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<App<RecordCodecBuilder.Mu<O>, ?>> parts, Function<Object[], R> fn) {
            List<MapCodec<?>> all = new ArrayList<>();
            for (App<RecordCodecBuilder.Mu<O>, ?> p : parts) all.addAll(((RecordCodecBuilder<O, ?>) p).fields);
            return new RecordCodecBuilder<>(all);
        }
    }
}
