// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Minecraft): only what the mod uses, plus plain hooks for the console host.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

/**
 * The client, living in the same JVM as the server (as in single player). The console host sets the local
 * player, the client level and the server; screens, key mappings and sounds run through here.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    public LocalPlayer f_91074_;
    /** level (SRG name) */
    public ClientLevel f_91073_;
    /** level (plain name, kept equal to f_91073_) */
    public ClientLevel level;
    /** screen */
    public Screen f_91080_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** hitResult */
    public HitResult f_91077_;
    /** levelRenderer */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** gui */
    public final net.minecraft.client.gui.Gui f_91065_ = new net.minecraft.client.gui.Gui();

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Camera camera = new Camera();
    private MinecraftServer singleplayerServer;
    private ResourceManager resourceManager;
    private boolean paused;
    private long clientTicks;

    protected Minecraft() {}

    /** getInstance (SRG) */
    public static Minecraft m_91087_() { return INSTANCE; }

    /** getInstance (plain) */
    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * setScreen: closes the old screen (removed), opens the new one with init(minecraft, width, height).
     * Opening a screen releases held keys, as the real client does.
     */
    public void m_91152_(Screen screen) {
        Screen old = this.f_91080_;
        if (old != null && old != screen) old.m_7861_();
        this.f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** getWindow */
    public Window m_91268_() { return window; }
    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }
    /** getTextureManager */
    public TextureManager m_91097_() { return textureManager; }
    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    /** getResourceManager (null until the host sets one) */
    public ResourceManager m_91098_() { return resourceManager; }
    /** isPaused */
    public boolean m_91104_() { return paused; }
    /** getSingleplayerServer */
    public MinecraftServer m_91092_() { return singleplayerServer; }
    /** Host: the integrated server's player of the local player (who the client's packets reach), or null. */
    public net.minecraft.server.level.ServerPlayer serverPlayerForHost() {
        return singleplayerServer == null || f_91074_ == null ? null : singleplayerServer.m_6846_().m_11259_(f_91074_.m_20148_());
    }
    /** getCameraEntity */
    public Entity m_91288_() { return f_91074_; }

    /** tell(Runnable): one thread in the console host, so the task runs now. */
    public void m_6937_(Runnable task) { task.run(); }

    // ---- console host ----

    /** Host: set the local player (a LocalPlayer with the server player's UUID). */
    public void setPlayer(LocalPlayer player) { this.f_91074_ = player; }

    /** Host: set the client level (both the SRG and the plain field). */
    public void setLevel(ClientLevel level) { this.f_91073_ = level; this.level = level; }

    /** Host: the integrated server the client talks to. */
    public void setSingleplayerServer(MinecraftServer server) { this.singleplayerServer = server; }

    /** Host: one client tick: ticks the open screen, then draws the frame (camera set up, the level's entities and render stages, the hands, the HUD). (Client tick events are posted by the host.) */
    public void tickClient() {
        clientTicks++;
        // The server's position packets: the local player stands where its server player stands.
        net.minecraft.server.level.ServerPlayer self = serverPlayerForHost();
        if (self != null) {
            f_91074_.m_6034_(self.m_20185_(), self.m_20186_(), self.m_20189_());
            f_91074_.m_146922_(self.m_146908_());
            f_91074_.m_146926_(self.m_146909_());
        }
        if (f_91080_ != null) f_91080_.m_86600_();
        // the frame drawn after the tick: GameRenderer.renderLevel sets the camera up first
        if (f_91073_ != null && m_91288_() != null) {
            camera.m_90575_(f_91073_, m_91288_(), !f_91066_.m_92176_().m_90612_(), f_91066_.m_92176_() == CameraType.THIRD_PERSON_FRONT, 1.0F);
            // then LevelRenderer.renderLevel draws the level's entities and Forge's stages, then the hands in first person
            com.mojang.blaze3d.vertex.PoseStack poseStack = new com.mojang.blaze3d.vertex.PoseStack();
            net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers = new net.minecraft.client.renderer.MultiBufferSource.BufferSource();
            f_91060_.m_109599_(poseStack, 1.0F, (int) clientTicks, camera, buffers);
            int level = buffers.verticesForHost();
            f_91063_.m_109120_(poseStack, camera, 1.0F, buffers);
            if (!camera.m_90594_()) f_91060_.handsDrawnForHost(m_91288_(), buffers.verticesForHost() - level);
            drawGuiForHost();
        }
    }

    /** Host: GameRenderer.render's GUI part, drawn after the level: unless F1 hid it with no screen open, the Gui's overlays. */
    public net.minecraft.client.gui.GuiGraphics drawGuiForHost() {
        net.minecraft.client.gui.GuiGraphics graphics = new net.minecraft.client.gui.GuiGraphics(this);
        if (!f_91066_.f_92062_ || f_91080_ != null) f_91065_.m_280421_(graphics, 1.0F);
        return graphics;
    }

    /** The main camera (host may place it). */
    public Camera getMainCamera() { return camera; }
}
