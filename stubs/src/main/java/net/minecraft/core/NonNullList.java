// Stand-in for Minecraft 1.20.1 (net.minecraft.core.NonNullList): a list that never holds null.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> delegate;
    private final E defaultValue;

    protected NonNullList(List<E> delegate, E defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    /** create(): growable */
    public static <E> NonNullList<E> m_122779_() { return new NonNullList<>(new ArrayList<>(), null); }

    /** withSize(size, fill): fixed size */
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        Objects.requireNonNull(fill);
        Object[] arr = new Object[size];
        Arrays.fill(arr, fill);
        return new NonNullList<>(Arrays.asList((E[]) arr), fill);
    }

    @Override
    public E get(int i) { return delegate.get(i); }

    @Override
    public E set(int i, E value) { return delegate.set(i, Objects.requireNonNull(value)); }

    @Override
    public void add(int i, E value) { delegate.add(i, Objects.requireNonNull(value)); }

    @Override
    public E remove(int i) { return delegate.remove(i); }

    @Override
    public int size() { return delegate.size(); }

    @Override
    public void clear() {
        if (defaultValue == null) {
            super.clear();
        } else {
            for (int i = 0; i < size(); i++) set(i, defaultValue);
        }
    }
}
