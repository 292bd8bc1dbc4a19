/*
 * Resolves how far a role token reaches for a permission: an explicit permission=reach pair in the
 * token wins, otherwise the role before the separator is looked up in a fixed table. Roles or
 * permissions absent from the table get NONE, and can treats any other reach as allowed.
 */
package com.jalritec.sync.photos

/**
 * Permission checks on the role token.
 */
object Permissions {

    const val PROJECTS_CREATE = "projects.create"
    const val JOBS_CREATE = "jobs.create"
    const val FILES_CHANGE = "files.change"
    const val MAPS_MANAGE = "maps.manage"
    const val JOBS_VIEW = "jobs.view"

    /**
     * How far a permission reaches.
     */
    enum class Reach { NONE, OWN, GRANTED, ALL }

    /**
     * Permission -> role -> the reach that role carries.
     */
    private val managers: Map<String, Reach> = mapOf(
        "root" to Reach.ALL,
        "project_manager" to Reach.ALL,
    )
    /**
     * Each entry extends the two manager roles, so root and project_manager reach ALL for every
     * permission.
     */
    private val table: Map<String, Map<String, Reach>> = mapOf(
        PROJECTS_CREATE to managers,
        MAPS_MANAGE to managers,
        JOBS_CREATE to managers + ("ops_lead" to Reach.GRANTED),
        FILES_CHANGE to managers + ("ops_lead" to Reach.GRANTED) + ("pilot" to Reach.OWN),
        JOBS_VIEW to managers + ("ops_lead" to Reach.GRANTED) + ("pilot" to Reach.OWN) + ("client" to Reach.GRANTED),
    )

    /**
     * The reach we enforce: what the token itself names for that permission,
     * else what the role table says.
     *
     * The token reads `role~permission=reach,permission=reach`. A token carrying
     * an unknown reach name yields [Reach.NONE] for that permission.
     */
    fun reachOf(roleToken: String?, permission: String): Reach {
        if (roleToken.isNullOrBlank()) return Reach.NONE

        val cut = roleToken.indexOf(SEPARATOR)
        val role = if (cut == -1) roleToken else roleToken.substring(0, cut)

        if (cut != -1) {
            // Pairs are read in order and the first one naming the permission decides; pairs
            // without exactly one '=' are skipped.
            for (pair in roleToken.substring(cut + 1).split(',')) {
                val kv = pair.split('=')
                if (kv.size == 2 && kv[0] == permission) {
                    // Case is ignored, so 'pilot~files.change=all' gives ALL, while '=bogus' gives
                    // NONE without falling back to the table.
                    return runCatching { Reach.valueOf(kv[1].uppercase()) }
                        .getOrDefault(Reach.NONE)
                }
            }
        }
        // A token with no separator, such as 'pilot', reads only the table: OWN for files.change.
        return table[permission]?.get(role) ?: Reach.NONE
    }

    fun can(roleToken: String?, permission: String): Boolean {
        return reachOf(roleToken, permission) != Reach.NONE
    }

    private const val SEPARATOR = '~'
}
