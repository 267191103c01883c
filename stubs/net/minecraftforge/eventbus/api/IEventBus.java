// Stand-in for Forge 47 (net.minecraftforge), written from this mod's callers.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);

    <E extends Event> void addListener(Class<E> type, Consumer<E> listener);

    boolean post(Event event);
}
