/*
 * Runs a stationary scare monster through a fixed server-side sequence. It starts at a door spot,
 * and the first time a nearby player looks toward it, it pins those players in place for a saw
 * sequence. It then waits, moves outside the window nearest its target, and knocks with a
 * quickening rhythm once it is seen again. Finally it breaks the window, blinds nearby players and
 * removes itself. Phase, timers, knock count and hand placement live in synced entity data so both
 * sides can read them through the getters, while the target, frozen positions and chosen window
 * stay in plain server-side fields.
 */
package fr.drasator.entity;

import fr.drasator.events.DrasaTorEncounterManager;
import fr.drasator.events.DrasatorDoorWatcherHandler;
import fr.drasator.init.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DrasatorEntity extends Monster {
	/**
	 * The tick reads only the sum of the three saw constants, 80 + 20 + 14 = 114, as the end of
	 * the saw sequence; SAW_SLIDE_TICKS also caps the window idle timer.
	 */
	public static final int SAW_SOUND_TICKS = 80;
	public static final int SAW_AFTER_SOUND_DELAY = 20;
	public static final int SAW_SLIDE_TICKS = 14;
	public static final int WINDOW_WAIT_TICKS = 80;
	public static final int WINDOW_KNOCK_SEQUENCE_TICKS = 60;
	/**
	 * Values stored in DATA_PHASE. The tick dispatches on them, and only the door phase can end by
	 * timeout or distance.
	 */
	public static final int PHASE_DOOR = 0;
	public static final int PHASE_WINDOW_WAIT = 1;
	public static final int PHASE_WINDOW_IDLE = 2;
	public static final int PHASE_WINDOW_KNOCKS = 3;

	/**
	 * Synced entries, so the values set on the server are what the getters below return on either
	 * side.
	 */
	private static final EntityDataAccessor<Integer> DATA_HAND_OFFSET = SynchedEntityData.m_135353_(DrasatorEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_BODY_SIDE = SynchedEntityData.m_135353_(DrasatorEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> DATA_HAND_X = SynchedEntityData.m_135353_(DrasatorEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_HAND_Y = SynchedEntityData.m_135353_(DrasatorEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> DATA_HAND_Z = SynchedEntityData.m_135353_(DrasatorEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> DATA_SAW_TIMER = SynchedEntityData.m_135353_(DrasatorEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(DrasatorEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_WINDOW_TIMER = SynchedEntityData.m_135353_(DrasatorEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_WINDOW_KNOCK_COUNT = SynchedEntityData.m_135353_(DrasatorEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_WINDOW_APPEARANCE = SynchedEntityData.m_135353_(DrasatorEntity.class, EntityDataSerializers.f_135035_);

	/**
	 * Counts every server tick since setup, but only the door phase compares it with 500, and only
	 * before the saw starts.
	 */
	private int lifeTimer;
	private Player targetPlayer;
	/**
	 * Target position captured when the saw starts; only freezeTarget reads it, which runs only
	 * when the level is not a ServerLevel.
	 */
	private Vec3 frozenTargetPosition;
	/**
	 * Pinned positions keyed by player UUID; computeIfAbsent keeps the first position recorded,
	 * and the map is cleared when a freeze starts and when it ends.
	 */
	private final Map<UUID, Vec3> frozenPlayerPositions = new HashMap<>();
	/**
	 * Window block chosen by moveToNearestWindow; both later window phases discard the entity when
	 * it is null.
	 */
	private BlockPos windowPos;

	public DrasatorEntity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		m_21557_(true);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_HAND_OFFSET, 0);
		// The default body side of 1 matches what setupDoorWatching produces for any non-negative
		// side.
		this.f_19804_.m_135372_(DATA_BODY_SIDE, 1);
		this.f_19804_.m_135372_(DATA_HAND_X, 0.0F);
		this.f_19804_.m_135372_(DATA_HAND_Y, 0.0F);
		this.f_19804_.m_135372_(DATA_HAND_Z, 0.0F);
		this.f_19804_.m_135372_(DATA_SAW_TIMER, 0);
		this.f_19804_.m_135372_(DATA_PHASE, PHASE_DOOR);
		this.f_19804_.m_135372_(DATA_WINDOW_TIMER, 0);
		this.f_19804_.m_135372_(DATA_WINDOW_KNOCK_COUNT, 0);
		this.f_19804_.m_135372_(DATA_WINDOW_APPEARANCE, false);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.m_33035_().m_22268_(Attributes.f_22276_, 40.0).m_22268_(Attributes.f_22279_, 0.0).m_22268_(Attributes.f_22277_, 24.0).m_22268_(Attributes.f_22278_, 1.0);
	}

	public static boolean checkDrasatorSpawnRules(EntityType<DrasatorEntity> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
		// Rejects every natural spawn check, so the entity exists only where code places it.
		return false;
	}

	@Override
	protected void m_8099_() {
	}

	public int getHandOffset() {
		return this.f_19804_.m_135370_(DATA_HAND_OFFSET);
	}

	public int getBodySide() {
		return this.f_19804_.m_135370_(DATA_BODY_SIDE);
	}

	public double getHandX() {
		return this.f_19804_.m_135370_(DATA_HAND_X).floatValue();
	}

	public double getHandY() {
		return this.f_19804_.m_135370_(DATA_HAND_Y).floatValue();
	}

	public double getHandZ() {
		return this.f_19804_.m_135370_(DATA_HAND_Z).floatValue();
	}

	public int getSawTimer() {
		return this.f_19804_.m_135370_(DATA_SAW_TIMER);
	}

	public int getPhase() {
		return this.f_19804_.m_135370_(DATA_PHASE);
	}

	public int getWindowTimer() {
		return this.f_19804_.m_135370_(DATA_WINDOW_TIMER);
	}

	public int getWindowKnockCount() {
		return this.f_19804_.m_135370_(DATA_WINDOW_KNOCK_COUNT);
	}

	public boolean usesWindowAppearance() {
		// The flag is turned on when the entity reaches its window, but it only counts in the idle
		// and knocking phases, so a stale flag has no effect in the door or wait phases.
		int phase = getPhase();
		return this.f_19804_.m_135370_(DATA_WINDOW_APPEARANCE) && (phase == PHASE_WINDOW_IDLE || phase == PHASE_WINDOW_KNOCKS);
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		return EntityDimensions.m_20398_(0.7F, 2.0F);
	}

	@Override
	protected AABB m_142242_() {
		// Builds the box from the fixed 0.7 by 2.0 dimensions at the current position, regardless
		// of pose.
		return this.m_6972_(this.m_20089_()).m_20393_(this.m_20182_());
	}

	/**
	 * Rebuilds the box centred on x and z and rising from the feet. For the 0.7 width, that is x ±
	 * 0.35 and z ± 0.35, up to y + 2.0.
	 */
	private void applyForcedHitbox() {
		EntityDimensions dimensions = this.m_6972_(this.m_20089_());
		double halfWidth = dimensions.f_20377_ / 2.0;
		this.m_20011_(new AABB(this.m_20185_() - halfWidth, this.m_20186_(), this.m_20189_() - halfWidth, this.m_20185_() + halfWidth, this.m_20186_() + dimensions.f_20378_, this.m_20189_() + halfWidth));
	}

	/**
	 * Resets every synced value and every server-side field, so calling it on an existing entity
	 * restarts the whole sequence in the door phase with the new target.
	 */
	public void setupDoorWatching(Player targetPlayer, int bodySide, int handOffset, double handX, double handY, double handZ) {
		this.targetPlayer = targetPlayer;
		// Normalises the side to exactly 1 or -1; zero counts as 1.
		this.f_19804_.m_135381_(DATA_BODY_SIDE, bodySide >= 0 ? 1 : -1);
		this.f_19804_.m_135381_(DATA_HAND_OFFSET, handOffset);
		this.f_19804_.m_135381_(DATA_HAND_X, (float) handX);
		this.f_19804_.m_135381_(DATA_HAND_Y, (float) handY);
		this.f_19804_.m_135381_(DATA_HAND_Z, (float) handZ);
		this.f_19804_.m_135381_(DATA_SAW_TIMER, 0);
		this.f_19804_.m_135381_(DATA_PHASE, PHASE_DOOR);
		this.f_19804_.m_135381_(DATA_WINDOW_TIMER, 0);
		this.f_19804_.m_135381_(DATA_WINDOW_KNOCK_COUNT, 0);
		this.f_19804_.m_135381_(DATA_WINDOW_APPEARANCE, false);
		this.m_6210_();
		this.lifeTimer = 0;
		this.frozenTargetPosition = null;
		this.frozenPlayerPositions.clear();
		this.windowPos = null;
		this.m_21557_(true);
		this.m_20242_(true);
		this.f_19794_ = true;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		applyForcedHitbox();
		// Client levels stop here; everything below, including the ServerLevel casts, runs on the
		// server.
		if (this.m_9236_().f_46443_) return;
		
		// Without a target, try to attach to the nearest player; fall back to watching in place if no door spot is found
		if (!this.isValidTarget(this.targetPlayer) && this.m_9236_() instanceof ServerLevel serverLevel) {
			// Only a player within 32 blocks who passes isValidTarget is adopted; if there is
			// none, the door-phase check below discards the entity.
			if (this.m_9236_().m_45930_(this, 32.0) instanceof ServerPlayer serverPlayer && this.isValidTarget(serverPlayer)) {
				if (!DrasatorDoorWatcherHandler.placeManualSpawn(serverLevel, serverPlayer, this)) {
					this.setupDoorWatching(serverPlayer, 1, 1, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_());
				}
			}
		}

		this.lifeTimer++;
		// Velocity is zeroed and the flags are re-asserted before the phase dispatch, so they hold
		// in every phase.
		this.m_20334_(0.0, 0.0, 0.0);
		this.m_21557_(true);
		this.m_20242_(true);
		this.f_19794_ = true;

		int phase = getPhase();
		if (phase == PHASE_WINDOW_WAIT) {
			tickWindowWait();
			return;
		}
		if (phase == PHASE_WINDOW_IDLE) {
			tickWindowIdle();
			return;
		}
		if (phase == PHASE_WINDOW_KNOCKS) {
			tickWindowKnocks();
			return;
		}

		// A nonzero saw timer means the saw sequence is running. Players stay pinned and the timer
		// climbs by one per tick. Started at 1, it reads 115 on the 115th tick after the start,
		// which passes 114 and moves to the wait phase.
		int sawTimer = this.getSawTimer();
		if (sawTimer > 0) {
			freezeAffectedPlayers();
			this.f_19804_.m_135381_(DATA_SAW_TIMER, sawTimer + 1);
			if (sawTimer > SAW_SOUND_TICKS + SAW_AFTER_SOUND_DELAY + SAW_SLIDE_TICKS) {
				this.f_19804_.m_135381_(DATA_PHASE, PHASE_WINDOW_WAIT);
				this.f_19804_.m_135381_(DATA_WINDOW_TIMER, 0);
				this.f_19804_.m_135381_(DATA_WINDOW_KNOCK_COUNT, 0);
				this.f_19804_.m_135381_(DATA_WINDOW_APPEARANCE, false);
				// Clearing the hand offset and both frozen-position stores releases the players
				// and lets any later freeze capture fresh positions.
				this.f_19804_.m_135381_(DATA_HAND_OFFSET, 0);
				this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.DRASATOR_RUN.get(), SoundSource.HOSTILE, 1.0F, 0.5F);
				this.frozenTargetPosition = null;
				this.frozenPlayerPositions.clear();
			}
			return;
		}

		// 324 is 18 squared. The entity leaves if the target is gone, farther than that, or has
		// gone 500 ticks without being seen.
		if (!this.isValidTarget(this.targetPlayer) || this.m_20280_(this.targetPlayer) > 324.0 || this.lifeTimer > 500) {
			this.m_146870_();
			return;
		}

		if (this.isSeenByAnyPlayer()) {
			// The map is cleared before the freeze so every player within range is pinned where
			// they stand at this moment.
			this.frozenTargetPosition = this.targetPlayer.m_20182_();
			this.frozenPlayerPositions.clear();
			freezeAffectedPlayers();
			this.f_19804_.m_135381_(DATA_SAW_TIMER, 1);
			if (this.m_9236_() instanceof ServerLevel serverLevel) {
				DrasaTorEncounterManager.recordChase(serverLevel, DrasaTorEncounterManager.MonsterId.DRASATOR);
			}
			this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.DRASATOR_SAW.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
			return;
		}

		// Unseen and in range, it only keeps turning to face the target.
		this.m_21563_().m_24960_(this.targetPlayer, 30.0F, 30.0F);
	}

	private void tickWindowWait() {
		if (!this.isValidTarget(this.targetPlayer)) {
			this.m_146870_();
			return;
		}

		// The timer counts up from 0 and reaches 80 on the 80th wait tick; only then is a window
		// searched for. If none qualifies, the entity is removed.
		int timer = this.getWindowTimer() + 1;
		this.f_19804_.m_135381_(DATA_WINDOW_TIMER, timer);
		if (timer < WINDOW_WAIT_TICKS) return;

		if (!this.moveToNearestWindow()) {
			this.m_146870_();
			return;
		}

		// The appearance flag is set together with the idle phase, so usesWindowAppearance turns
		// true on the same tick.
		this.f_19804_.m_135381_(DATA_WINDOW_APPEARANCE, true);
		this.f_19804_.m_135381_(DATA_PHASE, PHASE_WINDOW_IDLE);
		this.f_19804_.m_135381_(DATA_WINDOW_TIMER, 0);
		this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.KNOCKING_2.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
	}

	private void tickWindowIdle() {
		if (!this.isValidTarget(this.targetPlayer) || this.windowPos == null) {
			this.f_19804_.m_135381_(DATA_WINDOW_APPEARANCE, false);
			this.m_146870_();
			return;
		}

		// Counts up after the entity arrives but stops at 14, so the value reads as progress that
		// then holds.
		this.f_19804_.m_135381_(DATA_WINDOW_TIMER, Math.min(this.getWindowTimer() + 1, SAW_SLIDE_TICKS));
		if (this.isSeenByAnyPlayer()) {
			this.f_19804_.m_135381_(DATA_PHASE, PHASE_WINDOW_KNOCKS);
			this.f_19804_.m_135381_(DATA_WINDOW_TIMER, 0);
			this.f_19804_.m_135381_(DATA_WINDOW_KNOCK_COUNT, 0);
			// The first knock sounds on the tick the entity is seen, so the knocking phase starts
			// with a count of 1.
			playWindowKnock();
		}
	}

	private void tickWindowKnocks() {
		if (!this.isValidTarget(this.targetPlayer) || this.windowPos == null) {
			this.f_19804_.m_135381_(DATA_WINDOW_APPEARANCE, false);
			this.m_146870_();
			return;
		}

		int timer = this.getWindowTimer() + 1;
		this.f_19804_.m_135381_(DATA_WINDOW_TIMER, timer);
		int knockCount = this.getWindowKnockCount();
		// Each knock resets the timer. With counts 1 and 2 the next knock comes after 20 ticks;
		// from count 3 the delay is 12, 11, 10 and so on, reaching 2 at count 13 and staying there
		// until the 18th knock.
		if (knockCount < 18 && timer >= nextWindowKnockDelay(knockCount)) {
			playWindowKnock();
		} else if (knockCount >= 18 && timer >= 8) {
			breakWindow();
			this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.DRASATOR_SCREAM.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
			this.m_146870_();
		}
	}

	private boolean hasBlockingCollision(BlockPos pos) {
		BlockState state = this.m_9236_().m_8055_(pos);
		return !(state.m_60734_() instanceof DoorBlock) && !state.m_60812_(this.m_9236_(), pos).m_83281_();
	}

	private void playWindowKnock() {
		// Resetting here makes each delay count from the latest knock, overriding the increment
		// made earlier in the same tick.
		this.f_19804_.m_135381_(DATA_WINDOW_TIMER, 0);
		this.f_19804_.m_135381_(DATA_WINDOW_KNOCK_COUNT, this.getWindowKnockCount() + 1);
		this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.KNOCK_3.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
	}

	// The first knocks are slow, then each one comes a tick sooner down to a 2-tick minimum
	private int nextWindowKnockDelay(int knockCount) {
		if (knockCount < 3) return 20;
		int acceleratedIndex = knockCount - 3;
		return Math.max(2, 12 - acceleratedIndex);
	}

	private boolean moveToNearestWindow() {
		BlockPos center = this.targetPlayer.m_20183_();
		BlockPos bestWindow = null;
		Vec3 bestSpawn = null;
		float bestYaw = 0.0F;
		double bestDistance = Double.MAX_VALUE;

		// Scans 25 by 8 by 25 positions around the target's block: x and z from -12 to 12, y from
		// -3 to 4.
		for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-12, -3, -12), center.m_7918_(12, 4, 12))) {
			if (!this.isWindowBlock(this.m_9236_().m_8055_(pos))) continue;
			// The side facing the player is taken from the dominant horizontal axis, and the block
			// on the opposite side and the one above it must both be air so the entity has room to
			// stand outside.
			Direction towardPlayer = this.directionFromBlockToPlayer(pos);
			BlockPos outside = pos.m_121945_(towardPlayer.m_122424_());
			if (!this.m_9236_().m_8055_(outside).m_60795_() || !this.m_9236_().m_8055_(outside.m_7494_()).m_60795_()) continue;

			// The comparison is strict, so between equally distant windows the first one scanned
			// wins.
			double distance = pos.m_123331_(center);
			if (distance < bestDistance) {
				bestDistance = distance;
				bestWindow = pos.m_7949_();
				// Places the entity 0.82 from the window block's centre on the outside and 0.85
				// below it.
				bestSpawn = Vec3.m_82512_(pos).m_82520_(towardPlayer.m_122424_().m_122429_() * 0.82, -0.85, towardPlayer.m_122424_().m_122431_() * 0.82);
				bestYaw = this.yawForDirection(towardPlayer);
			}
		}

		if (bestWindow == null || bestSpawn == null) return false;
		this.windowPos = bestWindow;
		this.m_7678_(bestSpawn.f_82479_, bestSpawn.f_82480_, bestSpawn.f_82481_, bestYaw, 0.0F);
		this.m_146922_(bestYaw);
		this.m_5616_(bestYaw);
		// The yaw is written to the position, body, head and previous-rotation fields so the
		// entity appears already facing in, with no turn on the first frame.
		this.f_19859_ = bestYaw;
		return true;
	}

	private void breakWindow() {
		// The block must still be a window; if it was replaced or removed, nothing is broken and
		// no blindness is applied.
		if (this.windowPos == null || !this.isWindowBlock(this.m_9236_().m_8055_(this.windowPos))) return;
		this.m_9236_().m_46961_(this.windowPos, false);
		this.applyBlindnessToPlayers();
	}

	private Direction directionFromBlockToPlayer(BlockPos pos) {
		double dx = this.targetPlayer.m_20185_() - (pos.m_123341_() + 0.5);
		double dz = this.targetPlayer.m_20189_() - (pos.m_123343_() + 0.5);
		// Ties between the axes go to x, and a zero offset on the chosen axis counts as EAST or
		// SOUTH.
		if (Math.abs(dx) >= Math.abs(dz)) {
			return dx >= 0.0 ? Direction.EAST : Direction.WEST;
		}
		return dz >= 0.0 ? Direction.SOUTH : Direction.NORTH;
	}

	private float yawForDirection(Direction direction) {
		// Gives the yaw that looks toward the player along the chosen direction, with 0 as SOUTH
		// and 180 as NORTH.
		return switch (direction) {
			case NORTH -> 180.0F;
			case SOUTH -> 0.0F;
			case WEST -> 90.0F;
			case EAST -> -90.0F;
			default -> 0.0F;
		};
	}

	/**
	 * Matches against a fixed list of blocks. The window search and breakWindow both use it, so
	 * they agree on what counts as a window.
	 */
	private boolean isWindowBlock(BlockState state) {
		return state.m_60713_(Blocks.f_50058_)
				|| state.m_60713_(Blocks.f_50185_)
				|| state.m_60713_(Blocks.f_50147_)
				|| state.m_60713_(Blocks.f_50148_)
				|| state.m_60713_(Blocks.f_50202_)
				|| state.m_60713_(Blocks.f_50203_)
				|| state.m_60713_(Blocks.f_50204_)
				|| state.m_60713_(Blocks.f_50205_)
				|| state.m_60713_(Blocks.f_50206_)
				|| state.m_60713_(Blocks.f_50207_)
				|| state.m_60713_(Blocks.f_50208_)
				|| state.m_60713_(Blocks.f_50209_)
				|| state.m_60713_(Blocks.f_50210_)
				|| state.m_60713_(Blocks.f_50211_)
				|| state.m_60713_(Blocks.f_50212_)
				|| state.m_60713_(Blocks.f_50213_)
				|| state.m_60713_(Blocks.f_50214_)
				|| state.m_60713_(Blocks.f_50215_)
				|| state.m_60713_(Blocks.f_50303_)
				|| state.m_60713_(Blocks.f_50304_)
				|| state.m_60713_(Blocks.f_50305_)
				|| state.m_60713_(Blocks.f_50306_)
				|| state.m_60713_(Blocks.f_50307_)
				|| state.m_60713_(Blocks.f_50361_)
				|| state.m_60713_(Blocks.f_50362_)
				|| state.m_60713_(Blocks.f_50363_)
				|| state.m_60713_(Blocks.f_50364_)
				|| state.m_60713_(Blocks.f_50365_)
				|| state.m_60713_(Blocks.f_50366_)
				|| state.m_60713_(Blocks.f_50367_)
				|| state.m_60713_(Blocks.f_50368_)
				|| state.m_60713_(Blocks.f_50369_)
				|| state.m_60713_(Blocks.f_50370_)
				|| state.m_60713_(Blocks.f_50371_);
	}

	private void freezeTarget() {
		// A capture is made only if none is stored, so repeated calls keep the target on the first
		// recorded spot.
		if (!this.isValidTarget(this.targetPlayer)) return;
		if (this.frozenTargetPosition == null) {
			this.frozenTargetPosition = this.targetPlayer.m_20182_();
		}
		this.targetPlayer.m_20334_(0.0, 0.0, 0.0);
		this.targetPlayer.m_6021_(this.frozenTargetPosition.f_82479_, this.frozenTargetPosition.f_82480_, this.frozenTargetPosition.f_82481_);
	}

	private void freezeAffectedPlayers() {
		if (this.m_9236_() instanceof ServerLevel serverLevel) {
			for (ServerPlayer player : serverLevel.m_6907_()) {
				// 576 is 24 squared, the same radius used for viewers and blindness.
				if (!this.isValidTarget(player) || this.m_20280_(player) > 576.0) continue;
				// Each player is pinned to where they stood when the freeze began
				Vec3 frozenPosition = this.frozenPlayerPositions.computeIfAbsent(player.m_20148_(), ignored -> player.m_20182_());
				player.m_20334_(0.0, 0.0, 0.0);
				player.m_6021_(frozenPosition.f_82479_, frozenPosition.f_82480_, frozenPosition.f_82481_);
			}
			return;
		}

		freezeTarget();
	}

	private void applyBlindnessToPlayers() {
		if (this.m_9236_() instanceof ServerLevel serverLevel) {
			for (ServerPlayer player : serverLevel.m_6907_()) {
				if (!this.isValidTarget(player) || this.m_20280_(player) > 576.0) continue;
				// Blindness for 80 ticks at amplifier 1, to each valid player within the same
				// 24-block radius.
				player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 1, false, false, true));
			}
			return;
		}

		if (this.isValidTarget(this.targetPlayer)) {
			this.targetPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 1, false, false, true));
		}
	}

	/**
	 * Reached only when the level is not a ServerLevel; it checks only the target, within 18
	 * blocks.
	 */
	private boolean isSeenByTarget() {
		if (!this.isValidTarget(this.targetPlayer) || this.m_20280_(this.targetPlayer) > 324.0) return false;

		Vec3 look = this.targetPlayer.m_20252_(1.0F).m_82541_();
		// Aims at a point 70% of the way up the entity's height, measured from the player's eyes.
		Vec3 toDrasator = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.7, 0.0).m_82546_(this.targetPlayer.m_146892_());
		// A squared length under 0.01 means the eyes are within 0.1 blocks of that point, where no
		// direction can be computed, so it counts as seen.
		if (toDrasator.m_82556_() < 0.01) return true;

		boolean canSeeThroughObstacle = this.getPhase() == PHASE_DOOR || this.getPhase() == PHASE_WINDOW_IDLE || this.getPhase() == PHASE_WINDOW_KNOCKS;
		// A dot product above 0.42 between the unit look vector and the unit direction means the
		// entity is within roughly 65 degrees of where the player looks.
		return look.m_82526_(toDrasator.m_82541_()) > 0.42 && (canSeeThroughObstacle || this.targetPlayer.m_142582_(this));
	}

	private boolean isSeenByAnyPlayer() {
		// On the server the first qualifying player within 24 blocks decides; the target need not
		// be the one looking.
		if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return this.isSeenByTarget();
		for (ServerPlayer player : serverLevel.m_6907_()) {
			if (!this.isValidTarget(player) || this.m_20280_(player) > 576.0) continue;
			if (this.canPlayerSeeThis(player)) return true;
		}
		return false;
	}

	/**
	 * Uses the same angle test as isSeenByTarget, but for any given player.
	 */
	private boolean canPlayerSeeThis(Player player) {
		Vec3 look = player.m_20252_(1.0F).m_82541_();
		Vec3 toDrasator = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.7, 0.0).m_82546_(player.m_146892_());
		if (toDrasator.m_82556_() < 0.01) return true;

		// In the door and window phases the entity counts as seen even when a block is in the way
		boolean canSeeThroughObstacle = this.getPhase() == PHASE_DOOR || this.getPhase() == PHASE_WINDOW_IDLE || this.getPhase() == PHASE_WINDOW_KNOCKS;
		return look.m_82526_(toDrasator.m_82541_()) > 0.42 && (canSeeThroughObstacle || player.m_142582_(this));
	}

	/**
	 * The common gate for every player the entity targets, freezes, blinds or counts as a viewer,
	 * so a player failing these checks is ignored everywhere.
	 */
	private boolean isValidTarget(Player player) {
		return player != null && player.m_6084_() && !player.m_7500_() && !player.m_5833_();
	}

	@Override
	public boolean m_6063_() {
		return false;
	}

	@Override
	public boolean m_6573_(Player player) {
		return false;
	}
}
