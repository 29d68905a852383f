// Stand-in for NeoForge's ViewportEvent.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public abstract class ViewportEvent extends Event {
    private final Camera camera;

    protected ViewportEvent(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * No FOV getter or setter, unlike NeoForge's ComputeFov.
     */
    public static class ComputeFov extends ViewportEvent {
        private final boolean usedConfiguredFov;

        public ComputeFov(Camera camera, boolean usedConfiguredFov) {
            super(camera);
            this.usedConfiguredFov = usedConfiguredFov;
        }

        public boolean usedConfiguredFov() {
            return usedConfiguredFov;
        }
    }
}
