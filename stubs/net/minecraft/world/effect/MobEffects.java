// Stand-in of Minecraft's MobEffects for this mod: the vanilla effects the mod and its definitions name.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    /** CONFUSION */
    public static final MobEffect f_19604_ = reg("nausea");
    /** BLINDNESS */
    public static final MobEffect f_19610_ = reg("blindness");
    /** NIGHT_VISION */
    public static final MobEffect f_19611_ = reg("night_vision");
    /** DARKNESS */
    public static final MobEffect f_216964_ = reg("darkness");

    private static MobEffect reg(String name) {
        MobEffect effect = new MobEffect();
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation(name), effect);
        return effect;
    }
}
