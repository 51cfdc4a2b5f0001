/*
 * Persists one flag recording whether the stalker has spawned, saved under the key Spawned. get
 * passes load and the constructor to the overworld's storage under DATA_NAME, and the m_7176_
 * override writes the flag back into a tag.
 */
package fr.drasator.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class StalkerSpawnData extends SavedData {
	private static final String DATA_NAME = "drasator_stalker_spawn";
	private static final String SPAWNED_KEY = "Spawned";

	private boolean spawned;

	// Always stored on the overworld so every dimension shares the same flag
	public static StalkerSpawnData get(ServerLevel level) {
		ServerLevel overworld = level.m_7654_().m_129783_();
		return overworld.m_8895_().m_164861_(StalkerSpawnData::load, StalkerSpawnData::new, DATA_NAME);
	}

	private static StalkerSpawnData load(CompoundTag tag) {
		StalkerSpawnData data = new StalkerSpawnData();
		data.spawned = tag.m_128471_(SPAWNED_KEY);
		return data;
	}

	public boolean hasSpawned() {
		return spawned;
	}

	public void markSpawned() {
		// m_77762_ is called only on the first change from false to true, so repeated calls do
		// nothing. Nothing here sets the flag back to false.
		if (!spawned) {
			spawned = true;
			m_77762_();
		}
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128379_(SPAWNED_KEY, spawned);
		return tag;
	}
}
