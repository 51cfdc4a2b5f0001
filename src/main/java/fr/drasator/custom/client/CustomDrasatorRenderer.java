/*
 * Draws the custom drasator entity as flat textured quads rather than a model. The body quad is
 * turned to the interpolated yaw; a separate hand quad is added during phase 0 when the hand
 * offset is nonzero. The entity's phase, side, and saw and window timers choose the texture, the
 * placement and the slide and rise animations. The definition, when present, supplies opacity,
 * scale, flip, author offsets and per-slot texture overrides. Every texture lookup goes through
 * CustomTextureManager.slotOr, with a built-in resource and its pixel size as fallback.
 * previewSlot exposes the same resolution to the debug overlay.
 */
package fr.drasator.custom.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.entity.CustomDrasatorEntity;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public class CustomDrasatorRenderer extends EntityRenderer<CustomDrasatorEntity> {
    private static final ResourceLocation BODY = new ResourceLocation("lctwixxel",
            "textures/entity/entities/drasator.png");
    private static final ResourceLocation WINDOW_1 = new ResourceLocation("lctwixxel",
            "textures/entity/entities/drasator1.png");
    private static final ResourceLocation WINDOW_2 = new ResourceLocation("lctwixxel",
            "textures/entity/entities/drasator2.png");
    private static final ResourceLocation HAND_1 = new ResourceLocation("lctwixxel",
            "textures/entity/entities/hand1.png");
    private static final ResourceLocation HAND_2 = new ResourceLocation("lctwixxel",
            "textures/entity/entities/hand2.png");

    /**
     * Pixel sizes handed to slotOr alongside the built-in textures; the window textures reuse the
     * body's size.
     */
    private static final int BODY_W = 1165;
    private static final int BODY_H = 2000;
    private static final int HAND_W = 518;
    private static final int HAND_H = 264;
    /**
     * The unit quad spans x -0.5 to 0.5 and y 0 to 1, so these give its size in blocks. At
     * definition scale 2, the body is 3.72 wide and 5.10 tall.
     */
    private static final float BASE_VISUAL_WIDTH = 1.86F;
    private static final float BASE_VISUAL_HEIGHT = 2.55F;

    public CustomDrasatorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    /** Resolves the sprite for a named texture slot, falling back to the built-in textures. */
    public static CustomTextureManager.Sprite previewSlot(
            fr.drasator.custom.def.CustomEntityDefinition def, String slot) {
        // A null slot means the body, and names are lowercased so the lookup ignores case.
        String key = slot == null ? "body" : slot.toLowerCase(Locale.ROOT);
        return switch (key) {
            case "window_1" -> CustomTextureManager.slotOr(def, key, WINDOW_1, BODY_W, BODY_H);
            case "window_2" -> CustomTextureManager.slotOr(def, key, WINDOW_2, BODY_W, BODY_H);
            case "hand_1" -> CustomTextureManager.slotOr(def, key, HAND_1, HAND_W, HAND_H);
            case "hand_2" -> CustomTextureManager.slotOr(def, key, HAND_2, HAND_W, HAND_H);
            case "body" -> CustomTextureManager.slotOr(def, key, BODY, BODY_W, BODY_H);
            // Unknown slots have no built-in fallback. An explicit texture path from the
            // definition is loaded directly; otherwise spriteFor resolves the key, with 0 as its
            // last argument.
            default -> {
                String override = def == null ? null : def.textureSlot(key);
                yield override == null ? CustomTextureManager.spriteFor(def, key, 0F)
                        : CustomTextureManager.load(override);
            }
        };
    }

    @Override
    public void m_7392_(CustomDrasatorEntity entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Phase 1 draws neither the body nor the hand.
        if (entity.getPhase() == 1) {
            return;
        }

        CustomEntityDefinition def = entity.getDefinition();
        // Opacity maps to a clamped 0..255 alpha, so 0.5 gives 127. A missing definition draws
        // fully opaque, and alpha 0 skips drawing entirely.
        int alpha = def == null ? 255 : Mth.m_14045_((int) (def.opacity() * 255), 0, 255);
        if (alpha <= 0) {
            return;
        }

        // This outer push holds the yaw turn, and the inner push below holds the body placement
        // and scale. The inner pose is popped after the body quad, and the outer pose in either
        // branch at the end, so the stack stays balanced.
        poseStack.m_85836_();

        // Yaw is blended between the previous and current tick by partialTick, so turning looks
        // smooth between ticks.
        float smoothYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        float sawSlideProgress = sawSlideProgress(entity, partialTick);

        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - smoothYaw));
        poseStack.m_85836_();

        if (entity.getPhase() == 0) {
            // In phase 0 the body sits off to one side and slides further out as the saw grab
            // progresses. Side 1 at slide 0.5 gives x -0.85; at full slide it gives -1.45.
            poseStack.m_85837_(entity.getBodySide() * (-0.25 - 1.2 * sawSlideProgress), 0.43, 0.12);
        } else if (entity.usesWindowAppearance()) {
            // The window appearance rises from below: rise 0 puts it at y -1.03, and full rise at
            // -0.18.
            float riseProgress = windowRiseProgress(entity, partialTick);
            poseStack.m_85837_(0.0, -0.18 - 0.85 * (1.0F - riseProgress), 0.08);
        }

        // Author-tunable placement: position/rotation offsets, then scale.
        applyAuthorTransform(poseStack, def);

        // Scale comes after the author offsets, so those offsets stay in unscaled block units
        // while the quad grows.
        float scale = def == null ? 1.0F : def.scale();
        poseStack.m_85841_(BASE_VISUAL_WIDTH * scale, BASE_VISUAL_HEIGHT * scale, BASE_VISUAL_WIDTH * scale);
        // A negative body side mirrors the texture, and flipX inverts whatever the side chose.
        boolean mirrored = entity.getBodySide() < 0;
        if (def != null && def.flipX()) {
            mirrored = !mirrored;
        }
        CustomTextureManager.Sprite body = bodySprite(entity, def);
        renderQuad(bufferSource, poseStack.m_85850_().m_252922_(), body.location(), packedLight, mirrored, alpha);
        poseStack.m_85849_();

        // The hand is drawn only after the outer pose is popped. renderHand places itself from
        // world coordinates and applies its own yaw, so it must start from the incoming pose.
        if (entity.getPhase() == 0 && entity.getHandOffset() != 0) {
            poseStack.m_85849_();
            renderHand(entity, def, partialTick, poseStack, bufferSource, packedLight, alpha);
        } else {
            poseStack.m_85849_();
        }
    }

    /** Applies position-offset and rotation overrides from the definition. */
    private void applyAuthorTransform(PoseStack poseStack,
                                      fr.drasator.custom.def.CustomEntityDefinition def) {
        // Translation comes before rotation, so the rotation turns the quad about its offset
        // position. Zero values leave the pose unchanged.
        if (def == null) {
            return;
        }
        if (def.offsetX() != 0 || def.offsetY() != 0 || def.offsetZ() != 0) {
            poseStack.m_252880_(def.offsetX(), def.offsetY(), def.offsetZ());
        }
        if (def.rotation() != 0) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(def.rotation()));
        }
    }

    private CustomTextureManager.Sprite bodySprite(CustomDrasatorEntity entity, CustomEntityDefinition def) {
        // Phase 3 alternates between the two window textures on the window timer: below 5 shows
        // window_2, otherwise window_1. Phase 2 holds window_1. Any other phase, or an entity
        // without window appearance, uses the body.
        if (entity.usesWindowAppearance() && entity.getPhase() == 3) {
            boolean second = entity.getWindowTimer() < 5;
            return CustomTextureManager.slotOr(def, second ? "window_2" : "window_1",
                    second ? WINDOW_2 : WINDOW_1, BODY_W, BODY_H);
        }
        if (entity.usesWindowAppearance() && entity.getPhase() == 2) {
            return CustomTextureManager.slotOr(def, "window_1", WINDOW_1, BODY_W, BODY_H);
        }
        return CustomTextureManager.slotOr(def, "body", BODY, BODY_W, BODY_H);
    }

    private void renderHand(CustomDrasatorEntity entity, CustomEntityDefinition def, float partialTick,
                            PoseStack poseStack, MultiBufferSource bufferSource,
                            int packedLight, int alpha) {
        // An offset of magnitude 2 or more selects the far hand texture and a larger quad, 3.35 by
        // 1.95 instead of 1.75 by 1.25.
        boolean far = Math.abs(entity.getHandOffset()) >= 2;
        CustomTextureManager.Sprite hand = CustomTextureManager.slotOr(
                def, far ? "hand_2" : "hand_1", far ? HAND_2 : HAND_1, HAND_W, HAND_H);
        poseStack.m_85836_();
        float sawSlideProgress = sawSlideProgress(entity, partialTick);
        float width = far ? 3.35F : 1.75F;
        float height = far ? 1.95F : 1.25F;

        // The incoming pose sits at the entity's interpolated origin. Subtracting the interpolated
        // position therefore turns the hand's world coordinates into a local offset.
        double x = entity.getHandX()
                - Mth.m_14179_(partialTick, (float) entity.f_19790_, (float) entity.m_20185_());
        double y = entity.getHandY()
                - Mth.m_14179_(partialTick, (float) entity.f_19791_, (float) entity.m_20186_());
        double z = entity.getHandZ()
                - Mth.m_14179_(partialTick, (float) entity.f_19792_, (float) entity.m_20189_());
        // The horizontal offset shrinks with the saw slide, down to 15 percent at full slide; the
        // vertical offset is not changed.
        poseStack.m_85837_(x * (1.0 - 0.85 * sawSlideProgress), y, z * (1.0 - 0.85 * sawSlideProgress));
        float smoothYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - smoothYaw));
        float scale = def == null ? 1.0F : def.scale();
        poseStack.m_85841_(width * scale, height * scale, width * scale);

        // Negative offsets both mirror the hand and clip it from the right side, so the same flag
        // feeds both arguments.
        boolean mirrored = entity.getHandOffset() < 0;
        renderClippedHandQuad(bufferSource, poseStack.m_85850_().m_252922_(), hand.location(),
                packedLight, mirrored, sawSlideProgress, mirrored, alpha);
        poseStack.m_85849_();
    }

    /** Saw-grab slide progress, clamped to [0, 1]; zero outside phase 0 or while the saw timer is idle. */
    private float sawSlideProgress(CustomDrasatorEntity entity, float partialTick) {
        int sawTimer = entity.getSawTimer();
        if (entity.getPhase() == 0 && sawTimer > 0) {
            // The slide starts 100 ticks into the saw timer and lasts 14 ticks. Timer 107 gives
            // 0.5; 100 or less gives 0; 114 or more gives 1.
            float slideTick = sawTimer + partialTick - 80.0F - 20.0F;
            return Mth.m_14036_(slideTick / 14.0F, 0.0F, 1.0F);
        }
        return 0.0F;
    }

    /** Window rise progress: one in phase 3, ramping up during phase 2, zero otherwise. */
    private float windowRiseProgress(CustomDrasatorEntity entity, float partialTick) {
        if (entity.getPhase() == 3) {
            return 1.0F;
        }
        if (entity.getPhase() != 2) {
            return 0.0F;
        }
        // The rise takes 14 ticks of the window timer, so timer 7 gives 0.5.
        return Mth.m_14036_((entity.getWindowTimer() + partialTick) / 14.0F, 0.0F, 1.0F);
    }

    private void renderQuad(MultiBufferSource bufferSource, Matrix4f matrix, ResourceLocation texture,
                            int packedLight, boolean mirrored, int alpha) {
        // Any alpha below 255 picks the first render type; full alpha picks the second.
        VertexConsumer consumer = bufferSource.m_6299_(alpha < 255
                ? RenderType.m_110473_(texture)
                : RenderType.m_110458_(texture));
        float uLeft = mirrored ? 1.0F : 0.0F;
        float uRight = mirrored ? 0.0F : 1.0F;
        // Corners run bottom-left, bottom-right, top-right, top-left. v is 1 at the bottom because
        // texture rows grow downward, and mirroring only swaps the u ends.
        vertex(consumer, matrix, -0.5F, 0.0F, uLeft, 1.0F, packedLight, alpha);
        vertex(consumer, matrix, 0.5F, 0.0F, uRight, 1.0F, packedLight, alpha);
        vertex(consumer, matrix, 0.5F, 1.0F, uRight, 0.0F, packedLight, alpha);
        vertex(consumer, matrix, -0.5F, 1.0F, uLeft, 0.0F, packedLight, alpha);
    }

    private void renderClippedHandQuad(MultiBufferSource bufferSource, Matrix4f matrix, ResourceLocation texture,
                                       int packedLight, boolean mirrored, float slideProgress,
                                       boolean clipRightSide, int alpha) {
        VertexConsumer consumer = bufferSource.m_6299_(alpha < 255
                ? RenderType.m_110473_(texture)
                : RenderType.m_110458_(texture));
        float uLeft = mirrored ? 1.0F : 0.0F;
        float uRight = mirrored ? 0.0F : 1.0F;
        float xLeft = -0.5F;
        float xRight = 0.5F;
        // The clipped edge moves toward the opposite side and its u moves with it, so the texture
        // is cropped rather than squeezed. For example, clipping the right side at 0.5 puts xRight
        // at 0.01 with uRight halfway.
        float clipped = Mth.m_14036_(slideProgress, 0.0F, 1.0F);
        if (clipRightSide) {
            xRight = Mth.m_14179_(clipped, 0.5F, -0.48F);
            uRight = Mth.m_14179_(clipped, uRight, uLeft);
        } else {
            xLeft = Mth.m_14179_(clipped, -0.5F, 0.48F);
            uLeft = Mth.m_14179_(clipped, uLeft, uRight);
        }
        // A sliver 0.02 wide or narrower is dropped. Full progress leaves exactly 0.02 (-0.5 to
        // -0.48), so a fully slid hand is not drawn.
        if (xRight <= xLeft + 0.02F) {
            return;
        }
        vertex(consumer, matrix, xLeft, 0.0F, uLeft, 1.0F, packedLight, alpha);
        vertex(consumer, matrix, xRight, 0.0F, uRight, 1.0F, packedLight, alpha);
        vertex(consumer, matrix, xRight, 1.0F, uRight, 0.0F, packedLight, alpha);
        vertex(consumer, matrix, xLeft, 1.0F, uLeft, 0.0F, packedLight, alpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y,
                               float u, float v, int packedLight, int alpha) {
        // Each vertex is white tinted only by alpha, with a fixed overlay value, the packed light
        // and a normal along the quad's local z.
        consumer.m_252986_(matrix, x, y, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    /**
     * Returns the same body sprite the render pass picks, so both follow the phase and window
     * timer identically.
     */
    @Override
    public ResourceLocation m_5478_(CustomDrasatorEntity entity) {
        return bodySprite(entity, entity.getDefinition()).location();
    }
}
