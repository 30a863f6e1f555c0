package com.rallerel.fliptvapp;

/**
 * Holds the listener the home screens implement for a time zone lookup.
 */
public class Timezone {

    /**
     * Callbacks around a time zone lookup; the result arrives as a string.
     */
    public interface TimezoneListener {
        void onBeforeConcluded();

        void onAfterConcluded(String result);
    }
}
