// Stand-in for Forge 47 (net.minecraftforge.event.entity.SpawnPlacementRegisterEvent): spawn rules of entity types (mod bus).
package net.minecraftforge.event.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    public enum Operation { OR, AND, REPLACE }

    /** One register(...) call, kept for the host / spawn code to read. */
    public record Placement(EntityType<?> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap,
                            SpawnPlacements.SpawnPredicate<?> predicate, Operation operation) {}

    private final List<Placement> placements = new ArrayList<>();

    public SpawnPlacementRegisterEvent() {}

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType,
                                            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate,
                                            Operation operation) {
        // Calls are only appended here, with no check or merge, while Forge combines a repeated
        // entity type's predicates by the given operation.
        placements.add(new Placement(entityType, placementType, heightmap, predicate, operation));
    }

    public List<Placement> getPlacements() { return Collections.unmodifiableList(placements); }
}
