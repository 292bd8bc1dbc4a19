package com.jalritec.sync.photos.dji

/** Possible states of the DJI Mobile SDK initialisation lifecycle. */
enum class DjiStatus {
    /**
     * Default status of a freshly constructed DjiState.
     */
    NOT_STARTED,
    STARTING,
    REGISTERED,
    FAILED,
    STOPPED_AFTER_CRASH,
}
