package fr.drasator.custom.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.entity.ICustomEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * Default renderer for the billboard entities (CustomStalkerEntity,
 * CustomChaserEntity, ...).
 *
 * <p>It draws the entity's current animation frame as a quad that always
 * faces the camera (a billboard), with its bottom edge at the entity's
 * position. Entities without a definition show the fallback frame.</p>
 */
@OnlyIn(Dist.CLIENT)
public class CustomBillboardRenderer<T extends Entity & ICustomEntity> extends EntityRenderer<T> {

    /** Fraction of the quad height at which it pivots to face the camera. */
    private static final float CENTER_RATIO = 0.5F;

    public CustomBillboardRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = CENTER_RATIO;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        CustomEntityDefinition def = entity.getDefinition();
        // 2.4 is the height used for entities without a definition.
        float height = def == null ? 2.4F : def.renderHeight();
        // The frame is chosen from the interpolated tick count, so animations advance smoothly
        // between ticks.
        CustomTextureManager.Sprite sprite = CustomTextureManager.spriteFor(def, entity.currentClip(),
                entity.f_19797_ + partialTick);

        float width;
        // A width of zero or less means automatic. Example: an aspect of 0.5 with height 2.4 gives
        // width 1.2.
        if (def != null && def.renderWidth() > 0.0F) {
            width = def.renderWidth();
        } else {
            // Keep the frame's source aspect ratio.
            width = height * sprite.aspect();
        }
        // Scale applies to explicit and derived widths alike, after the aspect calculation.
        if (def != null) {
            float s = def.scale();
            width *= s;
            height *= s;
        }

        poseStack.m_85836_();

        // Interpolated entity position; Mth.m_14139_ is lerp(delta, start, end).
        Vec3 cameraPos = this.f_114476_.f_114358_.m_90583_();
        double entityX = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
        double entityY = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
        double entityZ = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());

        // Pitch is measured from the quad's vertical centre, which matches the pivot translation
        // below.
        double centerY = entityY + height * CENTER_RATIO;

        // Face the camera position, so the sprite also tilts when seen from
        // above or below.
        double dx = cameraPos.f_82479_ - entityX;
        double dy = cameraPos.f_82480_ - centerY;
        double dz = cameraPos.f_82481_ - entityZ;
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // atan2(dx, dz) gives 0 when the camera lies straight along +Z from the entity.
        float faceYaw = (float) Math.toDegrees(Math.atan2(dx, dz));
        float facePitch = (float) Math.toDegrees(Math.atan2(dy, horizontalDistance));

        // Move to the pivot before rotating, so the sprite turns around its centre. After scaling,
        // the quad spans -0.5 to 0.5 of the height, which keeps its bottom edge at the entity's
        // position.
        poseStack.m_252880_(0.0F, height * CENTER_RATIO, 0.0F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(faceYaw));
        // Order matters: each rotation is applied in the frame left by the previous one.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-facePitch));

        // Offsets and local rotation from the definition are applied after
        // the camera alignment.
        if (def != null) {
            if (def.offsetX() != 0.0F || def.offsetY() != 0.0F || def.offsetZ() != 0.0F) {
                poseStack.m_252880_(def.offsetX(), def.offsetY(), def.offsetZ());
            }
            if (def.rotation() != 0.0F) {
                poseStack.m_252781_(Axis.f_252403_.m_252977_(def.rotation()));
            }
        }

        // The chase and jumpscare clips shake the sprite.
        if ("chase".equals(entity.currentClip()) || "jumpscare".equals(entity.currentClip())) {
            // Amplitudes are in blocks (0.035 and 0.012) because they are applied before the
            // scale. The roll adds at most 2 degrees.
            float shake = (float) Math.sin((entity.f_19797_ + partialTick) * 3.8F);
            float fastShake = (float) Math.sin((entity.f_19797_ + partialTick) * 9.0F);
            poseStack.m_252880_(shake * 0.035F, fastShake * 0.012F, 0.0F);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(shake * 2.0F));
        }

        // Scaled last, so the unit quad becomes width by height and the earlier translations stay
        // in blocks.
        poseStack.m_85841_(width, height, width);

        VertexConsumer consumer = bufferSource.m_6299_(
                RenderType.m_110473_(sprite.location()));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // World lighting only for definitions with full-bright turned off;
        // otherwise full brightness (15728880).
        int light = def != null && !def.fullBright()
                ? packedLight : 15728880;

        final float half = 0.5F;
        final float bottom = -half;
        final float top = half;
        // Opacity from 0 to 1 is mapped to alpha 0-255 and clamped. Example: 0.5 gives 127.5,
        // which rounds to 128.
        int alpha = def == null ? 255 : Math.max(0, Math.min(255,
                Math.round(def.opacity() * 255.0F)));

        // v = 0 maps to the image top (texture row 0); flipX mirrors U.
        boolean flip = def != null && def.flipX();
        float uLeft  = flip ? 1.0F : 0.0F;
        float uRight = flip ? 0.0F : 1.0F;

        // Corners in order bottom-left, bottom-right, top-right, top-left; v = 1 on the bottom
        // edge.
        quad(consumer, matrix, -half, bottom, uLeft, 1.0F, light, alpha);
        quad(consumer, matrix, half, bottom, uRight, 1.0F, light, alpha);
        quad(consumer, matrix, half, top, uRight, 0.0F, light, alpha);
        quad(consumer, matrix, -half, top, uLeft, 0.0F, light, alpha);

        poseStack.m_85849_();
        // Called after the pop, so the base renderer works from the restored pose.
        super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static void quad(VertexConsumer consumer, Matrix4f matrix,
                              float x, float y, float u, float v,
                              int light, int alpha) {
        consumer.m_252986_(matrix, x, y, 0.0F)
                .m_6122_(255, 255, 255, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // No partial tick is available here, so the frame follows whole ticks only.
        return CustomTextureManager.spriteFor(entity.getDefinition(),
                entity.currentClip(), entity.f_19797_).location();
    }
}
