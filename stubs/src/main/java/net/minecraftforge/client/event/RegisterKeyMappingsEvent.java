// Stand-in for Forge 47 (net.minecraftforge.client.event.RegisterKeyMappingsEvent): only what the mod uses, plus the
// list of registered mappings the host can print.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public RegisterKeyMappingsEvent(Options options) {}

    public void register(KeyMapping key) {
        synchronized (REGISTERED) { if (!REGISTERED.contains(key)) REGISTERED.add(key); }
    }
}
