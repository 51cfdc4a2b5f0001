// Stand-in of Minecraft's Level for this mod: blocks over a flat ground (a container's contents spill when its block goes), light, time, entities and sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = dimension("overworld");

    private static ResourceKey<Level> dimension(String name) {
        return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation(name));
    }

    /** A played sound, as the level heard it. */
    public record PlayedSound(Player except, SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) { }

    /** Everything a level holds. The client level shares its server level's world. */
    public static final class World {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<Long, Integer> columnTop = new HashMap<>();
        final Map<BlockPos, Integer> lights = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
        final List<Entity> entities = new ArrayList<>();
        public final List<PlayedSound> sounds = new ArrayList<>();
        /** the top of the flat ground: grass here, dirt and stone below, bedrock at the bottom; MIN_VALUE for none */
        public int groundTop = Integer.MIN_VALUE;
        public Biome biome = Biome.PLAINS;
        public long gameTime;
        public long dayTime;
        public Difficulty difficulty = Difficulty.NORMAL;
    }

    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    /** isClientSide */
    public final boolean f_46443_;
    protected final World world;
    private final ResourceKey<Level> dimension;

    protected Level(World world, ResourceKey<Level> dimension, boolean clientSide) {
        this.world = world;
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public World world() { return world; }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    /**
     * Always null in this stub, where a server-side Minecraft level returns its server.
     */
    @Override public MinecraftServer m_7654_() { return null; }
    @Override public Difficulty m_46791_() { return world.difficulty; }
    /**
     * Only the difficulty goes in here, while Minecraft's also weighs game time, the chunk's
     * inhabited time and the moon phase.
     */
    @Override public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(world.difficulty); }

    // ------------------------------------------------------------------ time

    /** getGameTime */
    public long m_46467_() { return world.gameTime; }
    /** getDayTime */
    @Override public long m_46468_() { return world.dayTime; }

    /** getSkyDarken: 0 at noon, 11 at midnight, from the sun's angle */
    public int m_7445_() {
        // Rain and thunder are ignored here, though in Minecraft they darken the sky too.
        double f = (world.dayTime % 24000L) / 24000.0 - 0.25;
        if (f < 0) f += 1;
        f = f + ((1.0 - (Math.cos(f * Math.PI) + 1.0) / 2.0) - f) / 3.0;
        double h = 1.0 - (Math.cos(f * Math.PI * 2.0) * 2.0 + 0.5);
        return (int) (Math.max(0.0, Math.min(1.0, h)) * 11.0);
    }

    /** isDay */
    public boolean m_46461_() { return m_7445_() < 4; }
    /** isNight */
    public boolean m_46462_() { return !m_46461_(); }

    // ------------------------------------------------------------------ blocks

    @Override public int m_141937_() { return -64; }
    /**
     * The build limits and sea level are fixed for every dimension here; Minecraft takes them from
     * the dimension type.
     */
    @Override public int m_151558_() { return 320; }
    @Override public int m_5736_() { return 63; }

    private BlockState groundAt(int y) {
        int top = world.groundTop;
        // Outside the build height this gives plain air, where Minecraft gives void air.
        if (top == Integer.MIN_VALUE || y > top || y < m_141937_()) return Blocks.f_50016_.m_49966_();
        if (y == m_141937_()) return Blocks.f_50752_.m_49966_();
        if (y == top) return Blocks.f_50440_.m_49966_();
        return y >= top - 3 ? Blocks.f_50493_.m_49966_() : Blocks.f_50069_.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = world.blocks.get(pos.m_7949_());
        return s != null ? s : groundAt(pos.m_123342_());
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: neighbours are not notified and nothing is sent to clients, as
        // Minecraft would do for the matching flags.
        BlockPos p = pos.m_7949_();
        if (p.m_123342_() < m_141937_() || p.m_123342_() >= m_151558_()) return false;
        BlockState old = m_8055_(p);
        world.blocks.put(p, state);
        world.columnTop.merge(column(p.m_123341_(), p.m_123343_()), p.m_123342_(), Math::max);
        if (state.m_60791_() > 0) world.lights.put(p, state.m_60791_());
        else world.lights.remove(p);
        if (old.m_60734_() != state.m_60734_()) {
            if (world.blockEntities.remove(p) instanceof Container c) {     // a container's contents spill
                for (int i = 0; i < c.m_6643_(); i++) {
                    if (!c.m_8020_(i).m_41619_()) m_7967_(new ItemEntity(this, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, c.m_8020_(i)));
                }
            }
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntity be = eb.m_142194_(p, state);
                be.m_142339_(this);
                world.blockEntities.put(p, be);
            }
        }
        return true;
    }

    /** removeBlock */
    public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }
    /** destroyBlock */
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }

    /** destroyBlock(pos, drop, entity) */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity entity) {
        // The drop flag and entity are ignored, so no items drop and no break effect plays, unlike
        // Minecraft's destroyBlock.
        if (m_8055_(pos).m_60795_()) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** blockEvent: a block's animation (a chest lid); nothing to show in the stand-in */
    public void m_7696_(BlockPos pos, Block block, int type, int data) { }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return world.blockEntities.get(pos.m_7949_()); }

    /** the block entities kept, by position */
    public Map<BlockPos, BlockEntity> blockEntities() { return world.blockEntities; }

    /** the placed blocks that differ from the flat ground */
    public Map<BlockPos, BlockState> placedBlocks() { return world.blocks; }

    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    private int columnTop(int x, int z) {
        return Math.max(world.groundTop, world.columnTop.getOrDefault(column(x, z), Integer.MIN_VALUE));
    }

    // ------------------------------------------------------------------ light and height

    @Override
    public boolean m_45527_(BlockPos pos) {
        int top = columnTop(pos.m_123341_(), pos.m_123343_());
        for (int y = pos.m_123342_(); y <= top; y++) {
            if (m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).blocksSky()) return false;
        }
        return true;
    }

    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Sky light is all or nothing here; Minecraft's sky light fades under cover and spreads
        // sideways.
        if (layer == LightLayer.SKY) return m_45527_(pos) ? 15 : 0;
        int best = 0;
        for (Map.Entry<BlockPos, Integer> e : world.lights.entrySet()) {
            // Block light falls by one per block of Manhattan distance, with nothing blocking it;
            // Minecraft's light engine spreads it around solid blocks.
            best = Math.max(best, e.getValue() - e.getKey().m_123333_(pos));
        }
        return best;
    }

    @Override
    public int m_46803_(BlockPos pos) {
        return Math.max(m_45517_(LightLayer.BLOCK, pos), m_45517_(LightLayer.SKY, pos) - m_7445_());
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = columnTop(x, z); y >= m_141937_(); y--) {
            if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        }
        return m_141937_();
    }

    @Override
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /**
     * One biome covers every position here; Minecraft's biome varies by place.
     */
    @Override
    public Holder<Biome> m_204166_(BlockPos pos) { return Holder.m_205709_(world.biome); }

    /** loaded: within the build height and the view distance of a player */
    @Override
    public boolean m_46805_(BlockPos pos) {
        // Whether a position is loaded follows only the players' chunk distance here; Minecraft
        // asks the chunk source, so forced chunks count too.
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) return false;
        int cx = pos.m_123341_() >> 4, cz = pos.m_123343_() >> 4, range = viewDistance();
        for (Player p : m_6907_()) {
            if (Math.abs((p.m_20183_().m_123341_() >> 4) - cx) <= range && Math.abs((p.m_20183_().m_123343_() >> 4) - cz) <= range) return true;
        }
        return false;
    }

    @Override
    public boolean m_46749_(BlockPos pos) { return m_46805_(pos); }

    protected int viewDistance() { return 10; }

    // ------------------------------------------------------------------ rays and collisions

    @Override
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_(), d = to.m_82546_(from);
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int ex = (int) Math.floor(to.f_82479_), ey = (int) Math.floor(to.f_82480_), ez = (int) Math.floor(to.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.f_82479_);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.f_82480_);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.f_82481_);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? (x + 1 - from.f_82479_) : (from.f_82479_ - x));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? (y + 1 - from.f_82480_) : (from.f_82480_ - y));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? (z + 1 - from.f_82481_) : (from.f_82481_ - z));
        // The walk stops after 1024 cells, whereas Minecraft's block traversal has no step cap.
        for (int steps = 0; steps < 1024; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipBlock(ctx, pos, from, to);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += tdx; }
            else if (ty <= tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        Vec3 back = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, Direction.m_122366_(back.f_82479_, back.f_82480_, back.f_82481_), BlockPos.m_274446_(to));
    }

    private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = m_8055_(pos);
        VoxelShape shape = state.m_60812_(this, pos);
        if (shape.m_83281_() && ctx.fluid() != ClipContext.Fluid.NONE && state.m_278721_()) shape = VoxelShape.BLOCK;
        if (shape.m_83281_()) return null;
        AABB box = shape.m_83215_().m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        Optional<Vec3> at = box.m_82371_(from, to);
        if (at.isEmpty()) return null;
        Vec3 h = at.get();
        Direction face = Direction.UP;
        double best = Double.MAX_VALUE;
        double[][] faces = {{box.f_82288_, h.f_82479_}, {box.f_82291_, h.f_82479_}, {box.f_82289_, h.f_82480_},
                {box.f_82292_, h.f_82480_}, {box.f_82290_, h.f_82481_}, {box.f_82293_, h.f_82481_}};
        Direction[] dirs = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        for (int i = 0; i < 6; i++) {
            double gap = Math.abs(faces[i][0] - faces[i][1]);
            if (gap < best) { best = gap; face = dirs[i]; }
        }
        return new BlockHitResult(h, face, pos, false);
    }

    @Override
    public boolean m_45756_(Entity entity, AABB box) {
        // Only block shapes are checked; Minecraft's noCollision also counts collidable entities
        // and the world border.
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    VoxelShape s = m_8055_(p).m_60812_(this, p);
                    if (!s.m_83281_() && s.m_83215_().m_82386_(x, y, z).m_82381_(box)) return false;
                }
        return true;
    }

    // ------------------------------------------------------------------ entities

    /** every entity in the level, in the order they came */
    public List<Entity> entities() { return world.entities; }

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || world.entities.contains(entity)) return false;
        entity.m_284535_(this);
        world.entities.add(entity);
        return true;
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : world.entities) if (e instanceof Player p && !p.m_213877_()) out.add(p);
        return out;
    }

    @Override
    public Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    @Override
    public Player m_45930_(Entity entity, double distance) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (!p.m_6084_() || p.m_5833_()) continue;
            double sq = p.m_20280_(entity);
            if ((distance < 0 || sq < distance * distance) && sq < bestSq) {
                best = p;
                bestSq = sq;
            }
        }
        return best;
    }

    @Override
    public List<Entity> m_45933_(Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : world.entities) if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box)) out.add(e);
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : world.entities) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> !e.m_5833_()); }

    // ------------------------------------------------------------------ sounds and particles

    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** playSound(player, x, y, z, ...) */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Sounds are only recorded in the world's list, where Minecraft sends them to nearby
        // players or plays them on the client.
        world.sounds.add(new PlayedSound(except, sound, source, x, y, z, volume, pitch));
    }
}
