// Stand-in for DataFixerUpper (com.mojang.serialization.Codec): codec objects can be built; encoding is not done.
package com.mojang.serialization;

import java.util.function.Supplier;

public interface Codec<A> {
    Codec<Double> DOUBLE = new Codec<>() {};

    /** A codec that always yields the supplied value. */
    static <A> Codec<A> unit(Supplier<A> value) {
        return new Codec<>() {
            @Override
            public A unitValue() { return value.get(); }
        };
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }

    /** Plain: the value a unit codec yields (null for other codecs). */
    default A unitValue() { return null; }
}
