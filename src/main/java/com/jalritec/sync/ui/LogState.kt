package com.jalritec.sync.ui

/** The state a single flight log is shown in, worked out from the phone's own
 *  files and local trackers. */
internal enum class LogState { UPLOADED, WAITING, FAILED, EARLIER, SKIPPED }
