// Stand-in of Minecraft's BlockBehaviour for this mod: what a block is made of.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
    }

    public Properties properties() { return f_60439_; }

    /** getCollisionShape: a full block when it has collision, none otherwise; blocks of other shapes override it. */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos) {
        return f_60439_.hasCollision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    /** use: a player right-clicks the placed block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /**
     * Here m_60978_ sets only the destroy time, while Minecraft's strength also sets blast
     * resistance; m_280658_ and m_278788_ also remove collision here, which Minecraft's air and
     * liquid settings leave to noCollission.
     */
    public static class Properties {
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean isAir;
        public boolean liquid;
        public boolean blocksSky = true;
        public float destroyTime;
        public int lightEmission;
        public SoundType soundType = SoundType.f_56742_;

        public static Properties of() { return new Properties(); }

        /** copy: the same properties as another block. */
        public static Properties m_60926_(BlockBehaviour block) {
            // Only these fields are copied, while Minecraft's copy also takes the rest, such as
            // blast resistance.
            Properties p = new Properties(), o = block.f_60439_;
            p.hasCollision = o.hasCollision;
            p.canOcclude = o.canOcclude;
            p.isAir = o.isAir;
            p.liquid = o.liquid;
            p.blocksSky = o.blocksSky;
            p.destroyTime = o.destroyTime;
            p.lightEmission = o.lightEmission;
            p.soundType = o.soundType;
            return p;
        }

        /** strength */
        public Properties m_60978_(float destroyTime) { this.destroyTime = destroyTime; return this; }
        /** sound */
        public Properties m_60918_(SoundType sound) { this.soundType = sound; return this; }
        /** noOcclusion */
        public Properties m_60955_() { this.canOcclude = false; this.blocksSky = false; return this; }
        /** noCollission */
        public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; this.blocksSky = false; return this; }
        /** lightLevel, as a constant */
        public Properties light(int level) { this.lightEmission = level; return this; }
        /** air */
        public Properties m_280658_() { m_60910_(); this.isAir = true; return this; }
        /** liquid */
        public Properties m_278788_() { m_60910_(); this.liquid = true; return this; }
    }
}
