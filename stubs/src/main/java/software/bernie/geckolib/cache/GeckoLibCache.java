// Stand-in for GeckoLib's GeckoLibCache: loads Bedrock geometry and animation JSON from the class
// path, once per resource. Rotations become radians with X and Y negated, as GeckoLib bakes them.
package software.bernie.geckolib.cache;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.EasingType;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.Keyframe;
import software.bernie.geckolib.animation.keyframe.KeyframeStack;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.loading.math.MathValue;
import software.bernie.geckolib.loading.math.value.Constant;

public final class GeckoLibCache {
    /**
     * Entries are kept for the life of the JVM, so an edited file is not seen again; GeckoLib
     * instead refills its baked maps on every resource reload.
     */
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Map<String, Animation>> ANIMATIONS = new ConcurrentHashMap<>();

    private GeckoLibCache() {
    }

    public static BakedGeoModel model(ResourceLocation location) {
        return MODELS.computeIfAbsent(location, GeckoLibCache::loadModel);
    }

    public static Map<String, Animation> animations(ResourceLocation location) {
        return ANIMATIONS.computeIfAbsent(location, GeckoLibCache::loadAnimations);
    }

    private static JsonObject read(ResourceLocation location) {
        String path = "/assets/" + location.namespace() + "/" + location.path();
        InputStream in = GeckoLibCache.class.getResourceAsStream(path);
        if (in == null) {
            throw new IllegalArgumentException("Missing resource " + path);
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A 3-vector, scaled; Bedrock rotations turn into GeckoLib's with X and Y negated. */
    private static float[] vector(JsonObject object, String key, float scale, boolean rotation) {
        float[] values = new float[3];
        for (int axis = 0; object.has(key) && axis < 3; axis++) {
            values[axis] = object.getAsJsonArray(key).get(axis).getAsFloat() * scale * (rotation && axis < 2 ? -1 : 1);
        }
        return values;
    }

    private static BakedGeoModel loadModel(ResourceLocation location) {
        JsonObject geometry = read(location).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        Map<String, GeoBone> byName = new HashMap<>();
        List<GeoBone> top = new ArrayList<>();
        float radians = (float) Math.PI / 180;
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            JsonObject json = element.getAsJsonObject();
            GeoBone parent = json.has("parent") ? byName.get(json.get("parent").getAsString()) : null;
            float[] pivot = vector(json, "pivot", 1, false);
            GeoBone bone = new GeoBone(parent, json.get("name").getAsString(), new float[] {-pivot[0], pivot[1], pivot[2]},
                    vector(json, "rotation", radians, true));
            byName.put(bone.getName(), bone);
            (parent == null ? top : parent.getChildBones()).add(bone);
            // Cube inflate, mirror and UV are not read, and quads carry no UVs or normals, unlike
            // GeckoLib's baked cubes.
            for (JsonElement cubeElement : json.has("cubes") ? json.getAsJsonArray("cubes") : new JsonArray()) {
                JsonObject cube = cubeElement.getAsJsonObject();
                float[] origin = vector(cube, "origin", 1, false);
                float[] size = vector(cube, "size", 1, false);
                float[] cubePivot = vector(cube, "pivot", 1, false);
                float[] rotation = vector(cube, "rotation", radians, true);
                // X is mirrored, as GeckoLib bakes Bedrock cubes; corners are in blocks.
                Vector3f from = new Vector3f(-(origin[0] + size[0]), origin[1], origin[2]).div(16);
                Vector3f to = new Vector3f(-origin[0], origin[1] + size[1], origin[2] + size[2]).div(16);
                bone.getCubes().add(new GeoCube(quads(from, to), new Vec3(-cubePivot[0], cubePivot[1], cubePivot[2]),
                        new Vec3(rotation[0], rotation[1], rotation[2])));
            }
        }
        return new BakedGeoModel(top);
    }

    /** Each face holds the four corners whose coordinate on one axis is fixed at from or to. */
    private static GeoQuad[] quads(Vector3f from, Vector3f to) {
        // Faces run min and max on X, then Y, then Z, not in GeckoLib's west, east, north, south,
        // up, down order.
        GeoQuad[] quads = new GeoQuad[6];
        for (int face = 0; face < 6; face++) {
            int axis = face / 2;
            GeoVertex[] vertices = new GeoVertex[4];
            for (int corner = 0; corner < 4; corner++) {
                Vector3f point = new Vector3f();
                point.setComponent(axis, (face % 2 == 0 ? from : to).get(axis));
                point.setComponent((axis + 1) % 3, ((corner & 1) == 0 ? from : to).get((axis + 1) % 3));
                point.setComponent((axis + 2) % 3, ((corner & 2) == 0 ? from : to).get((axis + 2) % 3));
                vertices[corner] = new GeoVertex(point);
            }
            quads[face] = new GeoQuad(vertices);
        }
        return quads;
    }

    private static Map<String, Animation> loadAnimations(ResourceLocation location) {
        Map<String, Animation> animations = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : read(location).getAsJsonObject("animations").entrySet()) {
            // A missing animation_length fails here, where GeckoLib works the length out from the
            // keyframes; the file's loop setting is not read, so looping comes only from the
            // RawAnimation stage.
            JsonObject json = entry.getValue().getAsJsonObject();
            List<BoneAnimation> bones = new ArrayList<>();
            for (Map.Entry<String, JsonElement> bone : json.has("bones") ? json.getAsJsonObject("bones").entrySet()
                    : Set.<Map.Entry<String, JsonElement>>of()) {
                JsonObject tracks = bone.getValue().getAsJsonObject();
                bones.add(new BoneAnimation(bone.getKey(), track(tracks.get("rotation"), true),
                        track(tracks.get("position"), false), track(tracks.get("scale"), false)));
            }
            // Lengths are seconds in the file and ticks once baked.
            animations.put(entry.getKey(), new Animation(entry.getKey(),
                    json.get("animation_length").getAsDouble() * 20, bones.toArray(BoneAnimation[]::new)));
        }
        return animations;
    }

    /** Keyframes by time in seconds (or one value for all time), each running from the previous value. */
    private static KeyframeStack<Keyframe<MathValue>> track(JsonElement json, boolean rotation) {
        TreeMap<Double, JsonArray> points = new TreeMap<>();
        if (json != null && json.isJsonArray()) {
            points.put(0.0, json.getAsJsonArray());
        } else if (json != null) {
            // Only plain number arrays are read: Molang strings and pre/post keyframe objects
            // throw, and any easing in the file becomes linear, unlike GeckoLib.
            json.getAsJsonObject().entrySet().forEach(point -> points.put(Double.parseDouble(point.getKey()),
                    point.getValue().getAsJsonArray()));
        }
        List<List<Keyframe<MathValue>>> axes = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (int axis = 0; axis < 3; axis++) {
            double previousTime = 0;
            Constant previous = null;
            for (Map.Entry<Double, JsonArray> point : points.entrySet()) {
                double value = point.getValue().get(axis).getAsDouble();
                Constant next = new Constant(rotation ? Math.toRadians(value) * (axis < 2 ? -1 : 1) : value);
                axes.get(axis).add(new Keyframe<>((point.getKey() - previousTime) * 20, previous == null ? next : previous,
                        next, EasingType.LINEAR));
                previousTime = point.getKey();
                previous = next;
            }
        }
        return new KeyframeStack<>(axes.get(0), axes.get(1), axes.get(2));
    }
}
