// Stand-in for Minecraft's EntityRendererProvider: the stand-in renderers need nothing from it.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider {
    final class Context {
    }
}
