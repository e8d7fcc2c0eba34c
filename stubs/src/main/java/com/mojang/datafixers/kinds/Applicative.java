// Stand-in for DataFixerUpper (com.mojang.datafixers.kinds.Applicative): only what Products.apply needs.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu extends K1 {
    }

    /** Combines the parts into one value of kind F, built by fn from the parts' values in order. */
    <R> App<F, R> combine(List<App<F, ?>> parts, Function<Object[], R> fn);
}
