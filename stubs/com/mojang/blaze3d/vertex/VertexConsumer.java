// Stand-in for Minecraft 1.20.1 (com.mojang), written from this mod's callers.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void drawCubes(PoseStack pose, int cubes, float r, float g, float b, float a);
}
