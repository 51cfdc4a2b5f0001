// Stand-in host for this mod, not Minecraft API: loads the mod as Forge would, runs the integrated
// server and its client, and gives a run or a test the few hands a player has.
package standin;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class Game {
    /** the top of the flat ground the launcher lays; players stand one above */
    public static final int GROUND = 63;

    public final String modId;
    public final Object mod;
    public final IEventBus modBus = new EventBus();
    public final Map<ResourceKey<CreativeModeTab>, List<Item>> tabs = new LinkedHashMap<>();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final Minecraft mc;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final LocalPlayer localPlayer;
    private final Camera camera;
    public float cameraYaw, cameraPitch, cameraRoll;
    public double fov;
    /** the movement keys the player holds, as the client reads them each tick */
    public final Input input = new Input();

    private Game() throws ReflectiveOperationException, IOException, URISyntaxException {
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        URL toml = Game.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the classpath");
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the first modId line in mods.toml is read, so only one mod is loaded; Forge loads
        // each mod the file lists.
        Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
        if (!m.find()) throw new IllegalStateException("mods.toml names no modId");
        modId = m.group(1);

        // The mod's classes: its @Mod class is constructed, its subscribers registered on both buses for both sides.
        Object modInstance = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classesBeside(toml)) {
            Class<?> c = Class.forName(name, false, Game.class.getClassLoader());
            Mod modAnn = c.getAnnotation(Mod.class);
            if (modAnn != null && modAnn.value().equals(modId)) modInstance = c;
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))) subscribers.add(c);
        }
        if (modInstance == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
        for (Class<?> vanilla : List.of(Blocks.class, EntityType.class, MobEffects.class, ParticleTypes.class)) {
            Class.forName(vanilla.getName(), true, Game.class.getClassLoader());
        }
        mod = ((Class<?>) modInstance).getConstructor().newInstance();
        for (Class<?> c : subscribers) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            sub.bus().bus().get().register(c);
        }

        // The mod-bus events, in Forge's order.
        for (IForgeRegistry<?> registry : ForgeRegistries.inOrder()) modBus.post(new RegisterEvent(registry));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new FMLCommonSetupEvent());
        mc = new Minecraft();
        modBus.post(new FMLClientSetupEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        mc.entityRenderDispatcher().createRenderers(renderers.renderers());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        keyMappings.addAll(keys.mappings());
        RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
        modBus.post(reload);
        reload.listeners().forEach(mc::addReloadListener);
        mc.reloadResources();
        // Each tab's event is posted once, at load, and its list is kept; the real game builds tab
        // contents again later, such as when a world's enabled features change.
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(event);
            tabs.put(tab, event.getAcceptedItems());
        }

        // The title screen, then the integrated server with one overworld on a flat ground, and the player.
        mc.m_91152_(new TitleScreen());
        mc.runTasks();
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        level = server.m_129783_();
        level.world().groundTop = GROUND;
        level.m_8615_(1000L);
        player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev"));
        player.setPermissionLevel(4);
        mc.setLocalServer(server);
        // The client level is built straight from the server level in this one process, not from
        // packets sent by a server as in the game.
        mc.f_91073_ = new ClientLevel(level);
        localPlayer = new LocalPlayer(mc.f_91073_, player.m_36316_());
        mc.f_91074_ = localPlayer;
        camera = mc.entityRenderDispatcher().f_114358_;
        SimpleChannel.setClientPlayer(() -> player);
        server.m_6846_().m_11314_().add(player);
        level.m_7967_(player);
        localPlayer.syncFrom(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        mc.m_91152_(null);
    }

    /** Loads the mod and joins a world, as the start does. The game dir is run/ or -Dstandin.gameDir. */
    public static Game start() {
        try {
            return new Game();
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("The mod could not be loaded", e);
        }
    }

    /** Every class in the classpath root (folder or jar) that holds mods.toml. */
    private static List<String> classesBeside(URL toml) throws IOException, URISyntaxException {
        List<String> out = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class") && !n.contains("-"))
                        .forEach(n -> out.add(n.substring(0, n.length() - 6).replace('/', '.')));
            }
            return out;
        }
        Path root = Paths.get(toml.toURI()).getParent().getParent();
        try (Stream<Path> walk = Files.walk(root)) {
            walk.map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .filter(n -> n.endsWith(".class") && !n.contains("-"))
                    .forEach(n -> out.add(n.substring(0, n.length() - 6).replace('/', '.')));
        }
        return out;
    }

    // ------------------------------------------------------------------ time

    /** Runs ticks: the server's, then the client's. */
    public Game tick(int n) {
        for (int i = 0; i < n; i++) {
            // Server and client tick in turn on one thread, and the server is always told it has
            // time to finish its work; the game runs them on separate threads.
            server.m_5705_(() -> true);
            clientTick();
        }
        return this;
    }

    private void clientTick() {
        localPlayer.syncFrom(player);
        mc.runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(localPlayer, input));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        mc.runTasks();
        mc.m_91106_().tick();
        camera.setup(localPlayer.m_146892_(), localPlayer.m_146908_(), localPlayer.m_146909_());
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, 1.0, localPlayer.m_146908_(), localPlayer.m_146909_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        cameraYaw = angles.getYaw();
        cameraPitch = angles.getPitch();
        cameraRoll = angles.getRoll();
        // The FOV event starts at a fixed 70, and both viewport events use a partial tick of 1.0,
        // whatever options, effects or frame timing the game would use.
        ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(camera, 1.0, 70.0);
        MinecraftForge.EVENT_BUS.post(fovEvent);
        fov = fovEvent.getFOV();
        mc.renderFrame(0, 0);
    }

    /** Sets the time of day (0 is sunrise, 6000 noon, 18000 midnight). */
    public Game time(long dayTime) {
        level.m_8615_(dayTime);
        return this;
    }

    // ------------------------------------------------------------------ the world

    public Game place(BlockPos pos, BlockState state) {
        level.m_7731_(pos, state, 3);
        return this;
    }

    public Game breakBlock(BlockPos pos) {
        level.m_46961_(pos, false);
        return this;
    }

    /** Right-clicks a block face with the item in hand: Forge's RightClickBlock, unless canceled the block's use, then the item's useOn. */
    public Game use(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos))) return this;
        // The block's use runs even while the player sneaks holding an item, and only the main
        // hand is tried; vanilla skips the block in that case and tries both hands.
        if (level.m_8055_(pos).m_60664_(level, player, InteractionHand.MAIN_HAND, hit).m_19077_()) return this;
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (!held.m_41619_()) held.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        return this;
    }

    /** Moves the player, turned to the given yaw and pitch. */
    public Game moveTo(double x, double y, double z, float yaw, float pitch) {
        player.m_7678_(x, y, z, yaw, pitch);
        player.m_5616_(yaw);
        localPlayer.syncFrom(player);
        return this;
    }

    /** Turns the player to look at a point. */
    public Game lookAt(Vec3 at) {
        Vec3 d = at.m_82546_(player.m_146892_());
        float yaw = (float) Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
        return moveTo(player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
    }

    /** Goes to bed there, as a player right-clicking it: Forge's PlayerSleepInBedEvent, the bed becomes his respawn point, then he sleeps. */
    public Game sleep(BlockPos bed) {
        // The event's outcome is not read, so the player always sleeps; in Forge a listener can
        // set a sleeping problem that stops it.
        MinecraftForge.EVENT_BUS.post(new PlayerSleepInBedEvent(player, bed));
        player.m_9158_(level.m_46472_(), bed, player.m_146908_(), false, true);
        player.m_5802_(bed);
        return this;
    }

    public Game wake() {
        player.m_5796_();
        return this;
    }

    // ------------------------------------------------------------------ the client

    /** Presses a key: clicks the mappings bound to it, then the key event. */
    public Game pressKey(int glfwKey) {
        KeyMapping.press(glfwKey);
        // Only a press is posted (action 1, GLFW's PRESS), with scan code and modifiers 0, and no
        // release follows.
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(glfwKey, 0, 1, 0));
        return this;
    }

    public Screen screen() { return mc.f_91080_; }

    /** The strings the last frame drew. */
    public List<String> shown() {
        GuiGraphics frame = mc.renderFrame(0, 0);
        return frame.strings();
    }

    /** Clicks the active, visible widget of the open screen whose label is the text. */
    public Game click(String label) {
        Screen screen = mc.f_91080_;
        if (screen == null) throw new IllegalStateException("No screen is open");
        mc.renderFrame(0, 0); // widgets stand where the last frame drew them
        for (AbstractWidget w : screen.widgets()) {
            if (w.m_6035_().getString().equals(label) && w.f_93623_ && w.f_93624_) {
                screen.m_6375_(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, 0);
                mc.runTasks();
                return this;
            }
        }
        throw new IllegalStateException("No active widget labelled '" + label + "' on " + screen.getClass().getSimpleName());
    }

    /** Clicks the middle of the first string equal to text drawn after the string anchor (a card's id, a row's label). */
    public Game clickText(String anchor, String text) {
        GuiGraphics frame = mc.renderFrame(0, 0);
        List<String> drawn = frame.strings();
        for (int i = drawn.indexOf(anchor) + 1; i > 0 && i < drawn.size(); i++) {
            if (!drawn.get(i).equals(text)) continue;
            int[] at = frame.places().get(i);
            mc.f_91080_.m_6375_(at[0] + at[2] / 2.0, at[1] + 4, 0);
            mc.runTasks();
            return this;
        }
        throw new IllegalStateException("No '" + text + "' drawn after '" + anchor + "' on " + mc.f_91080_.getClass().getSimpleName());
    }

    /** Turns the mouse wheel over the middle of the open screen (positive: up). */
    public Game scroll(double delta) {
        mc.f_91080_.m_6050_(mc.f_91080_.f_96543_ / 2.0, mc.f_91080_.f_96544_ / 2.0, delta);
        return this;
    }

    /** Types into the focused box of the open screen. */
    public Game type(String text) {
        for (char c : text.toCharArray()) mc.f_91080_.m_5534_(c, 0);
        return this;
    }

    /** Presses a key on the open screen (GLFW key code). */
    public Game key(int glfwKey) {
        mc.f_91080_.m_7933_(glfwKey, 0, 0);
        mc.runTasks();
        return this;
    }

    // ------------------------------------------------------------------ the end

    public String summary() {
        Map<String, Integer> byType = new TreeMap<>();
        for (Entity e : level.entities()) byType.merge(String.valueOf(e.m_6095_()), 1, Integer::sum);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (!s.m_41619_()) items.add(s.toString());
        }
        return "Entities: " + byType + System.lineSeparator()
                + "Screen: " + (mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getSimpleName()) + System.lineSeparator()
                + "Inventory: " + items;
    }

    public void stop() {
        // Only the logout event is posted and the server hook cleared; a real stop also saves the
        // worlds and halts the server.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
