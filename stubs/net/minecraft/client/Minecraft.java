// Stand-in of Minecraft's Minecraft (the client) for this mod: the local player, client level, open screen and the client's managers.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private MinecraftServer localServer;
    private float partialTick;
    private GuiGraphics lastFrame;

    /** A new client becomes the instance getInstance returns. */
    public Minecraft() {
        instance = this;
    }

    /** getInstance: the current client, made on first use when none was set up. */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) new Minecraft();
        return instance;
    }

    /**
     * setScreen: the old screen is told it was removed, the new one is initialised at the fixed GUI size.
     * Null outside a world shows the title screen. Forge posts ScreenEvent.Opening, then Closing for the old one.
     */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        Screen old = f_91080_;
        if (screen != null) MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(old, screen));
        if (old != null && old != screen) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }
    /** getWindow */
    public Window m_91268_() { return window; }
    /** getFrameTime: the partial tick of the frame being drawn. */
    public float m_91296_() { return partialTick; }
    /** isLocalServer: an integrated server runs in this process. */
    public boolean m_91091_() { return localServer != null; }
    /** getTextureManager */
    public TextureManager m_91097_() { return textureManager; }
    /** getResourceManager */
    public ResourceManager m_91098_() { return resourceManager; }

    public EntityRenderDispatcher entityRenderDispatcher() { return entityRenderDispatcher; }

    public MinecraftServer localServer() { return localServer; }

    public void setLocalServer(MinecraftServer server) { this.localServer = server; }

    /** execute: queues a task for the client thread; runTasks runs it. Safe from any thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks, including those they queue. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void addReloadListener(ResourceManagerReloadListener listener) { reloadListeners.add(listener); }

    /** Tells every reload listener that resources were reloaded. */
    public void reloadResources() {
        for (ResourceManagerReloadListener listener : reloadListeners) listener.m_6213_(resourceManager);
    }

    public List<ResourceManagerReloadListener> reloadListeners() { return Collections.unmodifiableList(reloadListeners); }

    /**
     * Draws one frame: in a world, RenderGuiEvent.Post (the HUD overlays); then the open screen.
     * Returns the GuiGraphics, whose strings() tell what shows.
     */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(window.m_85445_(), window.m_85446_());
        if (f_91073_ != null) MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        if (f_91080_ != null) f_91080_.m_88315_(graphics, mouseX, mouseY, partialTick);
        lastFrame = graphics;
        return graphics;
    }

    /** The GuiGraphics of the last frame drawn, or null. */
    public GuiGraphics lastFrame() { return lastFrame; }
}
