// Stand-in of Forge's RegisterEvent for this mod: posted on the mod bus once per registry; DeferredRegisters fill it.
package net.minecraftforge.registries;

/**
 * Lacks Forge's register methods.
 */
public class RegisterEvent extends net.minecraftforge.eventbus.api.Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public IForgeRegistry<?> getForgeRegistry() {
        return registry;
    }
}
