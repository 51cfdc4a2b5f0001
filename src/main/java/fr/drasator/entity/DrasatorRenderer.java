/*
 * Draws the Drasator entity as flat textured quads: a body that turns with the entity's
 * interpolated yaw and is shifted according to its phase, plus a separate hand quad during the
 * door phase. The render method derives two progress values between 0 and 1 from entity timers
 * plus partialTick: saw slide and window rise. Saw slide moves the body sideways, pulls the hand
 * toward the entity and crops the hand quad, and window rise lifts the body. Textures are chosen
 * on every frame by testing candidates through the resource manager and falling back when one is
 * absent. Nothing is drawn while the entity is in its window-wait phase.
 */
package fr.drasator.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class DrasatorRenderer extends EntityRenderer<DrasatorEntity> {
    /**
     * BODY_FALLBACK is returned only when BODY fails the presence test in textureExists.
     */
    private static final ResourceLocation BODY = new ResourceLocation("lctwixxel", "textures/entity/entities/drasator.png");
    private static final ResourceLocation BODY_FALLBACK = new ResourceLocation("lctwixxel", "textures/entity/entities/drasator_idle.png");
    private static final ResourceLocation WINDOW_1 = new ResourceLocation("lctwixxel", "textures/entity/entities/drasator1.png");
    private static final ResourceLocation WINDOW_2 = new ResourceLocation("lctwixxel", "textures/entity/entities/drasator2.png");
    /**
     * A missing hand texture makes renderHand draw no hand at all; no other texture is
     * substituted.
     */
    private static final ResourceLocation HAND_1 = new ResourceLocation("lctwixxel", "textures/entity/entities/hand1.png");
    private static final ResourceLocation HAND_2 = new ResourceLocation("lctwixxel", "textures/entity/entities/hand2.png");

    public DrasatorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    /**
     * Two pose levels are pushed: the outer one holds the yaw turn, and the inner one holds the
     * phase offset and scale for the body alone, so popping the inner level keeps the yaw in
     * place. Both branches at the end pop the outer level, which keeps the stack balanced
     * whichever way the hand test goes.
     */
    @Override
    public void m_7392_(DrasatorEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Returning before any push means nothing needs popping on this path.
        if (entity.getPhase() == DrasatorEntity.PHASE_WINDOW_WAIT) {
            return;
        }

        poseStack.m_85836_();
        // Yaw is interpolated from f_19859_ to m_146908_ by partialTick, and the body is turned by
        // 180 minus it; for a yaw of 30 the rotation is 150 degrees.
        float smoothYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        float slideProgress = getSawSlideProgress(entity, partialTick);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - smoothYaw));
        poseStack.m_85836_();
        if (entity.getPhase() == DrasatorEntity.PHASE_DOOR) {
            // The sideways offset grows with slide progress and flips with getBodySide. With side
            // 1, x is -0.25 at progress 0 and -0.25 - 1.20 = -1.45 at progress 1; side -1 gives
            // +0.25 and +1.45.
            poseStack.m_85837_(entity.getBodySide() * (-0.25D - 1.20D * slideProgress), 0.43D, 0.12D);
        } else if (entity.usesWindowAppearance()) {
            float riseProgress = getWindowRiseProgress(entity, partialTick);
            // Rise progress 0 puts the body at -0.18 - 0.85 = -1.03 and progress 1 puts it at
            // -0.18, so the body climbs 0.85 as getWindowRiseProgress goes from 0 to 1.
            poseStack.m_85837_(0.0D, -0.18D - 0.85D * (1.0F - riseProgress), 0.08D);
        }
        // The unit quad is stretched to 1.86 wide and 2.55 tall; the third factor only scales z,
        // which the flat quad keeps at 0.
        poseStack.m_85841_(getVisualWidth(entity), getVisualHeight(entity), getVisualWidth(entity));
        // Alpha 255 selects the m_110458_ render type in renderQuad, and a negative body side
        // swaps the quad's U coordinates.
        renderQuad(bufferSource, poseStack.m_85850_().m_252922_(), m_5478_(entity), packedLight, entity.getBodySide() < 0, 255);
        poseStack.m_85849_();

        // The hand is drawn outside the body's rotation
        if (entity.getPhase() == DrasatorEntity.PHASE_DOOR && entity.getHandOffset() != 0) {
            poseStack.m_85849_();
            renderHand(entity, partialTick, poseStack, bufferSource, packedLight);
        } else {
            poseStack.m_85849_();
        }
    }

    /**
     * Checked in order: knock frames, then the idle window frame, then the body. In the knock
     * branch only WINDOW_2 goes through the presence test.
     */
    @Override
    public ResourceLocation m_5478_(DrasatorEntity entity) {
        if (entity.usesWindowAppearance() && entity.getPhase() == DrasatorEntity.PHASE_WINDOW_KNOCKS && textureExists(WINDOW_2)) {
            // A window timer below 5 shows WINDOW_2 and 5 or more shows WINDOW_1; for example,
            // timer 3 gives WINDOW_2.
            return entity.getWindowTimer() < 5 ? WINDOW_2 : WINDOW_1;
        }
        if (entity.usesWindowAppearance() && entity.getPhase() == DrasatorEntity.PHASE_WINDOW_IDLE && textureExists(WINDOW_1)) {
            return WINDOW_1;
        }
        return textureExists(BODY) ? BODY : BODY_FALLBACK;
    }

    /**
     * Places the hand at its own coordinates relative to the entity's interpolated position, then
     * crops it as the saw slide advances. An offset of magnitude 2 or more selects HAND_2 drawn
     * 3.35 by 1.95, and magnitude 1 selects HAND_1 drawn 1.25 tall and 1.75 wide.
     */
    private void renderHand(DrasatorEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        ResourceLocation texture = Math.abs(entity.getHandOffset()) >= 2 ? HAND_2 : HAND_1;
        // This return comes before the push, so the caller's pose stack stays balanced.
        if (!textureExists(texture)) {
            return;
        }
        poseStack.m_85836_();
        float slideProgress = getSawSlideProgress(entity, partialTick);
        float width = Math.abs(entity.getHandOffset()) >= 2 ? 3.35F : 1.75F;
        float height = Math.abs(entity.getHandOffset()) >= 2 ? 1.95F : 1.25F;
        // Each axis subtracts the entity position, interpolated by partialTick, from the hand
        // position, giving the hand's offset from the entity for this frame.
        double x = entity.getHandX() - Mth.m_14179_(partialTick, (float) entity.f_19790_, (float) entity.m_20185_());
        double y = entity.getHandY() - Mth.m_14179_(partialTick, (float) entity.f_19791_, (float) entity.m_20186_());
        double z = entity.getHandZ() - Mth.m_14179_(partialTick, (float) entity.f_19792_, (float) entity.m_20189_());
        // Horizontal offsets shrink to 15% at full slide: an x offset of 2.0 becomes 2.0 × (1 -
        // 0.85) = 0.3, while y stays unchanged.
        poseStack.m_85837_(x * (1.0D - 0.85D * slideProgress), y, z * (1.0D - 0.85D * slideProgress));
        float smoothYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - smoothYaw));
        poseStack.m_85841_(width, height, width);
        // Both flags come from the same negative-offset test, so a mirrored hand is always clipped
        // from the right.
        renderClippedHandQuad(bufferSource, poseStack.m_85850_().m_252922_(), texture, packedLight, entity.getHandOffset() < 0, slideProgress, entity.getHandOffset() < 0);
        poseStack.m_85849_();
    }

    /**
     * The result is 0 outside the door phase and while the saw timer is not positive. Inside that
     * phase it stays 0 until the timer passes SAW_SOUND_TICKS plus SAW_AFTER_SOUND_DELAY, then
     * rises linearly over SAW_SLIDE_TICKS ticks.
     */
    private float getSawSlideProgress(DrasatorEntity entity, float partialTick) {
        int sawTimer = entity.getSawTimer();
        if (entity.getPhase() != DrasatorEntity.PHASE_DOOR || sawTimer <= 0) {
            return 0.0F;
        }
        float slideTick = sawTimer + partialTick - DrasatorEntity.SAW_SOUND_TICKS - DrasatorEntity.SAW_AFTER_SOUND_DELAY;
        // Bounds 0 and 1 hold earlier ticks at 0 and later ones at 1. With the timer at both
        // delays plus half of SAW_SLIDE_TICKS and partialTick 0, the result is 0.5.
        return Mth.m_14036_(slideTick / DrasatorEntity.SAW_SLIDE_TICKS, 0.0F, 1.0F);
    }

    /**
     * The knock phase is always fully raised, the idle phase rises over 14 ticks, and any other
     * phase is fully lowered. In idle with timer 7 and partialTick 0 the result is 7 / 14 = 0.5,
     * and from timer 14 onward it stays 1.
     */
    private float getWindowRiseProgress(DrasatorEntity entity, float partialTick) {
        if (entity.getPhase() == DrasatorEntity.PHASE_WINDOW_KNOCKS) {
            return 1.0F;
        }
        if (entity.getPhase() != DrasatorEntity.PHASE_WINDOW_IDLE) {
            return 0.0F;
        }
        return Mth.m_14036_((entity.getWindowTimer() + partialTick) / 14.0F, 0.0F, 1.0F);
    }

    /**
     * Fixed at 2.55 whatever the entity's state; getVisualWidth likewise always returns 1.86,
     * which is applied to both x and z.
     */
    private float getVisualHeight(DrasatorEntity entity) {
        return 2.55F;
    }

    private float getVisualWidth(DrasatorEntity entity) {
        return 1.86F;
    }

    /**
     * Emits one quad 1 wide and 1 tall, centred on x and standing on y = 0 in the z = 0 plane,
     * with corners in the order bottom-left, bottom-right, top-right, top-left. V runs from 1 at
     * the bottom to 0 at the top so the texture is upright, and mirroring swaps the two U values.
     * Alpha below 255 switches to the m_110473_ render type.
     */
    private void renderQuad(MultiBufferSource bufferSource, Matrix4f matrix, ResourceLocation texture, int packedLight, boolean mirrored, int alpha) {
        VertexConsumer vertexConsumer = bufferSource.m_6299_(alpha < 255 ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture));
        float uLeft = mirrored ? 1.0F : 0.0F;
        float uRight = mirrored ? 0.0F : 1.0F;
        vertexConsumer.m_252986_(matrix, -0.5F, 0.0F, 0.0F).m_6122_(255, 255, 255, alpha).m_7421_(uLeft, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vertexConsumer.m_252986_(matrix, 0.5F, 0.0F, 0.0F).m_6122_(255, 255, 255, alpha).m_7421_(uRight, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vertexConsumer.m_252986_(matrix, 0.5F, 1.0F, 0.0F).m_6122_(255, 255, 255, alpha).m_7421_(uRight, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vertexConsumer.m_252986_(matrix, -0.5F, 1.0F, 0.0F).m_6122_(255, 255, 255, alpha).m_7421_(uLeft, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
    }

    /**
     * Draws the same quad as renderQuad, but one vertical edge moves inward with slide progress
     * and its U value moves with it, so the texture is cut off rather than squeezed. With
     * clipRightSide and progress 0.5, xRight = 0.5 + 0.5 × (-0.48 - 0.5) = 0.01, and uRight sits
     * halfway between its start and uLeft, so about half of both the width and the texture remain.
     */
    private void renderClippedHandQuad(MultiBufferSource bufferSource, Matrix4f matrix, ResourceLocation texture, int packedLight, boolean mirrored, float slideProgress, boolean clipRightSide) {
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110458_(texture));
        float uLeft = mirrored ? 1.0F : 0.0F;
        float uRight = mirrored ? 0.0F : 1.0F;
        float xLeft = -0.5F;
        float xRight = 0.5F;
        float clipped = Mth.m_14036_(slideProgress, 0.0F, 1.0F);
        if (clipRightSide) {
            xRight = Mth.m_14179_(clipped, 0.5F, -0.48F);
            uRight = Mth.m_14179_(clipped, uRight, uLeft);
        } else {
            xLeft = Mth.m_14179_(clipped, -0.5F, 0.48F);
            uLeft = Mth.m_14179_(clipped, uLeft, uRight);
        }
        // Nothing left to draw once the quad is clipped to a sliver
        if (xRight <= xLeft + 0.02F) {
            return;
        }
        vertexConsumer.m_252986_(matrix, xLeft, 0.0F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(uLeft, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vertexConsumer.m_252986_(matrix, xRight, 0.0F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(uRight, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vertexConsumer.m_252986_(matrix, xRight, 1.0F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(uRight, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vertexConsumer.m_252986_(matrix, xLeft, 1.0F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(uLeft, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
    }

    /**
     * Asks the client resource manager on every call, and the render path can call this several
     * times per frame; an absent resource gives false.
     */
    private boolean textureExists(ResourceLocation texture) {
        return Minecraft.m_91087_().m_91098_().m_213713_(texture).isPresent();
    }
}
