/*
 * End-to-end client tests. "frame" prints the camera line first, then one draw line per player
 * naming the model, the active animations, the vertex count and the injector vertices. The first
 * test follows A through downing, crawling, revive, get-up and self rescue and its cancel. The
 * second checks that the downed first-person camera rides the head, drops below a block placed
 * over it and returns to normal eye height once A is back on their feet.
 */
package com.example.secondchapter.rescue.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.secondchapter.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rescue model and the head camera, from console commands through the mod's client code. */
class ClientJobsTest {
    private static final String INJECTOR = "secondchapter:adrenaline_injector";

    @Test
    void rescueModelAnimatesDownedAndActingPlayersAndCarriesTheInjector() {
        Game game = new Game();
        game.run("join A", "join B 1 0 0", "give A " + INJECTOR, "give B " + INJECTOR, "view third", "damage A 30");
        // The client copy is still standing until the next tick carries the pose over.
        assertEquals(List.of("camera pos=0,1.62,-4 hit=miss",
                "draw A model=rescue animations=animation.patient.fall_down vertices=144 injector=0",
                "draw B model=vanilla"), game.run("frame"));
        game.run("tick 33", "move A 1 1", "tick 2");
        // Crawling after the fall-down plays a directional crawl with the raise_head overlay from
        // CrawlHeadMotion.
        assertTrue(game.run("frame").get(1).contains("=animation.patient.crawl_forward_left,animation.patient.raise_head "));
        game.run("move A 0 0", "tick 40", "use B A", "tick");
        // A stops crawling, so the head starts to lower on the next frame drawn.
        assertEquals(List.of("draw A model=rescue animations=animation.patient.downed_idle,animation.patient.lower_head"
                + " vertices=144 injector=0",
                "draw B model=rescue animations=animation.rescue.revive vertices=144 injector=48"), game.run("frame").subList(1, 3));
        game.run("tick 201");
        // During get-up the injector is gone again.
        assertTrue(game.run("frame").get(1).contains("=animation.patient.get_up vertices=144 injector=0"));
        game.run("tick 100", "damage A 30", "tick 33", "key key.secondchapter.rescue down", "tick 2");
        assertTrue(game.run("frame").get(1).contains("=animation.patient.self_rescue vertices=144 injector=48"));
        game.run("key key.secondchapter.rescue up", "tick 2");
        // The self-rescue cancel keeps the injector in hand.
        assertTrue(game.run("frame").get(1).contains("=animation.patient.self_rescue_cancel vertices=144 injector=48"));
    }

    @Test
    void firstPersonCameraFollowsTheHeadAvoidsWallsAndReturnsOnce() {
        Game game = new Game();
        game.run("join A", "join B 0 0 1", "give B " + INJECTOR, "damage A 30", "tick 40");
        // The downed eye follows the head to 1.75 high and 0.22 forward, and its ray hits B.
        assertEquals("camera pos=0,1.75,0.22 hit=entity B", game.run("frame").getFirst());
        game.run("setblock 0 1 0 solid");
        String walled = game.run("frame").getFirst();
        double y = Double.parseDouble(walled.split("[=,]")[2]);
        // A solid block at the head pushes the eye down to between 0.4 and 1.0.
        assertTrue(y > 0.4 && y < 1.0, walled);
        game.run("setblock 0 1 0 air", "use B A", "tick 301");
        // 200 revive ticks plus 100 get-up ticks later, the eye is back at 1.62.
        assertEquals("camera pos=0,1.62,0 hit=entity B", game.run("frame").getFirst());
        // eyeHeightOld is also 1.62, so the camera does not blend back from the head position on
        // the next frame.
        assertEquals(1.62f, game.host.minecraft().gameRenderer.getMainCamera().eyeHeightOld, 1e-6);
    }
}
