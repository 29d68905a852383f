/*
 * End-to-end server tests. Each builds a Game, drives joins, damage, ticks, item use and key
 * presses through console commands, then checks the chat output and the DOWNED_DATA, PLAYER_ACTION
 * and RESCUE_DATA attachments on the server players. Together they cover the timings of downing,
 * bleeding out, reviving and self rescue, and the cases that end a rescue.
 */
package com.example.secondchapter.rescue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.secondchapter.Game;

import java.util.List;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

/** Each server-side job, driven from console commands through the mod's own handlers. */
class ServerJobsTest {
    private static final String INJECTOR = "secondchapter:adrenaline_injector";

    private static DownedData downed(Player player) {
        return player.getData(ModAttachments.DOWNED_DATA);
    }

    private static PlayerActionData action(Player player) {
        return player.getData(ModAttachments.PLAYER_ACTION);
    }

    @Test
    void lethalDamageDownsButKillDamageKills() {
        Game game = new Game();
        // Damage of 30 downs A instead of killing: health drops to 1, a 1200-tick bleedout starts,
        // a 32-tick FALL_DOWN action runs and the pose becomes SWIMMING so the body lies flat.
        assertEquals(List.of("[chat] A is down and bleeding out"), game.run("join A", "join B", "damage A 30"));
        assertTrue(game.status("A").contains("alive=true health=1 "), game.status("A"));
        assertEquals(new DownedData(true, false, 1200), downed(game.player("A")));
        assertEquals(new PlayerActionData(PlayerActionData.FALL_DOWN, 0, 32), action(game.player("A")));
        assertEquals(Pose.SWIMMING, game.player("A").getPose());
        // generic_kill skips downing entirely, with no chat line and DownedData left at DEFAULT.
        assertEquals(List.of(), game.run("damage B 30 generic_kill"));
        assertFalse(game.player("B").isAlive());
        assertEquals(DownedData.DEFAULT, downed(game.player("B")));
    }

    @Test
    void bleedsOutIntoCorpseThenDies() {
        Game game = new Game();
        game.run("join A", "damage A 30");
        // When the first 1200 ticks run out, A becomes a corpse with a new 1200 ticks; 1199 more
        // pass silently and the 1200th kills.
        assertEquals(List.of("[chat] A has stopped breathing"), game.run("tick 1200"));
        assertEquals(new DownedData(true, true, 1200), downed(game.player("A")));
        assertEquals(List.of(), game.run("tick 1199"));
        assertEquals(List.of("[chat] A bled out"), game.run("tick"));
        assertFalse(game.player("A").isAlive());
    }

    @Test
    void damageWhileDownedCostsBleedoutTimeDownToOneAndNeverResetsIt() {
        Game game = new Game();
        game.run("join A", "damage A 30", "tick 40", "damage A 5");
        // Forty ticks leave 1160, and a hit of 5 takes 100 of them.
        assertEquals(1060, downed(game.player("A")).bleedoutTicks());
        game.run("damage A 50");
        // A hit of 50 also takes 100 (1060 to 960), and A stays alive.
        assertEquals(new DownedData(true, false, 960), downed(game.player("A")));
        assertTrue(game.player("A").isAlive());
        game.player("A").setData(ModAttachments.DOWNED_DATA, new DownedData(true, false, 60));
        game.run("damage A 1");
        // With 60 ticks left, a 100-tick cost stops at 1 rather than reaching 0 or below.
        assertEquals(1, downed(game.player("A")).bleedoutTicks());
        assertEquals(List.of("[chat] A has stopped breathing"), game.run("tick"));
        game.run("damage A 1");
        // The hit on the corpse leaves its 1200 ticks unchanged.
        assertEquals(new DownedData(true, true, 1200), downed(game.player("A")));
    }

    @Test
    void downedPlayersCrawlSlowlyCannotJumpAndKeepTheirBodyYaw() {
        Game game = new Game();
        game.run("join A", "damage A 30", "move A 1 0", "tick 10");
        // A moves nowhere during the 32-tick fall-down action.
        assertEquals(0.0, game.player("A").getZ(), 1e-9, "no movement during the fall-down action");
        game.run("tick 22", "jump A", "tick 10");
        // The expected Z is ten ticks of 0.1 blocks of forward input scaled by CRAWL_SPEED_FACTOR,
        // and the jump leaves Y at 0.
        assertEquals(10 * 0.1 * DownedEventHandler.CRAWL_SPEED_FACTOR, game.player("A").getZ(), 1e-6);
        assertEquals(0.0, game.player("A").getY());
        game.run("look A 90 0", "tick");
        // Turning the view 90 degrees leaves the body yaw at 0.
        assertEquals(0.0f, game.player("A").yBodyRot);
        game.player("A").setSprinting(true);
        game.run("tick");
        // Sprinting set directly is cleared on the next tick.
        assertFalse(game.player("A").isSprinting());
    }

