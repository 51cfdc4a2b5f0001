// Stand-in of Minecraft's ServerLevel for this mod: the server's world, its ticks, data and particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /** The particles sent to the players, as the level sent them. */
    public final List<SentParticles> particles = new ArrayList<>();

    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count) { }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(new World(), dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }
    /** getChunkSource */
    public ServerChunkCache m_7726_() { return chunkSource; }

    /** setDayTime */
    public void m_8615_(long time) { world.dayTime = time; }

    /** getSharedSpawnPos: on top of the ground at the origin */
    public BlockPos m_220360_() { return m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.f_121853_); }

    @Override
    protected int viewDistance() { return server.m_6846_().m_11312_(); }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.m_6907_()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }

    /** getPlayers */
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        return m_6907_().stream().filter(filter).map(p -> (ServerPlayer) p).toList();
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities()); }

    /** getEntities(test, filter) */
    public <T extends Entity> List<T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            T t = test.m_141992_(e);
            if (t != null && !e.m_213877_() && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** sendParticles: nothing is drawn; the burst is kept, the count is what was asked */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        particles.add(new SentParticles(particle, x, y, z, count));
        return count;
    }

    /** tick: time goes on, every entity but the players ticks, the removed ones leave */
    public void m_8793_(java.util.function.BooleanSupplier hasTime) {
        world.gameTime++;
        world.dayTime++;
        for (Entity e : new ArrayList<>(entities())) {
            if (!e.m_213877_() && !(e instanceof Player)) e.m_8119_();
        }
        entities().removeIf(Entity::m_213877_);
    }
}
