// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.core.util.SetableSupplier): only what the mod uses.
package dev.kosmx.playerAnim.core.util;

import java.util.function.Supplier;

public class SetableSupplier<T> implements Supplier<T> {
    private T object;

    public void set(T object) { this.object = object; }

    @Override
    public T get() { return object; }
}
