/*
 * Checks how Permissions maps a role string to a reach for each permission. A role may carry
 * overrides after a tilde as permission=reach pairs; these win over the role table, and any
 * permission they leave out still comes from the table. Unknown roles, unknown reach words and
 * null all give NONE.
 */
package com.jalritec.sync.photos

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PermissionsTest {
    @Test
    fun tokenOverridesTheRoleTable() {
        assertTrue(Permissions.can("project_manager", Permissions.JOBS_CREATE))
        assertFalse(Permissions.can("project_manager~jobs.create=none", Permissions.JOBS_CREATE))
        assertEquals(Permissions.Reach.ALL, Permissions.reachOf("pilot~jobs.create=all", Permissions.JOBS_CREATE))
        // a permission the token does not name comes from the table
        assertEquals(Permissions.Reach.OWN, Permissions.reachOf("pilot~jobs.create=none", Permissions.FILES_CHANGE))
    }

    @Test
    fun unknownReachOrRoleGivesNone() {
        assertEquals(Permissions.Reach.NONE, Permissions.reachOf("root~maps.manage=everything", Permissions.MAPS_MANAGE))
        assertFalse(Permissions.can("guest", Permissions.JOBS_VIEW))
        assertFalse(Permissions.can(null, Permissions.JOBS_VIEW))
    }
}
