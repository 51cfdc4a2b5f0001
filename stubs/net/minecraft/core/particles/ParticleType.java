// Stand-in of Minecraft's ParticleType for this mod.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
