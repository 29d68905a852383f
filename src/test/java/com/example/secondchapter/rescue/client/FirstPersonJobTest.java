/*
 * Loads the firstperson mod and registers the compat handler once, then draws a downed player. The
 * frame output shows the camera, a zero body offset and the rescue model, and the body yaw is
 * reset from 45 to the look's 70. After a kill and respawn, the base quarter-block offset returns.
 */
package com.example.secondchapter.rescue.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.secondchapter.Game;

import dev.tr7zw.firstperson.api.FirstPersonAPI;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Runs in its own JVM: FirstPersonCompat reads the mod list once. */
class FirstPersonJobTest {
    @Test
    void bodyIsDrawnWithoutHeadAtZeroOffsetWithItsAnchoredYaw() {
        Game game = new Game("firstperson");
        FirstPersonCompat.initialize();
        assertEquals(1, FirstPersonAPI.handlerCount());
        game.run("join A", "damage A 30", "look A 70 0", "tick 40");
        game.client("A").yBodyRot = 45;
        assertEquals(List.of("camera pos=-0.21,1.75,0.07 hit=miss", "firstperson offset=0,0,0",
                "draw A model=rescue animations=animation.patient.downed_idle vertices=120 injector=0"), game.run("frame"));
        assertEquals(70.0f, game.client("A").yBodyRot);
        // Third person draws 144 vertices against 120 in first person.
        assertEquals("draw A model=rescue animations=animation.patient.downed_idle vertices=144 injector=0",
                game.run("view third", "frame").get(1));
        game.run("view first", "damage A 30 generic_kill", "respawn A", "tick");
        assertEquals("firstperson offset=0,0,-0.25", game.run("frame").get(1));
    }
}
