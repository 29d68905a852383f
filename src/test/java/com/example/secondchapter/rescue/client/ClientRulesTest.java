/*
 * Checks the client-side rescue rules: which animation a downed player's frame names, which pose
 * blend a change gets, how the crawling head rises and turns toward the look, how the head is
 * lifted to the floor, and where the first-person eye and pick land. The frame and camera tests
 * build a Game with joined players; the other tests call static helpers or fresh objects with
 * hand-built quaternions, matrices and corner lists.
 */
package com.example.secondchapter.rescue.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.secondchapter.Game;
import com.example.secondchapter.rescue.DownedData;
import com.example.secondchapter.rescue.ModAttachments;
import com.example.secondchapter.rescue.PlayerActionData;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class ClientRulesTest {
    /**
     * Pins the previous x and z to 0 before teleporting, so the crawl cases differ only in the
     * horizontal move (dx, dz). A new animatable is prepared on each call, so no frame state
     * carries over between calls.
     */
    private static String frameName(Player player, PlayerActionData action, boolean corpse, double dx, double dz) {
        player.setData(ModAttachments.PLAYER_ACTION, action);
        player.setData(ModAttachments.DOWNED_DATA, new DownedData(true, corpse, 100));
        player.xo = 0;
        player.zo = 0;
        player.teleportTo(dx, 0, dz);
        RescuePlayerAnimatable animatable = new RescuePlayerAnimatable();
        animatable.prepare(player, 0, 1);
        return animatable.frame.name();
    }

    @Test
    void frameFollowsTheActionThenTheCrawlSector() {
        Game game = new Game();
        game.run("join A", "tick 120");
        Player player = game.client("A");
        assertEquals("animation.rescue.revive", frameName(player, new PlayerActionData(4, 100, 40), false, 0, 0));
        RescuePlayerAnimatable animatable = new RescuePlayerAnimatable();
        animatable.prepare(player, 0, 1);
        assertEquals(100, animatable.frame.sampleTick(), 1e-9, "20 of 40 ticks maps onto 100 of 200 asset ticks");
        // The same animatable is prepared again after the attachment changes, and the
        // four-argument action's last value, 77, comes back unchanged.
        player.setData(ModAttachments.PLAYER_ACTION, new PlayerActionData(5, 110, 28, 77));
        animatable.prepare(player, 0, 1);
        assertEquals(77, animatable.frame.selfRescueSourceTick());
        // A move of (0, 1) crawls forward below, but with corpse set it still gives idle; a
        // 0.001-block move counts as standing still.
        assertEquals("animation.patient.downed_idle", frameName(player, PlayerActionData.DEFAULT, true, 0, 1));
        assertEquals("animation.patient.downed_idle", frameName(player, PlayerActionData.DEFAULT, false, 0, 0.001));
        // Each move pairs with the sector at the same index: +z is forward, +x is left and -x is
        // right. The point (0.4, 1), about 21.8 degrees off +z, still reads as forward.
        double[][] moves = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {0.4, 1}};
        String[] sectors = {"forward", "backward", "left", "right", "forward_left", "forward_right", "backward_left",
            "backward_right", "forward"};
        for (int i = 0; i < moves.length; i++) {
            assertEquals("animation.patient.crawl_" + sectors[i],
                    frameName(player, PlayerActionData.DEFAULT, false, moves[i][0], moves[i][1]));
        }
    }

    @Test
    void poseTransitionBlendsOnlyContinuousChangesAndOnlyTheHeadIntoActions() {
        // Read from these cases: a false third flag gives NONE. With the third flag true, a true
        // first flag gives HEAD_ONLY, and a false first flag gives FULL_BODY whichever the second
        // flag is.
        assertEquals(RescuePoseTransition.NONE, RescuePoseTransition.between(true, false, false));
        assertEquals(RescuePoseTransition.HEAD_ONLY, RescuePoseTransition.between(true, false, true));
        assertEquals(RescuePoseTransition.FULL_BODY, RescuePoseTransition.between(false, true, true));
        assertEquals(RescuePoseTransition.FULL_BODY, RescuePoseTransition.between(false, false, true));
        assertTrue(RescuePoseTransition.HEAD_ONLY.includes("head"));
        assertFalse(RescuePoseTransition.HEAD_ONLY.includes("body"));
        assertTrue(RescuePoseTransition.FULL_BODY.includes("body"));
        assertFalse(RescuePoseTransition.NONE.includes("head"));
    }

    @Test
    void headRaisesWhileCrawlingAndReversesFromTheMirroredPoint() {
        CrawlHeadMotion motion = new CrawlHeadMotion();
        // Traced through the samples: from the start at tick 10 the first value rises 0.1 a tick
        // (0.5 at 15, 0.7 at 17). When the flag drops at 17, the last value becomes 3, which is 10
        // minus the 7 ticks run, and ten ticks later the sample is back at rest.
        assertEquals(new CrawlHeadMotion.Sample(0, false, false, 0), motion.update(0, false));
        assertEquals(new CrawlHeadMotion.Sample(0, true, true, 0), motion.update(10, true));
        assertEquals(new CrawlHeadMotion.Sample(0.5, true, true, 5), motion.update(15, true));
        assertEquals(new CrawlHeadMotion.Sample(0.7, true, false, 3), motion.update(17, false));
        assertEquals(new CrawlHeadMotion.Sample(0, false, false, 0), motion.update(27, false));
    }

    @Test
    void headLookTurnsTowardTheLookWithTheParentsUndone() {
        Quaterniond identity = new Quaterniond();
        assertEquals(new Vector3d(0.1f, 0.2f, 0.3f), CrawlHeadLook.apply(identity, 0.1f, 0.2f, 0.3f, 40, 20, 0));
        // At weight 1 with no parent rotation, the 40 becomes -40 degrees of y and the 20 becomes
        // -20 degrees of x; at weight 0.5 the yaw is halved to -20 degrees.
        Vector3d full = CrawlHeadLook.apply(identity, 0, 0, 0, 40, 20, 1);
        assertEquals(Math.toRadians(-20), full.x, 1e-6);
        assertEquals(Math.toRadians(-40), full.y, 1e-6);
        assertEquals(Math.toRadians(-20), CrawlHeadLook.apply(identity, 0, 0, 0, 40, 0, 0.5).y, 1e-6);
        // With the parent turned 90 degrees about x, the local angles composed after the parent
        // must give the look rotation. The absolute dot product is compared with 1 because q and
        // -q are the same rotation.
        Quaterniond parent = new Quaterniond().rotationX(Math.toRadians(90));
        Vector3d local = CrawlHeadLook.apply(parent, 0, 0, 0, 40, 20, 1);
        Quaterniond world = new Quaterniond(parent).mul(new Quaterniond().rotationZYX(local.z, local.y, local.x));
        Quaterniond look = new Quaterniond().rotationZYX(0, Math.toRadians(-40), Math.toRadians(-20));
        assertEquals(1, Math.abs(world.dot(look)), 1e-6);
    }

    @Test
    void groundingLiftsTheLowestCornerToTheFloorInParentSpace() {
        List<Vector3d> corners = List.of(new Vector3d(0, 2, 0), new Vector3d(0, -1.5, 0));
        assertEquals(-1.5, RescueHeadGrounding.minimumY(new Matrix4d(), corners));
        assertEquals(Double.POSITIVE_INFINITY, RescueHeadGrounding.minimumY(new Matrix4d(), List.of()));
        assertEquals(new Vector3d(), RescueHeadGrounding.localLift(new Matrix4d(), 0.5));
        // A 90-degree turn about z points local x along parent y, so the -2 is answered by a local
        // lift of 2 along x; at 0.5 no lift is needed.
        Vector3d lift = RescueHeadGrounding.localLift(new Matrix4d().rotationZ(Math.toRadians(90)), -2);
        assertEquals(2, lift.x, 1e-9);
        assertEquals(0, lift.y, 1e-9);
    }

    @Test
    void cameraEyeIsPulledBackFromWallsAndPicksWhatIsInReach() {
        Game game = new Game();
        game.run("join A", "join B 0 0 2");
        Player player = game.player("A");
        Vec3 eye = new Vec3(0, 1.6, 0);
        assertEquals(1.6, RescueFirstPersonCamera.collisionSafeEye(player, eye, new Vec3(0, 1.6, -2)).y);
        HitResult hit = RescueFirstPersonCamera.pickFromEye(player, eye, new Vec3(0, 0, 1));
        assertEquals(game.player("B"), ((EntityHitResult) hit).getEntity());
        // The block fills z 1 to 2 at eye height, so the eye moving toward z 2 stops at 0.85,
        // which is 0.15 short of the block's face, and the pick hits the block before B.
        game.run("setblock 0 1 1 solid");
        assertEquals(0.85, RescueFirstPersonCamera.collisionSafeEye(player, eye, new Vec3(0, 1.6, 2)).z, 1e-9);
        assertEquals(HitResult.Type.BLOCK, RescueFirstPersonCamera.pickFromEye(player, eye, new Vec3(0, 0, 1)).getType());
        game.run("setblock 0 1 1 air", "tp B 0 0 4");
        assertEquals(HitResult.Type.MISS, RescueFirstPersonCamera.pickFromEye(player, eye, new Vec3(0, 0, 1)).getType());
    }
}
