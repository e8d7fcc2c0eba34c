// Stand-in for Minecraft 1.20.1 (net.minecraft.client.player.LocalPlayer): only what the mod uses. The console host makes
// one with the server player's UUID and sets it on Minecraft; messages shown to it are kept for the host to print. Each
// client tick it reads the movement key mappings and hands its input to its server player.
package net.minecraft.client.player;

import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends AbstractClientPlayer implements IAnimatedPlayer {
    private final Minecraft minecraft;
    private final List<String> shownMessages = new ArrayList<>();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.minecraft = minecraft;
    }

    /** Host: a local player for the given server player's identity, in the client's level. */
    public LocalPlayer(ClientLevel level, UUID uuid, String name) { this(Minecraft.m_91087_(), level, uuid, name); }

    /** displayClientMessage: kept for the host (prefixed "[action bar] " when shown above the hotbar). */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        synchronized (shownMessages) { shownMessages.add((actionBar ? "[action bar] " : "") + message.getString()); }
    }

    @Override
    public void m_213846_(Component message) { m_5661_(message, false); }

    /** Host: take (and clear) the messages shown to this player. */
    public List<String> drainShownMessages() {
        synchronized (shownMessages) {
            List<String> out = new ArrayList<>(shownMessages);
            shownMessages.clear();
            return out;
        }
    }

    /**
     * The input half of aiStep (KeyboardInput.tick and the sprint rule): the held movement mappings make the impulses
     * (0.3 of them sneaking); the sprint mapping starts a sprint going forward, which ends when not going forward. They
     * reach the server's player by its input and sprint packets, and that player moves by them (on the stand-in the
     * server moves players, and its position packets bring this one along).
     */
    public void tickInput() {
        MinecraftServer server = minecraft.m_91092_();
        ServerPlayer self = server == null ? null : server.m_6846_().m_11259_(m_20148_());
        if (self == null) return;
        net.minecraft.client.Options o = minecraft.f_91066_;
        float forward = (o.f_92085_.m_90857_() ? 1 : 0) - (o.f_92087_.m_90857_() ? 1 : 0);
        float left = (o.f_92086_.m_90857_() ? 1 : 0) - (o.f_92088_.m_90857_() ? 1 : 0);
        if (m_6144_()) {
            forward *= 0.3F;
            left *= 0.3F;
        }
        m_6858_(self.m_20142_()); // the server's entity data: its player's sprinting flag
        boolean sprint = m_20142_() ? forward > 0 : forward >= 0.8F && o.f_92091_.m_90857_() && !m_6117_();
        if (sprint != m_20142_()) {
            m_6858_(sprint);
            self.m_6858_(sprint);
        }
        self.m_8980_(left, forward, o.f_92089_.m_90857_(), m_6144_());
    }

    /** closeContainer: closes the open screen and, as the close packet would, the server player's open menu. */
    public void m_6915_() {
        this.f_36096_ = this.f_36095_;
        MinecraftServer server = minecraft.m_91092_();
        ServerPlayer serverPlayer = server == null ? null : server.m_6846_().m_11259_(m_20148_());
        if (serverPlayer != null) {
            serverPlayer.f_36096_.m_6877_(serverPlayer);
            serverPlayer.f_36096_ = serverPlayer.f_36095_;
            serverPlayer.f_36095_.m_182423_(); // the inventory's slots as they are now (the closed menu may have moved some)
        }
        if (minecraft.f_91080_ != null) minecraft.m_91152_(null);
    }
}
