// Stand-in of Forge's FMLClientSetupEvent for this mod.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
