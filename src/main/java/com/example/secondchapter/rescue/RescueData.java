package com.example.secondchapter.rescue;

/**
 * The rescuer's side of a rescue: the target's entity id (-1 for none) and the ticks done.
 */
public record RescueData(int targetId, int progress) {
    public static final RescueData DEFAULT = new RescueData(-1, 0);
}
