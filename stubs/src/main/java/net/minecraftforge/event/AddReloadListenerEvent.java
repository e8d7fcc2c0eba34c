// Stand-in for Forge 47 (net.minecraftforge.event.AddReloadListenerEvent): collects the server's data reload listeners.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public AddReloadListenerEvent() {}

    public void addListener(PreparableReloadListener listener) { listeners.add(listener); }

    /** The listeners added, in order (the host runs them over the classpath's data/). */
    public List<PreparableReloadListener> getListeners() { return Collections.unmodifiableList(listeners); }
}
