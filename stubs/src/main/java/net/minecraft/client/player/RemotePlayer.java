// Stand-in for Minecraft 1.20.1 (net.minecraft.client.player.RemotePlayer): the client's copy of another player, added,
// moved and removed as the server's player packets tell.
package net.minecraft.client.player;

import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer implements IAnimatedPlayer {
    public RemotePlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }
}
