/*
 * Holds one workspace as Gson reads it from JSON, with each @SerializedName tying a snake_case key
 * to a camelCase property. Renaming a property keeps the JSON mapping, but changing an annotation
 * string changes which key is read. Besides the id and timestamps, it carries company contact
 * fields, sidebar branding settings, usage counts, a storage limit, and optional trial and
 * subscription objects.
 */
package com.jalritec.sync.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without calling its constructor, because not every parameter has a
 * default. The = null defaults on the last three fields apply only when Kotlin code builds the
 * object, and a key missing from the JSON leaves its field at null, false or 0.
 */
data class Workspace(
    @SerializedName("id")
    val id: String,

    @SerializedName("created")
    val created: Long,

    @SerializedName("updated")
    val updated: Long,

    @SerializedName("is_onboarded")
    val isOnboarded: Boolean,

    @SerializedName("trial")
    val trial: Trial?,

    @SerializedName("subscription")
    val subscription: Subscription?,

    @SerializedName("company_name")
    val companyName: String?,

    @SerializedName("company_email")
    val companyEmail: String?,

    @SerializedName("company_country")
    val companyCountry: String?,

    @SerializedName("company_website")
    val companyWebsite: String?,

    @SerializedName("company_address_line_1")
    val companyAddressLine1: String?,

    @SerializedName("company_address_line_2")
    val companyAddressLine2: String?,

    @SerializedName("company_city")
    val companyCity: String?,

    @SerializedName("company_state")
    val companyState: String?,

    @SerializedName("company_zip")
    val companyZip: String?,

    @SerializedName("company_country_code")
    val companyCountryCode: String?,

    @SerializedName("company_logo")
    val companyLogo: String?,

    @SerializedName("sidebar_logo_url")
    val sidebarLogoUrl: String?,

    @SerializedName("sidebar_company_name")
    val sidebarCompanyName: String?,

    @SerializedName("use_custom_branding")
    val useCustomBranding: Boolean,

    @SerializedName("hide_sidebar_name")
    val hideSidebarName: Boolean,

    @SerializedName("sidebar_logo_alignment")
    val sidebarLogoAlignment: String,

    @SerializedName("invoice_count")
    val invoiceCount: Int?,

    @SerializedName("file_count")
    val fileCount: Int?,

    @SerializedName("storage_limit_gb")
    val storageLimitGb: Int,

    @SerializedName("jobs_only")
    val jobsOnly: Boolean? = null,

    @SerializedName("maps_entitled")
    val mapsEntitled: Boolean? = null,

    @SerializedName("maps_credits_remaining")
    val mapsCreditsRemaining: Int? = null
)
