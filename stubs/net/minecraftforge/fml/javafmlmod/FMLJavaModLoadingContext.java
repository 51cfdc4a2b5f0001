// Stand-in of Forge's FMLJavaModLoadingContext for this mod: holds the mod bus of the mod being loaded.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    /** Stand-in hook: the launcher sets the context before constructing the @Mod class. */
    public static void set(FMLJavaModLoadingContext context) {
        current = context;
    }

    public static FMLJavaModLoadingContext get() {
        if (current == null) throw new IllegalStateException("No mod is being loaded (FMLJavaModLoadingContext.set not called)");
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
