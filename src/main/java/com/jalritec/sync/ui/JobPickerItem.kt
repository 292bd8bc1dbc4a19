/*
 * Draws one row of a lazy list of flight jobs as a full-width rounded tile that shows the job's
 * summary and passes that job to a tap callback.
 */
package com.jalritec.sync.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.jalritec.sync.photos.FlightJob

// One row of the job picker list; tapping it hands the job to onPick.
internal class JobPickerItem(
    private val items: List<FlightJob>,
    private val onPick: (FlightJob) -> Unit,
) {
    /**
     * Being an operator extension on LazyItemScope, this object can be called like a function with
     * a row index inside a lazy list item scope.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Index must lie in 0 until items.size or the lookup throws.
        val job = items[index]
        // The clip comes before clickable and uses the Surface's 8 dp shape, so the tap indication
        // stays inside the rounded corners.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .clickable { onPick(job) },
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            FlightJobSummary(job)
        }
    }
}
