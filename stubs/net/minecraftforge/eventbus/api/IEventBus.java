// Stand-in for Forge 47 (net.minecraftforge), written from this mod's callers.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    void register(Object target);

    boolean post(Event event);
}
