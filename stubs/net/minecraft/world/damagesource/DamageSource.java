// Stand-in of Minecraft's DamageSource for this mod: what hurt an entity.
package net.minecraft.world.damagesource;

public class DamageSource {
    private final String type;

    public DamageSource(String type) {
        this.type = type;
    }

    @Override
    public String toString() { return "DamageSource (" + type + ")"; }
}
