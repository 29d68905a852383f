// The host's buffers for drawing one player: counts the vertices per texture and keeps the
// animations that the model's controllers played.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public record FrameBuffers(Map<ResourceLocation, int[]> vertices, List<String> played) implements MultiBufferSource {
    public FrameBuffers() {
        this(new HashMap<>(), new ArrayList<>());
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // Minecraft's buffer sources return consumers that store vertex data for drawing, but this
        // one draws nothing and only counts addVertex calls per texture.
        int[] count = vertices.computeIfAbsent(type.texture(), key -> new int[1]);
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(org.joml.Matrix4f pose, float x, float y, float z) {
                count[0]++;
                return this;
            }
        };
    }

    public int count(ResourceLocation texture) {
        return vertices.getOrDefault(texture, new int[1])[0];
    }
}
