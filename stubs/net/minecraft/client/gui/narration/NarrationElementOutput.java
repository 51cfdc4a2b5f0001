// Stand-in of Minecraft's NarrationElementOutput for this mod: narration is not produced.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
