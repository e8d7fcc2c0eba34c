// Stand-in for DataFixerUpper (com.mojang.serialization.Codec): codec objects can be built; encoding is not done.
package com.mojang.serialization;

import java.util.function.Supplier;

public interface Codec<A> {

    /** A codec that always yields the supplied value. */
    static <A> Codec<A> unit(Supplier<A> value) {
        return new Codec<>() {
        };
    }
}
