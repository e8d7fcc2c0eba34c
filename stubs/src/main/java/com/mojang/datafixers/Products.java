// Stand-in for DataFixerUpper (com.mojang.datafixers.Products): groups of codec fields (1 to 4).
package com.mojang.datafixers;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;

public final class Products {
    private Products() {}

    /**
     * These nested function types take the place of DataFixerUpper's Function3 and Function4,
     * which its P3 and P4 accept.
     */
    public interface F3<A, B, C, R> { R apply(A a, B b, C c); }

    public interface F4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }

    public static final class P1<F extends K1, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) { this.t1 = t1; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function<T1, R> fn) {
            // Parts go to the stub's combine in order; DataFixerUpper builds the result with the
            // instance's map and ap methods.
            return instance.combine(List.of(t1), v -> fn.apply((T1) v[0]));
        }
    }

    public static final class P2<F extends K1, T1, T2> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;

        public P2(App<F, T1> t1, App<F, T2> t2) { this.t1 = t1; this.t2 = t2; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, BiFunction<T1, T2, R> fn) {
            return instance.combine(List.of(t1, t2), v -> fn.apply((T1) v[0], (T2) v[1]));
        }
    }

    public static final class P3<F extends K1, T1, T2, T3> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;

        public P3(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) { this.t1 = t1; this.t2 = t2; this.t3 = t3; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, F3<T1, T2, T3, R> fn) {
            return instance.combine(List.of(t1, t2, t3), v -> fn.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public static final class P4<F extends K1, T1, T2, T3, T4> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        private final App<F, T4> t4;

        public P4(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) {
            this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4;
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, F4<T1, T2, T3, T4, R> fn) {
            return instance.combine(List.of(t1, t2, t3, t4), v -> fn.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }
}
