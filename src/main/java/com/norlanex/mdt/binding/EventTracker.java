package com.norlanex.mdt.binding;

/**
 * The SDK's event tracking. The server that events are sent to is not part of this tree, so a
 * tracked event goes nowhere.
 */
final class EventTracker {

    static final EventTracker instance = new EventTracker();

    void track(String event, int value) {
    }
}
