// Stand-in of Forge's RegisterClientReloadListenersEvent for this mod: records the reload listeners registered.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    /**
     * This stub only collects listeners; Forge's event adds them to the resource manager.
     */
    public void registerReloadListener(ResourceManagerReloadListener listener) { listeners.add(listener); }

    public List<ResourceManagerReloadListener> listeners() { return Collections.unmodifiableList(listeners); }
}
