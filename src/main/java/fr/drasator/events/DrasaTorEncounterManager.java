/*
 * Decides whether a random encounter may start on a server level and weights its chance, keeping
 * one EncounterState per level. Callers ask roll first; when an encounter is actually spawned they
 * report it with recordSpawn, and recordChase when a chase happens. Those reports arm the
 * cooldowns, per-night counters, fear level and per-monster penalties that later rolls read. roll
 * refuses on any active cooldown or full nightly cap, then compares level.f_46441_.m_188501_()
 * against a chance scaled by fear, level age and how recently each monster appeared. Per-monster
 * penalties fade back to 1 linearly over a recovery window.
 */
package fr.drasator.events;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class DrasaTorEncounterManager {
	private static final int GLOBAL_COOLDOWN = 1400;
	private static final int SILHOUETTE_COOLDOWN = 2300;
	private static final int AGGRESSIVE_COOLDOWN = 3300;
	private static final int MAX_NIGHT_EVENTS = 4;
	private static final int MAX_NIGHT_AGGRESSIVE_EVENTS = 3;
	private static final long OPENING_PHASE_END = 6000L;
	private static final long MEDIUM_PHASE_END = 12000L;
	private static final long HIGH_PHASE_END = 24000L;
	private static final long FULL_INTENSITY_TIME = 54000L;
	private static final long SAME_MONSTER_SPAWN_RECOVERY = 4800L;
	private static final long SAME_MONSTER_CHASE_RECOVERY = 9600L;
	private static final long OTHER_MONSTER_RECOVERY = 2400L;
	/**
	 * Weak keys let a level's state be dropped once nothing else holds that level.
	 */
	private static final Map<ServerLevel, EncounterState> STATES = new WeakHashMap<>();

	public enum EncounterType {
		SILHOUETTE,
		AGGRESSIVE

	}

	public enum MonsterId {
		GENERIC,
		TREE_STALKER,
		WINDOW_STALKER,
		LITTLE_STALKER,
		CAVE_STALKER,
		CAVE_WATCHER,
		DRASATOR,
		STALKER,
		STARE,
		SMILER,
		SQUATTER,
		ORIMMY,
		YELLING_CREATURE,
		STALKING_NIGHT

	}

	/**
	 * GENERIC skips per-monster weighting, so its monster multiplier is always 1.
	 */
	public static boolean roll(ServerLevel level, ServerPlayer player, EncounterType type, float baseChance) {
		return roll(level, player, type, MonsterId.GENERIC, baseChance);
	}

	/**
	 * Each refusal returns before adjustedChance runs, so a blocked roll leaves fearLevel
	 * unchanged.
	 */
	public static boolean roll(ServerLevel level, ServerPlayer player, EncounterType type, MonsterId monster, float baseChance) {
		if (baseChance <= 0f) {
			return false;
		}

		EncounterState state = state(level);
		long now = level.m_46467_();
		// Must run before the nightly cap checks so the counters reset when level.m_46468_()
		// enters a new 24000-long index.
		state.syncNight(level);

		if (type == EncounterType.AGGRESSIVE && MonsterSpawnRules.isOpeningPhase(level)) {
			return false;
		}
		if (now < state.globalCooldownUntil) {
			return false;
		}
		if (type == EncounterType.SILHOUETTE && now < state.silhouetteCooldownUntil) {
			return false;
		}
		if (type == EncounterType.AGGRESSIVE && now < state.aggressiveCooldownUntil) {
			return false;
		}

		// Nightly caps apply only inside the night window; outside it spawns are limited by
		// cooldowns alone.
		if (isNight(level)) {
			if (state.eventsThisNight >= MAX_NIGHT_EVENTS) {
				return false;
			}
			if (type == EncounterType.AGGRESSIVE && state.aggressiveEventsThisNight >= MAX_NIGHT_AGGRESSIVE_EVENTS) {
				return false;
			}
		}

		float adjustedChance = adjustedChance(level, type, monster, baseChance, state);
		return level.f_46441_.m_188501_() < adjustedChance;
	}

	public static void recordSpawn(ServerLevel level, EncounterType type) {
		recordSpawn(level, type, MonsterId.GENERIC);
	}

	/**
	 * Without this call after a spawn, no cooldown or nightly count is armed and roll keeps
	 * passing its gates.
	 */
	public static void recordSpawn(ServerLevel level, EncounterType type, MonsterId monster) {
		EncounterState state = state(level);
		long now = level.m_46467_();
		state.syncNight(level);

		state.globalCooldownUntil = now + GLOBAL_COOLDOWN;
		if (type == EncounterType.SILHOUETTE) {
			state.silhouetteCooldownUntil = now + SILHOUETTE_COOLDOWN;
			// Silhouettes lower fear by 0.08 and aggressive spawns by 0.18, floored at 0;
			// adjustedChance lifts fear back to the time intensity on the next roll.
			state.fearLevel = Math.max(0f, state.fearLevel - 0.08f);
		} else {
			state.aggressiveCooldownUntil = now + AGGRESSIVE_COOLDOWN;
			state.fearLevel = Math.max(0f, state.fearLevel - 0.18f);
			applyMonsterPenalty(state, now, monster, false);
		}

		if (isNight(level)) {
			state.eventsThisNight++;
			if (type == EncounterType.AGGRESSIVE) {
				state.aggressiveEventsThisNight++;
			}
		}
	}

	/**
	 * Does not touch the nightly counters; Math.max only extends an existing aggressive cooldown,
	 * never shortens it.
	 */
	public static void recordChase(ServerLevel level, MonsterId monster) {
		EncounterState state = state(level);
		long now = level.m_46467_();
		applyMonsterPenalty(state, now, monster, true);
		state.aggressiveCooldownUntil = Math.max(state.aggressiveCooldownUntil, now + AGGRESSIVE_COOLDOWN);
	}

	private static float adjustedChance(ServerLevel level, EncounterType type, MonsterId monster, float baseChance, EncounterState state) {
		float ageMultiplier = ageMultiplier(level, type);
		if (ageMultiplier <= 0f) {
			return 0f;
		}

		// At time 27000: intensity 0.5, fear at least 0.5, aggressive multiplier 0.32 + 0.5 × 0.88
		// = 0.76; with age factor 0.91 and base 0.2 the chance is about 0.138. Results above 0.85
		// are clamped.
		float timeIntensity = Math.min(1f, level.m_46467_() / (float) FULL_INTENSITY_TIME);
		state.fearLevel = Math.min(1f, Math.max(state.fearLevel, timeIntensity));
		float multiplier = type == EncounterType.SILHOUETTE
				? 0.42f + state.fearLevel * 0.92f
				: 0.32f + state.fearLevel * 0.88f;

		// Damps the first aggressive encounter of a night to 70%.
		if (type == EncounterType.AGGRESSIVE && state.eventsThisNight == 0 && isNight(level)) {
			multiplier *= 0.7f;
		}
		multiplier *= ageMultiplier;
		multiplier *= monsterMultiplier(state, monster, level.m_46467_());
		return Math.min(0.85f, baseChance * multiplier);
	}

	/**
	 * Aggressive example: age 9000 gives progress 0.5 and lerp(0.24, 0.50) = 0.37; from 54000 on
	 * it stays at 1.18.
	 */
	private static float ageMultiplier(ServerLevel level, EncounterType type) {
		if (type == EncounterType.SILHOUETTE) {
			return 1f;
		}

		long age = level.m_46467_();
		if (age < OPENING_PHASE_END) {
			return 0f;
		}
		if (age < MEDIUM_PHASE_END) {
			return lerp(0.24f, 0.50f, (age - OPENING_PHASE_END) / (float) (MEDIUM_PHASE_END - OPENING_PHASE_END));
		}
		if (age < HIGH_PHASE_END) {
			return lerp(0.50f, 0.88f, (age - MEDIUM_PHASE_END) / (float) (HIGH_PHASE_END - MEDIUM_PHASE_END));
		}
		return lerp(0.88f, 1.18f, Math.min(1f, (age - HIGH_PHASE_END) / 30000f));
	}

	/**
	 * A monster never penalised gets 1.12. Otherwise the bonus grows 0.18 per 24000 since its own
	 * spawn, e.g. 12000 adds 0.09, and the total is capped at 1.18.
	 */
	private static float monsterMultiplier(EncounterState state, MonsterId monster, long now) {
		if (monster == MonsterId.GENERIC) {
			return 1f;
		}

		MonsterMemory memory = state.monsterMemory.get(monster);
		if (memory == null) {
			return 1.12f;
		}

		float recovered = recoveredMultiplier(memory, now);
		long timeSinceOwnSpawn = Math.max(0L, now - memory.lastSpawnAt);
		float varietyBonus = Math.min(0.18f, timeSinceOwnSpawn / 24000f * 0.18f);
		return Math.min(1.18f, recovered + varietyBonus);
	}

	/**
	 * Every non-GENERIC monster gets a memory entry. Math.min keeps a lower multiplier already in
	 * effect. The spawned monster drops to 0.40, or 0.05 after a chase, with a long recovery,
	 * while the others drop to 0.78, or 0.70, for 2400.
	 */
	private static void applyMonsterPenalty(EncounterState state, long now, MonsterId spawnedMonster, boolean chased) {
		if (spawnedMonster == MonsterId.GENERIC) {
			return;
		}

		for (MonsterId monster : MonsterId.values()) {
			if (monster == MonsterId.GENERIC) {
				continue;
			}

			MonsterMemory memory = state.monsterMemory.computeIfAbsent(monster, ignored -> new MonsterMemory());
			float current = recoveredMultiplier(memory, now);
			if (monster == spawnedMonster) {
				memory.currentMultiplier = Math.min(current, chased ? 0.05f : 0.40f);
				memory.recoverUntil = now + (chased ? SAME_MONSTER_CHASE_RECOVERY : SAME_MONSTER_SPAWN_RECOVERY);
				memory.lastSpawnAt = now;
			} else {
				memory.currentMultiplier = Math.min(current, chased ? 0.70f : 0.78f);
				memory.recoverUntil = now + OTHER_MONSTER_RECOVERY;
			}
			memory.updatedAt = now;
		}
	}

	/**
	 * Example: a 0.40 penalty with 4800 recovery is 0.70 after 2400. A fresh memory, with both
	 * times at 0, returns 1.
	 */
	private static float recoveredMultiplier(MonsterMemory memory, long now) {
		if (memory.recoverUntil <= memory.updatedAt || now >= memory.recoverUntil) {
			return 1f;
		}

		float progress = (now - memory.updatedAt) / (float) (memory.recoverUntil - memory.updatedAt);
		return lerp(memory.currentMultiplier, 1f, Math.max(0f, Math.min(1f, progress)));
	}

	private static float lerp(float start, float end, float progress) {
		return start + (end - start) * progress;
	}

	private static EncounterState state(ServerLevel level) {
		return STATES.computeIfAbsent(level, ignored -> new EncounterState());
	}

	private static boolean isNight(ServerLevel level) {
		// floorMod keeps negative values inside 0 to 23999.
		long dayTime = Math.floorMod(level.m_46468_(), 24000L);
		return dayTime >= 13000L && dayTime <= 23999L;
	}

	private DrasaTorEncounterManager() {
	}

	private static final class EncounterState {
		private long globalCooldownUntil;
		private long silhouetteCooldownUntil;
		private long aggressiveCooldownUntil;
		/**
		 * -1 makes the first syncNight adopt the current index.
		 */
		private long nightIndex = -1L;
		private int eventsThisNight;
		private int aggressiveEventsThisNight;
		private float fearLevel;
		private final EnumMap<MonsterId, MonsterMemory> monsterMemory = new EnumMap<>(MonsterId.class);

		private void syncNight(ServerLevel level) {
			long currentNightIndex = level.m_46468_() / 24000L;
			if (nightIndex != currentNightIndex) {
				nightIndex = currentNightIndex;
				eventsThisNight = 0;
				aggressiveEventsThisNight = 0;
			}
		}
	}

	private static final class MonsterMemory {
		private float currentMultiplier = 1f;
		private long updatedAt;
		private long recoverUntil;
		/**
		 * Places the last spawn far in the past so the variety bonus starts at its cap; the
		 * quarter leaves room for now minus this value without overflow.
		 */
		private long lastSpawnAt = Long.MIN_VALUE / 4L;
	}
}