    @Test
    void rightClickWithInjectorRevivesAfterTenSeconds() {
        Game game = new Game();
        game.run("join A", "join B 1 0 0", "give B " + INJECTOR + " 2", "damage A 30");
        assertEquals(List.of("use B A: SUCCESS"), game.run("use B A"));
        // The rescue started at game time 0; the server handles tick N at game time N - 1.
        game.run("tick 200");
        // After 200 ticks, progress stands at 199 because of the one-tick offset noted above.
        assertEquals(new RescueData(game.player("A").getId(), 199), game.player("B").getData(ModAttachments.RESCUE_DATA));
        // The 201st tick completes the revive.
        assertEquals(List.of("[chat] A was revived"), game.run("tick"));
        assertEquals(10.0f, game.player("A").getHealth());
        assertEquals(new PlayerActionData(PlayerActionData.GET_UP, 200, 100), action(game.player("A")));
        // A comes back at 10 health with a 100-tick GET_UP starting at 200. B's action and rescue
        // data reset, and one of its two injectors is used up.
        assertTrue(game.status("B").endsWith("action=0 started=0 duration=0 selfRescue=0 target=-1 progress=0 injectors=1"));
    }

    @Test
    void rightClickFailsWithoutInjectorInHandAndRescueFailsWhenTheRescuerWalksAway() {
        Game game = new Game();
        game.run("join A", "join B 1 0 0", "give B " + INJECTOR, "give B minecraft:stick", "damage A 30");
        // Slot 1 holds the stick, so the use fails with a message to B.
        assertEquals(List.of("[B] Hold an adrenaline injector to revive", "use B A: FAIL"), game.run("hotbar B 1", "use B A"));
        game.run("hotbar B 0", "use B A", "tick 5");
        // Teleporting B five blocks away ends the rescue on the next tick and clears B's action.
        assertEquals(List.of("[B] The rescue failed"), game.run("tp B 5 0 0", "tick"));
        assertEquals(PlayerActionData.DEFAULT, action(game.player("B")));
    }

    @Test
    void corpseTakesThirtySecondsToRevive() {
        Game game = new Game();
        game.run("join A", "join B 1 0 0", "give B " + INJECTOR, "damage A 30", "tick 1200", "use B A", "tick");
        // Reviving a corpse takes 600 ticks instead of 200.
        assertEquals(600, action(game.player("B")).durationTicks());
    }

    @Test
    void rescueKeyStartsRescueOfNearestDownedPlayerAndReleaseCancels() {
        Game game = new Game();
        game.run("join A", "join B 2 0 0", "join C 1 0 0", "give A " + INJECTOR, "damage B 30", "damage C 30",
                "key key.secondchapter.rescue down", "tick 2");
        // C, one block away, is picked over B, two blocks away.
        assertEquals(game.player("C").getId(), game.player("A").getData(ModAttachments.RESCUE_DATA).targetId());
        assertEquals(PlayerActionData.REVIVE, action(game.player("A")).action());
        game.run("key key.secondchapter.rescue up", "tick 2");
        assertEquals(PlayerActionData.DEFAULT, action(game.player("A")));
    }

    @Test
    void heldKeySelfRescuesWithAnInjector() {
        Game game = new Game();
        game.run("join A", "give A " + INJECTOR, "damage A 30", "tick 32", "key key.secondchapter.rescue down", "tick 2");
        // Fall-down ends at 32; two ticks after the key goes down, a 200-tick SELF_RESCUE has
        // started at 34.
        assertEquals(new PlayerActionData(PlayerActionData.SELF_RESCUE, 34, 200), action(game.player("A")));
        assertEquals(List.of("[chat] A was revived"), game.run("tick 201"));
        // The self rescue stands A up at 10 health and uses up its only injector.
        assertTrue(game.status("A").matches(".*health=10 .*pose=STANDING downed=false.*injectors=0"), game.status("A"));
        game.run("key key.secondchapter.rescue up", "tick");
    }

