// Stand-in of Minecraft's ParticleTypes for this mod: the vanilla particles the mod and its definitions name.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleTypes {
    /** SMOKE */
    public static final SimpleParticleType f_123762_ = reg("smoke");

    private static SimpleParticleType reg(String name) {
        SimpleParticleType type = new SimpleParticleType();
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation(name), type);
        return type;
    }
}
