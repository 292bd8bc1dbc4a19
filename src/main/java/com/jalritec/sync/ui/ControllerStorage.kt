package com.jalritec.sync.ui

// What is waiting on the controller and how much room it has left.
private data class ControllerStorage(
    val waitingBytes: Long,
    val waitingPhotos: Int,
    val freeBytes: Long
)
