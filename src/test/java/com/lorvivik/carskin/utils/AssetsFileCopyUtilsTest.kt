/*
 * Copies the app's own assets into a temporary folder and checks the files and the order of the
 * listener's calls. In these tests a single-file copy ends with success or error and then
 * complete, while a folder copy ends with success or error and no complete. Progress must rise
 * strictly and end at 100.
 */
package com.lorvivik.carskin.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AssetsFileCopyUtilsTest {

    @get:Rule
    val temp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()

    /** Records the listener's calls in order; progress as its numbers. */
    private class Recorder : AssetsFileCopyUtils.CopyAssetsListener {
        val events = mutableListOf<String>()
        val progress = mutableListOf<Int>()
        override fun onStart() { events += "start" }
        // "progress" enters events only on the first call, so the event list stays the same
        // however many progress steps a copy reports.
        override fun onProgress(progress: Int) { if (this.progress.isEmpty()) events += "progress"; this.progress += progress }
        override fun onSuccess() { events += "success" }
        override fun onError(e: Exception) { events += "error" }
        override fun onComplete() { events += "complete" }
    }

    private fun asset(path: String) = context.assets.open(path).use { it.readBytes() }

    private fun assertRisingTo100(progress: List<Int>) {
        // A list equals its own sorted, distinct copy only if it rises strictly with no repeats.
        assertEquals(progress.sorted().distinct(), progress)
        assertEquals(100, progress.last())
    }

    private fun copyModel1Templates() =
        Recorder().also { AssetsFileCopyUtils.copyAssetsDir(context, "model1/template", temp.root.path, it) }

    @Test
    fun copyAssetsFileCopiesWithRisingProgress() {
        val target = File(temp.root, "skins/temp1.jpg")
        val recorder = Recorder()
        AssetsFileCopyUtils.copyAssetsFile(context, "model2/template/temp1.jpg", target.path, recorder)
        assertEquals(listOf("start", "progress", "success", "complete"), recorder.events)
        assertRisingTo100(recorder.progress)
        assertArrayEquals(asset("model2/template/temp1.jpg"), target.readBytes())
    }

    @Test
    fun missingAssetEndsInErrorThenComplete() {
        val recorder = Recorder()
        // No model9 folder appears in MODEL_POSITION_DIR_NAME_MAP, which runs from model1 to
        // model8.
        AssetsFileCopyUtils.copyAssetsFile(context, "model9/template/temp1.jpg", File(temp.root, "x.jpg").path, recorder)
        assertEquals(listOf("start", "error", "complete"), recorder.events)
    }

    @Test
    fun copyAssetsDirCopiesEveryFileOfTheFolder() {
        // The target folders are made first, so the copy writes into folders that already exist.
        assertTrue(File(temp.root, "model1/template").mkdirs())
        val recorder = copyModel1Templates()
        assertEquals(listOf("start", "progress", "success"), recorder.events)
        assertRisingTo100(recorder.progress)
        for (name in listOf("temp1.jpg", "temp2.jpg", "temp3.jpg")) {
            assertArrayEquals(asset("model1/template/$name"), File(temp.root, "model1/template/$name").readBytes())
        }
    }

    @Test
    fun aFileThatCannotBeWrittenEndsTheFolderInError() {
        // A folder standing where temp2.jpg should go makes that write fail. The copy stops there
        // after having reported progress for temp1, so temp3.jpg never appears.
        assertTrue(File(temp.root, "model1/template/temp2.jpg").mkdirs())
        val recorder = copyModel1Templates()
        assertEquals(listOf("start", "progress", "error"), recorder.events)
        assertFalse(File(temp.root, "model1/template/temp3.jpg").exists())
    }
}
