package com.jalritec.sync.ui

import com.jalritec.sync.DJILogScanner

// A flight log with its time and state.
internal data class LogEntry(
    val log: DJILogScanner.FlightLog,
    val time: Long,
    val state: LogState
)
