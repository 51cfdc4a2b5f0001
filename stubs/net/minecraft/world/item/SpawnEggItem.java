// Stand-in of Minecraft's SpawnEggItem for this mod: spawns its creature where it is used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }

    /** getType */
    public EntityType<?> m_43228_() { return null; }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Unlike Minecraft's spawn egg, this stub does not check for a clicked spawner block,
        // whose mob type Minecraft sets instead of spawning a creature.
        Level level = context.m_43725_();
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        BlockPos clicked = context.m_8083_();
        Direction face = context.m_43719_();
        BlockPos pos = level.m_8055_(clicked).m_60812_(level, clicked).m_83281_() ? clicked : clicked.m_121945_(face);
        // getType returns null in this stub, while Minecraft's returns the egg's entity type.
        if (m_43228_().m_20592_(server, context.m_43722_(), context.m_43723_(), pos, MobSpawnType.SPAWN_EGG, true,
                !clicked.equals(pos) && face == Direction.UP) != null) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
