package com.example.secondchapter.rescue.client;

/**
 * Raises the head of a downed player who starts crawling and lowers it when they stop.
 */
final class CrawlHeadMotion {
    /** Length of the raise_head and lower_head animations. */
    static final double TRANSITION_TICKS = 10.0D;

    private boolean raised;
    private double changedAt = Double.NEGATIVE_INFINITY;

    Sample update(double now, boolean moving) {
        if (moving != raised) {
            // A reversal part-way starts the other transition at the mirrored point, so the head
            // carries on from where it is.
            double done = Math.min(TRANSITION_TICKS, now - changedAt);
            raised = moving;
            changedAt = now - (TRANSITION_TICKS - done);
        }
        double elapsed = now - changedAt;
        if (elapsed >= TRANSITION_TICKS) {
            return new Sample(raised ? 1.0D : 0.0D, false, raised, 0.0D);
        }
        double progress = elapsed / TRANSITION_TICKS;
        return new Sample(raised ? progress : 1.0D - progress, true, raised, elapsed);
    }

    record Sample(double lookWeight, boolean overlay, boolean raising, double sampleTick) {
    }
}
