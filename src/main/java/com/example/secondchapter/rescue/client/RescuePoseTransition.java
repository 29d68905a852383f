package com.example.secondchapter.rescue.client;

/**
 * Which bones blend from the last shown pose when the rescue animation changes.
 */
enum RescuePoseTransition {
    NONE,
    FULL_BODY,
    HEAD_ONLY;

    static RescuePoseTransition between(boolean fromLocomotion, boolean toLocomotion, boolean continuous) {
        if (!continuous) {
            return NONE;
        }
        // From crawling into an action the body already lies the same way, so only the head
        // needs to catch up.
        return fromLocomotion && !toLocomotion ? HEAD_ONLY : FULL_BODY;
    }

    boolean includes(String bone) {
        return this == FULL_BODY || this == HEAD_ONLY && "head".equals(bone);
    }
}
