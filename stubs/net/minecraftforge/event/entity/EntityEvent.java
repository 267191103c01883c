// Stand-in for Forge 47 (net.minecraftforge), written from this mod's callers.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public static class Size extends EntityEvent {
        private final EntityDimensions oldSize;
        private EntityDimensions newSize;

        public Size(Entity entity, EntityDimensions oldSize) {
            super(entity);
            this.oldSize = oldSize;
            this.newSize = oldSize;
        }

        public EntityDimensions getOldSize() {
            return oldSize;
        }

        public EntityDimensions getNewSize() {
            return newSize;
        }

        /**
         * updateEyeHeight is ignored; Forge also recomputes the new eye height from it.
         */
        public void setNewSize(EntityDimensions size, boolean updateEyeHeight) {
            this.newSize = size;
        }
    }
}
