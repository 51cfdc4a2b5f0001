/*
 * Draws the stalker as a single full-bright quad turned toward the camera, always with one
 * texture. While peeking, yaw comes from the attachment face and only pitch follows the camera,
 * and a smaller quad shows just the upper part of the texture; otherwise both yaw and pitch turn
 * toward the camera. The entity position is interpolated by partialTick before it is compared with
 * the camera position.
 */
package fr.drasator.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class LittleStalkerRenderer extends EntityRenderer<LittleStalkerEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "lctwixxel",
            "textures/entity/stalker/little_stalker.png"
    );
    /**
     * Quad edge length used when not peeking; PEEKING_SIZE takes its place while peeking.
     */
    private static final float SIZE = 1.6F;
    private static final float PEEKING_SIZE = 1.15F;

    public LittleStalkerRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(
            LittleStalkerEntity entity,
            float yaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight) {
        poseStack.m_85836_();
        if (entity.isPeeking()) {
            // Yaw fixed by the attached face, pitch toward the camera
            Direction face = entity.getAttachmentFace();
            // Takes atan2 of the face's x and z steps: a face with x step 1 and z step 0 gives 90
            // degrees, and one with z step 1 and x step 0 gives 0.
            float fixedYaw = (float) Math.toDegrees(Math.atan2(face.m_122429_(), face.m_122431_()));
            Vec3 cameraPos = this.f_114476_.f_114358_.m_90583_();
            double entityX = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
            double entityY = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
            double entityZ = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
            double dx = cameraPos.f_82479_ - entityX;
            double dy = cameraPos.f_82480_ - entityY;
            double dz = cameraPos.f_82481_ - entityZ;
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            // Pitch is the height difference over the horizontal distance: a camera 3 above and 4
            // away gives atan2(3, 4) ≈ 36.9 degrees, which is applied negated about f_252529_.
            float facePitch = (float) Math.toDegrees(Math.atan2(dy, horizontalDistance));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(fixedYaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-facePitch));
        } else {
            // Billboard fully facing the camera
            Vec3 cameraPos = this.f_114476_.f_114358_.m_90583_();
            double entityX = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
            double entityY = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
            double entityZ = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
            double dx = cameraPos.f_82479_ - entityX;
            double dy = cameraPos.f_82480_ - entityY;
            double dz = cameraPos.f_82481_ - entityZ;
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            // Yaw comes from the x and z offsets to the camera: dx 0 with a positive dz gives 0
            // degrees, and a positive dx with dz 0 gives 90.
            float faceYaw = (float) Math.toDegrees(Math.atan2(dx, dz));
            float facePitch = (float) Math.toDegrees(Math.atan2(dy, horizontalDistance));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(faceYaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-facePitch));
        }
        float size = entity.isPeeking() ? PEEKING_SIZE : SIZE;
        poseStack.m_85841_(size, size, size);

        // Uses the m_110473_ render type, and every corner gets white colour with alpha 255; the
        // packedLight argument is not used for these vertices.
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110473_(TEXTURE));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // A peeking stalker only shows the top part of the texture
        float bottom = entity.isPeeking() ? -0.05F : -0.5F;
        // The top edge stays at 0.5, so a peeking quad is 0.55 high instead of 1.0 and samples V
        // from 0 to 0.56. At PEEKING_SIZE that is 0.55 × 1.15 ≈ 0.63 blocks tall, against 1.6 for
        // a full stalker.
        float bottomV = entity.isPeeking() ? 0.56F : 1.0F;
        // 15728880 is full brightness
        vertexConsumer.m_252986_(matrix, -0.5F, bottom, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(0.0F, bottomV)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, 0.5F, bottom, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(1.0F, bottomV)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, 0.5F, 0.5F, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(1.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
        vertexConsumer.m_252986_(matrix, -0.5F, 0.5F, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(0.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
        poseStack.m_85849_();
        // The superclass call receives the pose after the pop, so none of the rotation or scale
        // above applies to it.
        super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(LittleStalkerEntity entity) {
        // The same texture is returned whatever the entity's state.
        return TEXTURE;
    }
}
