/*
 * All fields are nullable, and id and role have no @SerializedName, so Gson reads JSON keys named
 * exactly id and role.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

data class WorkspaceSummaryDto(
    val id: String?,
    @SerializedName("company_name") val companyName: String?,
    @SerializedName("sidebar_company_name") val sidebarCompanyName: String?,
    val role: String?,
    @SerializedName("is_default") val isDefault: Boolean?
)
