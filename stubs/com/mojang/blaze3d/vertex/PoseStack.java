// Stand-in for Minecraft 1.20.1 (com.mojang), written from this mod's callers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Holds only per-axis scale and translation, unlike Minecraft's PoseStack, which keeps full pose
 * and normal matrices.
 */
public class PoseStack {
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[] {1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F});
    }

    public void m_85836_() {
        poses.push(poses.peek().clone());
    }

    public void m_85849_() {
        poses.pop();
    }

    public void m_85841_(float x, float y, float z) {
        float[] pose = poses.peek();
        pose[0] *= x;
        pose[1] *= y;
        pose[2] *= z;
    }

    public void m_85837_(double x, double y, double z) {
        float[] pose = poses.peek();
        pose[3] += pose[0] * (float) x;
        pose[4] += pose[1] * (float) y;
        pose[5] += pose[2] * (float) z;
    }

    public float scaleX() {
        return poses.peek()[0];
    }

    public float scaleY() {
        return poses.peek()[1];
    }

    public float scaleZ() {
        return poses.peek()[2];
    }

    public float translationX() {
        return poses.peek()[3];
    }

    public float translationY() {
        return poses.peek()[4];
    }

    public float translationZ() {
        return poses.peek()[5];
    }
}
