// Stand-in for MCA Reborn (forge.net.mca.entity.VillagerLike): what the mod's MCA bridge reaches by name and reflection.
package forge.net.mca.entity;

import forge.net.mca.entity.ai.brain.VillagerBrain;

public interface VillagerLike {
    VillagerBrain getVillagerBrain();
}
