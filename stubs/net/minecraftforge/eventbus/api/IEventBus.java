// Stand-in of Forge's IEventBus for this mod (implemented by net.minecraftforge.eventbus.EventBus).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/**
 * Unlike Forge's IEventBus, there is no unregister.
 */
public interface IEventBus {
    /** A Class: its static @SubscribeEvent methods; an instance: its non-static ones. */
    void register(Object target);

    /** The event type is the consumer's argument type, resolved with TypeResolver. */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Runs the listeners of this event's type and supertypes; true when the event ends canceled. */
    boolean post(Event event);
}
