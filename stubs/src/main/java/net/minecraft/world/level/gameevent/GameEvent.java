// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.gameevent.GameEvent): only what the mod uses (game events are accepted, not listened to).
package net.minecraft.world.level.gameevent;

public class GameEvent {
    /** PRIME_FUSE */
    public static final GameEvent f_157776_ = new GameEvent("prime_fuse", 16);

    private final String name;

    public GameEvent(String name, int notificationRadius) {
        this.name = name;
    }

    @Override
    public String toString() { return "GameEvent{" + name + "}"; }
}
