// Stand-in for Minecraft's KeyMapping: a named key that is held or not.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;

    /** The stand-in takes keys by name from the console, so the default key and category are unused. */
    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
