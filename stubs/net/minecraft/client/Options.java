// Stand-in of Minecraft's Options for this mod.
package net.minecraft.client;

public class Options {
    /** hideGui */
    public boolean f_92062_;
}
