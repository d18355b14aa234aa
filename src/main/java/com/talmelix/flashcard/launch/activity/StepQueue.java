package com.talmelix.flashcard.launch.activity;

import java.util.LinkedList;

public final class StepQueue extends LinkedList<Integer> {
    // Step that shows the guide carousel
    private static final Integer STEP_GUIDE_CAROUSEL = 1;

    /**
     * The queue starts with the carousel step as its only entry.
     */
    public StepQueue() {
        this.add(STEP_GUIDE_CAROUSEL);
    }
}
