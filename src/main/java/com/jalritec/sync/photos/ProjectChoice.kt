package com.jalritec.sync.photos

/** A project a new job can be filed under. */
data class ProjectChoice(val id: String, val name: String)

/** A job type offered for a new job. */
data class JobTypeChoice(val id: String, val name: String)
