// Stand-in for MCA Reborn (forge.net.mca.entity.ai.MoveState): what the mod's bridge reaches by reflection.
package forge.net.mca.entity.ai;

public enum MoveState { MOVE, STAY, FOLLOW }
