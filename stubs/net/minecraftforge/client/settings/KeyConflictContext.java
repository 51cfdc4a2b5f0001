// Stand-in of Forge's KeyConflictContext for this mod: where a key mapping is meant to act.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    IN_GAME
}
