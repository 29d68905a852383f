// Stand-in for Mojang's InputConstants: GLFW key codes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_R = 82;

    private InputConstants() {
    }
}
