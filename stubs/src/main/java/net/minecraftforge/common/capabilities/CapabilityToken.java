// Stand-in for Forge 47 (net.minecraftforge.common.capabilities.CapabilityToken): carries the capability type as its generic argument.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    /** The type argument of the anonymous subclass, e.g. "com.x.IFoo". */
    protected final String getType() {
        Type sup = getClass().getGenericSuperclass();
        if (!(sup instanceof ParameterizedType pt)) {
            throw new IllegalStateException("CapabilityToken must be created as an anonymous subclass: new CapabilityToken<>(){}");
        }
        Type arg = pt.getActualTypeArguments()[0];
        Type raw = arg instanceof ParameterizedType p ? p.getRawType() : arg;
        return raw.getTypeName();
    }

    @Override
    public String toString() { return "CapabilityToken[" + getType() + "]"; }
}
