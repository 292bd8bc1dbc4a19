/*
 * The steps an engine run reports, from IDLE to FINISHED or FAILED.
 */
package com.jalritec.sync.photos

enum class EnginePhase { IDLE, CONNECTING, LISTING, READING, COPYING, FINISHED, FAILED }
