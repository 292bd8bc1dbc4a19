package com.jalritec.sync.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label for the upload button in the summary row. */
@Composable
internal fun RowScope.SummaryLabel(failed: Int) {
    // Any positive failed count switches to retry wording. Zero or less shows "Upload now".
    Text(if (failed > 0) "Try again" else "Upload now")
}
