// Stand-in of Minecraft's ParticleOptions for this mod.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
