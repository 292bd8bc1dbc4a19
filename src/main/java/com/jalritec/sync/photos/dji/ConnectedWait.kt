package com.jalritec.sync.photos.dji

import kotlinx.coroutines.delay

/** Polls until the aircraft reports connected; returns true once connected. */
suspend fun waitUntilConnected(drone: DjiDrone): Boolean {
    // Never returns false: polls every 500 ms until connected, with no timeout.
    while (!drone.droneConnected()) delay(500)
    return true
}
