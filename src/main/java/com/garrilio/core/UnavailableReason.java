package com.garrilio.core;

/**
 * This enum represents the possible reasons that the contact center is unavailable and
 * a chat in will not be connected to an operator.<br>
 */
public enum UnavailableReason {
    /**
     * Indicates that the queue is full.
     */
    QueueFull,

    /**
     * Indicates that no operators are logging in to the contact center.
     */
    NoOperators,

    /**
     * Indicates that the end user is in the blocked visitors list.
     */
    VisitorBlocked,

    /**
     * Indicates all operators except for the bot are offline.
     */
    OutsideHours,

    /**
     * Indicates an unknown reason.
     */
    Unknown,

    /**
     * Indicates that no answer was received in time.
     */
    answerTimeout,

    /**
     * Indicates that the visitor trying to establish a secured (https)
     * connection before the required certificates were downloaded to the device.
     */
    Unsecure,

    /**
     * Indicates an error occurred during the check for agent availability.
     */
    Error,
}