    @Test
    void releasingTheKeyTurnsSelfRescueIntoItsCancel() {
        Game game = new Game();
        game.run("join A", "give A " + INJECTOR, "damage A 30", "tick 32", "key key.secondchapter.rescue down", "tick 51",
                "key key.secondchapter.rescue up", "tick 2");
        // Releasing after 51 held ticks gives a 28-tick cancel starting at 85 that carries 51
        // ticks of progress.
        assertEquals(new PlayerActionData(PlayerActionData.SELF_RESCUE_CANCEL, 85, 28, 51), action(game.player("A")));
        game.run("tick 29");
        assertEquals(PlayerActionData.DEFAULT, action(game.player("A")));
        // Once the cancel ends, A is still downed.
        assertTrue(downed(game.player("A")).downed());
    }

    @Test
    void selfRescueIsRefusedForCorpsesWithoutInjectorAndWhileBeingRescued() {
        Game game = new Game();
        game.run("join A", "join B 1 0 0", "give B " + INJECTOR, "damage A 30", "tick 33");
        // Calls the handler directly with action 1, as if A had pressed the key while downed.
        RescueHandler.handleRescueInput(game.player("A"), 1);
        assertEquals(PlayerActionData.DEFAULT, action(game.player("A")), "no injector");
        game.run("give A " + INJECTOR, "use B A");
        RescueHandler.handleRescueInput(game.player("A"), 1);
        assertEquals(PlayerActionData.DEFAULT, action(game.player("A")), "being rescued");
        // B walks off, which ends the rescue, and 1200 ticks turn A into a corpse.
        game.run("tp B 9 0 0", "tick 1200");
        RescueHandler.handleRescueInput(game.player("A"), 1);
        assertEquals(PlayerActionData.DEFAULT, action(game.player("A")), "corpse");
    }

    @Test
    void onlyTheFirstRescuerOwnsTheTarget() {
        Game game = new Game();
        game.run("join A", "join B 1 0 0", "join C -1 0 0", "give B " + INJECTOR, "give C " + INJECTOR, "damage A 30");
        assertEquals(List.of("use B A: SUCCESS", "use C A: FAIL"), game.run("use B A", "use C A"));
        // Even when both hold the target, the lower entity id keeps it and the other one fails.
        RescueHandler.startAction(game.player("C"), PlayerActionData.REVIVE, 200);
        game.player("C").setData(ModAttachments.RESCUE_DATA, new RescueData(game.player("A").getId(), 0));
        // The forced second claim lasts one tick before C is told it failed, while B's REVIVE goes
        // on.
        assertEquals(List.of("[C] The rescue failed"), game.run("tick"));
        assertEquals(PlayerActionData.REVIVE, action(game.player("B")).action());
    }

    @Test
    void leavingDyingRespawningChangingDimensionOrSpectatingFreesTheRescuer() {
        Game game = new Game();
        game.run("join A", "join B 1 0 0", "give B " + INJECTOR + " 5", "damage A 30", "use B A", "leave A", "tick");
        // When the target leaves, the rescuer's RescueData is back to DEFAULT after one tick.
        assertEquals(RescueData.DEFAULT, game.player("B").getData(ModAttachments.RESCUE_DATA));
        for (String interruption : new String[] {"kill A", "tp A 0 0 0 minecraft:the_nether", "gamemode A spectator"}) {
            game.run("join A", "damage A 30", "use B A", interruption, "tick");
            assertEquals(PlayerActionData.DEFAULT, action(game.player("B")), interruption);
            assertEquals(PlayerActionData.DEFAULT, action(game.player("A")), interruption);
            // Clears A out before the next case: a dead A must respawn first, a living one just
            // leaves.
            game.run(game.player("A").isAlive() ? "leave A" : "respawn A", "leave A");
        }
        game.run("join A", "kill A", "respawn A");
        // A kill with no rescue involved still allows a normal respawn.
        assertTrue(game.player("A").isAlive());
        game.run("stop");
    }

    @Test
    void clientCopiesSeeTheServersDownedAndActionState() {
        Game game = new Game();
        // Three ticks give the synced attachments time to reach both client copies.
        game.run("join A", "join B 1 0 0", "give B " + INJECTOR, "damage A 30", "use B A", "tick 3");
        for (String name : new String[] {"A", "B"}) {
            assertEquals(downed(game.player(name)), downed(game.client(name)));
            assertEquals(action(game.player(name)), action(game.client(name)));
        }
        assertTrue(downed(game.client("A")).downed());
    }
}
