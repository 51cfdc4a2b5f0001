// Stand-in of Minecraft's PoseStack for this mod: a stack of JOML pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.add(new Pose(new Matrix4f()));
    }

    /** pushPose */
    public void m_85836_() { stack.addLast(new Pose(new Matrix4f(stack.getLast().pose))); }
    /** popPose */
    public void m_85849_() { stack.removeLast(); }
    /** last */
    public Pose m_85850_() { return stack.getLast(); }
    /** translate */
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }
    /** translate */
    public void m_252880_(float x, float y, float z) { stack.getLast().pose.translate(x, y, z); }
    /** scale */
    public void m_85841_(float x, float y, float z) { stack.getLast().pose.scale(x, y, z); }
    /** mulPose */
    public void m_252781_(Quaternionf rotation) { stack.getLast().pose.rotate(rotation); }

    /** How many poses are pushed above the base one (0 when every push was popped). */
    public int depth() { return stack.size() - 1; }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        /** pose */
        public Matrix4f m_252922_() { return pose; }
    }
}
