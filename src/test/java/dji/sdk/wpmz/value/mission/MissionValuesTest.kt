/*
 * Checks that a target-detection model parameter, in this package's classes and in the aliased
 * corp ones, comes back equal after a trip through JSON text and through the byte form, and that
 * lookups fall back on missing keys and unknown codes. Each round trip builds one alarm, puts it
 * in a model with one target, then compares by equals against fromJson's result and against a
 * blank model filled by fromBytes.
 */
package dji.sdk.wpmz.value.mission

import corp.sdk.wpmz.value.mission.TargetDetectionIrColorPalette
import corp.sdk.wpmz.value.mission.TargetDetectionTargetType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import corp.sdk.wpmz.value.mission.MegaphoneTTSParam as CorpTts
import corp.sdk.wpmz.value.mission.TargetDetectionAlarmActionParam as CorpAlarm
import corp.sdk.wpmz.value.mission.TargetDetectionModelParam as CorpModel
import corp.sdk.wpmz.value.mission.TargetDetectionTargetParam as CorpTarget
import corp.sdk.wpmz.value.mission.WaylinePrecisionType as CorpPrecision

/** A model parameter holds enums, a nested value (the speech text) and lists of values. */
class MissionValuesTest {

    @Test
    fun djiValueGoesToJsonAndBytesAndBack() {
        val alarm = TargetDetectionAlarmActionParam(
            TargetDetectionAlarmActionType.SPEAKER, 30, 2, 80, 1, WaylineActionMegaphoneOperateType.PLAY, 0,
            "/audio/a.mp3", "md5", "a.mp3", "alarm.mp3", WaylineActionMegaphoneBitrate.HIGH, 50,
            WaylineActionSearchlightOperateType.FLASH, true, MegaphoneTTSParam("Leave the area")
        )
        val model = TargetDetectionModelParam(
            3, 75, false, "model-7", AlgorithmType.IR_AI,
            TargetDetectionIrColorPalette.CORP_CAMERA_DIGITAL_FILTER_FLIR_LAVA, listOf(alarm),
            listOf(TargetDetectionTargetParam(TargetDetectionTargetType.TARGET_TYPE_PERSON)), true, 12, true, 24.5,
            TargetDetectionIrGainMode.HIGH, "Title", "Text"
        )
        assertEquals(model, TargetDetectionModelParam.fromJson(model.toJson().toString()))

        val bytes = model.toBytes()
        assertEquals(model.serializedLength(), bytes.size)
        val read = TargetDetectionModelParam()
        // fromBytes fills the blank model in place and returns how many bytes it read; matching
        // the buffer size shows nothing was left unread.
        assertEquals(bytes.size, read.fromBytes(bytes, 0))
        assertEquals(model, read)
    }

    @Test
    fun corpValueGoesToJsonAndBytesAndBack() {
        val alarm = CorpAlarm(
            TargetDetectionAlarmActionType.SEARCHLIGHT, 10, 1, 60, 0, WaylineActionMegaphoneOperateType.STOP, 1, "", "", "", "", WaylineActionMegaphoneBitrate.LOW, 90,
            WaylineActionSearchlightOperateType.ON, false, CorpTts("Stop")
        )
        val model = CorpModel(
            1, 60, true, "m", AlgorithmType.VISABLE_AI, TargetDetectionIrColorPalette.CORP_CAMERA_DIGITAL_FILTER_FLIR_REDHOT,
            listOf(alarm, alarm), listOf(CorpTarget(TargetDetectionTargetType.TARGET_TYPE_PERSON)), false, 0, false, 0.0,
            TargetDetectionIrGainMode.LOW, "", "Ünïcode text"
        )
        assertEquals(model, CorpModel.fromJson(model.toJson().toString()))
        val read = CorpModel()
        assertEquals(model.serializedLength(), read.fromBytes(model.toBytes(), 0))
        assertEquals(model, read)
    }

    @Test
    fun missingKeyGivesNull() {
        // Each object has only one key, which makes fromJson give null instead of a partly filled
        // value.
        assertNull(LargeAreaAutoSplitParam.fromJson("{\"splitCount\": 2}"))
        assertNull(CorpModel.fromJson("{\"modelIndex\": 1}"))
    }

    @Test
    fun unknownCodeGivesUnknownWhichKeepsItsOwnCode() {
        // 42 and 77 are not known codes, so find gives the shared UNKNOWN constant, whose value
        // stays 255 or 0xFFFF rather than the code asked for.
        assertSame(AlgorithmType.UNKNOWN, AlgorithmType.find(42))
        assertEquals(255, AlgorithmType.UNKNOWN.value())
        assertSame(CorpPrecision.UNKNOWN, CorpPrecision.find(77))
        assertEquals(0xFFFF, CorpPrecision.UNKNOWN.value())
    }
}
