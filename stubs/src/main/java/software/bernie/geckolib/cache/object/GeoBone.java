// Stand-in for GeckoLib's GeoBone: a bone's rest pose, its animated pose, its cubes and children.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private final float restRotX;
    private final float restRotY;
    private final float restRotZ;
    private float posX;
    private float posY;
    private float posZ;
    private float rotX;
    private float rotY;
    private float rotZ;
    private float scaleX;
    private float scaleY;
    private float scaleZ;
    /**
     * No method here sets this flag except the reset to false, so every bone is drawn; GeckoLib's
     * GeoBone has a setter for it and a second flag for hiding the children.
     */
    private boolean hidden;

    public GeoBone(GeoBone parent, String name, float[] pivot, float[] rotation) {
        this.parent = parent;
        this.name = name;
        pivotX = pivot[0];
        pivotY = pivot[1];
        pivotZ = pivot[2];
        restRotX = rotation[0];
        restRotY = rotation[1];
        restRotZ = rotation[2];
        resetToRest();
    }

    public void resetToRest() {
        updatePosition(0, 0, 0);
        updateRotation(restRotX, restRotY, restRotZ);
        updateScale(1, 1, 1);
        hidden = false;
    }

    /** The stand-in puts every bone back to rest before each pass, so no change marks are kept. */
    public void resetStateChanges() {
    }

    public GeoBone getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public List<GeoCube> getCubes() {
        return cubes;
    }

    public boolean isHidden() {
        return hidden;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosZ() {
        return posZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void updatePosition(float x, float y, float z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    public void updateRotation(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
    }

    public void updateScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
    }
}
