/*
 * Draws a StareEntity as a textured rectangle 1.5 blocks wide and 2.6 tall that turns on two axes
 * to point straight at the camera, centred 1.3 blocks above the entity's position. Each frame
 * m_7392_ works out the yaw and pitch from that centre to the camera and shakes the quad while it
 * trembles or chases. It then draws the quad at full brightness with the image m_5478_ picks from
 * the same two flags.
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
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class StareRenderer extends EntityRenderer<StareEntity> {
    private static final ResourceLocation STARE = new ResourceLocation("lctwixxel", "textures/entity/entities/stare.png");
    private static final ResourceLocation STARE_TREMBLE = new ResourceLocation("lctwixxel", "textures/entity/entities/stare_tremble.png");
    private static final ResourceLocation STARE_CHASE = new ResourceLocation("lctwixxel", "textures/entity/entities/stare_chase.png");
    /**
     * Height of the pivot above the entity's position; the quad is centred on it, so with the 2.6
     * height scale it reaches from 0 to 2.6 above the entity when seen level.
     */
    private static final float CENTER_Y = 1.3F;

    public StareRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.4F;
    }

    @Override
    public void m_7392_(StareEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        // Faces the camera position, so it also tilts when seen from above or below
        Vec3 cameraPos = this.f_114476_.f_114358_.m_90583_();
        double dx = cameraPos.f_82479_ - Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
        // dy is measured to the centre CENTER_Y above the entity, not to its feet, so the pitch is
        // zero when the camera is level with the middle of the image.
        double dy = cameraPos.f_82480_ - (Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) + CENTER_Y);
        double dz = cameraPos.f_82481_ - Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
        // atan2(dx, dz) gives 0 degrees with the camera straight along +z and 90 along +x, and the
        // pitch is the camera's angle above the horizontal: dy 1 at a horizontal distance of 1
        // gives 45. With the camera exactly at the centre both calls get (0, 0) and return 0, so
        // the quad simply faces +z.
        float faceYaw = (float) Math.toDegrees(Math.atan2(dx, dz));
        float facePitch = (float) Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));

        // Moving to the centre first makes both rotations pivot there; the yaw is applied before
        // the pitch, so the pitch turns about the already-yawed axis, and rotation order changes
        // the result.
        poseStack.m_252880_(0.0F, CENTER_Y, 0.0F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(faceYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-facePitch));

        if (entity.isTrembling() || entity.isChasing()) {
            // Trembling shakes hard; the chase keeps a lighter shake
            float strength = entity.isTrembling() ? 0.06F : 0.03F;
            float time = entity.f_19797_ + partialTick;
            // Trembling picks the 0.06 amplitude even during a chase. Example at 0.06: x moves up
            // to 0.06 either way at 7 radians per tick and y up to 0.024 at 11, both in the turned
            // plane and in unscaled blocks.
            poseStack.m_252880_((float) Math.sin(time * 7.0F) * strength, (float) Math.sin(time * 11.0F) * strength * 0.4F, 0.0F);
        }
        poseStack.m_85841_(1.5F, 2.6F, 1.5F);

        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(this.m_5478_(entity)));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Full brightness, ignores world lighting
        int light = 15728880;

        // Unlike the standing quads in the other renderers, y runs from -0.5 to 0.5, so the
        // rectangle is centred on the pivot rather than resting on it.
        addVertex(consumer, pose, -0.5F, -0.5F, 0.0F, 1.0F, light);
        addVertex(consumer, pose, 0.5F, -0.5F, 1.0F, 1.0F, light);
        addVertex(consumer, pose, 0.5F, 0.5F, 1.0F, 0.0F, light);
        addVertex(consumer, pose, -0.5F, 0.5F, 0.0F, 0.0F, light);

        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static void addVertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float u, float v, int light) {
        consumer.m_252986_(pose, x, y, 0.0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(StareEntity entity) {
        // Chasing is checked first, so a Stare that is chasing and trembling shows the chase
        // image, while its shake still uses the trembling strength.
        if (entity.isChasing()) {
            return STARE_CHASE;
        }
        return entity.isTrembling() ? STARE_TREMBLE : STARE;
    }
}
