// Stand-in for Minecraft 1.20.1 (net.minecraft.server.packs.resources.Resource): one data file, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Resource {
    @FunctionalInterface
    public interface IoSupplier<T> {
        T get() throws IOException;
    }

    private final IoSupplier<InputStream> streamSupplier;

    public Resource(String sourcePackId, IoSupplier<InputStream> streamSupplier) {
        // sourcePackId is dropped here; the game's Resource keeps its source pack and reports its
        // id.
        this.streamSupplier = streamSupplier;
    }

    /** open */
    public InputStream m_215507_() throws IOException { return streamSupplier.get(); }

    /** openAsReader (UTF-8) */
    public BufferedReader m_215508_() throws IOException {
        return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8));
    }
}
