/*
 * Draws a Phase1Entity as one flat textured quad whose texture, scale, offset and half-width all
 * come from isDoorIntro, isClimbing, isChasing and isMirrored. Door intro takes priority over
 * climbing, and climbing over chasing. m_7392_ pushes a pose, rotates by an interpolated yaw,
 * scales, shifts, emits four vertices, then pops before calling super. m_5478_ repeats the texture
 * choice made in m_7392_, so the two stay in step.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class Phase1Renderer extends EntityRenderer<Phase1Entity> {
    private static final ResourceLocation TEXTURE_IDLE = new ResourceLocation("lctwixxel", "textures/entity/entities/phase1.png");
    private static final ResourceLocation TEXTURE_CHASE = new ResourceLocation("lctwixxel", "textures/entity/entities/phase1_chase.png");
    private static final ResourceLocation TEXTURE_DOOR = new ResourceLocation("lctwixxel", "textures/entity/entities/phase1_drasator.png");

    public Phase1Renderer(EntityRendererProvider.Context context) {
        super(context);
        // f_114477_ is set to 0.3F for every Phase1Entity.
        this.f_114477_ = 0.3F;
    }

    @Override
    public void m_7392_(Phase1Entity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // Interpolates by partialTick between f_19859_ and m_146908_, so the quad turns smoothly
        // between updates.
        float smoothYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        // Chasing turns the quad 180 degrees from the idle facing: with smoothYaw 30, chasing
        // gives 150 and idle gives −30.
        float renderYaw = entity.isChasing() ? 180.0F - smoothYaw : -smoothYaw;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(renderYaw));
        float heightScale = entity.isDoorIntro() ? 3.65F : (entity.isClimbing() ? 4.85F : 3.8F);
        // Width by width by height: door 3.25 × 3.25 × 3.65, climbing 2.15 × 2.15 × 4.85, chasing
        // 2.85 × 2.85 × 3.8, idle 1.65 × 1.65 × 3.8.
        float widthScale = entity.isDoorIntro() ? 3.25F : (entity.isClimbing() ? 2.15F : (entity.isChasing() ? 2.85F : 1.65F));
        poseStack.m_85841_(widthScale, heightScale, widthScale);
        if (entity.isDoorIntro()) {
            // Slides the sprite back over the last part of the door intro
            float progress = Math.max(0.0F, (entity.getDoorIntroTicks() + partialTick - 20.0F) / 10.0F);
            // progress is 0 until getDoorIntroTicks() + partialTick passes 20 and is clamped at 1
            // from 30. At 25 it is 0.5, giving a z shift of −0.09.
            poseStack.m_252880_(0.0F, 0.02F, -Mth.m_14036_(progress, 0.0F, 1.0F) * 0.18F);
        } else if (!entity.isChasing()) {
            // When idle, the quad is shifted 0.4 sideways, and the side flips with isMirrored.
            poseStack.m_252880_(entity.isMirrored() ? 0.4F : -0.4F, 0.02F, 0.0F);
        } else {
            poseStack.m_252880_(0.0F, 0.02F, 0.0F);
        }
        ResourceLocation texture = entity.isDoorIntro() ? TEXTURE_DOOR : (entity.isChasing() ? TEXTURE_CHASE : TEXTURE_IDLE);
        VertexConsumer vertices = bufferSource.m_6299_(RenderType.m_110458_(texture));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Swapping the two U values flips the texture horizontally instead of moving any vertex.
        float uLeft = entity.isMirrored() ? 1.0F : 0.0F;
        float uRight = entity.isMirrored() ? 0.0F : 1.0F;
        // Measured before widthScale: idle reaches 0.48 × 1.65 ≈ 0.79 to each side, and chasing
        // reaches 0.86 × 2.85 ≈ 2.45.
        float halfWidth = entity.isDoorIntro() ? 1.05F : (entity.isClimbing() ? 0.62F : (entity.isChasing() ? 0.86F : 0.48F));

        // Vertices go bottom-left, bottom-right, top-right, top-left with V = 1 at the bottom, so
        // the image is upright; each carries a +z normal and full white color.
        vertices.m_252986_(matrix, -halfWidth, 0.0F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(uLeft, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vertices.m_252986_(matrix, halfWidth, 0.0F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(uRight, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vertices.m_252986_(matrix, halfWidth, 1.0F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(uRight, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vertices.m_252986_(matrix, -halfWidth, 1.0F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(uLeft, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        // Popped before super so that the rotation, scale and offset do not apply to whatever
        // super draws.
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(Phase1Entity entity) {
        return entity.isDoorIntro() ? TEXTURE_DOOR : (entity.isChasing() ? TEXTURE_CHASE : TEXTURE_IDLE);
    }
}
