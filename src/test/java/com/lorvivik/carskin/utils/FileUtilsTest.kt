/*
 * Exercises FileUtils' renaming, listing, folder lookup and bitmap saving on files in a temporary
 * folder. Each file holds its own name as text, so after a rename or a refusal the test can tell,
 * by reading it back, which file ended up where.
 */
package com.lorvivik.carskin.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileUtilsTest {

    @get:Rule
    val temp = TemporaryFolder()

    private fun file(name: String, text: String = name) = File(temp.root, name).apply { writeText(text) }

    @Test
    fun renameRules() {
        val skin = file("skin.jpg")
        // Renaming to the file's current name counts as success and leaves the file in place.
        assertTrue(FileUtils.rename(skin, "skin.jpg"))
        assertTrue(skin.exists())
        file("taken.jpg")
        // An existing target name is refused, and the target keeps its own content.
        assertFalse(FileUtils.rename(skin, "taken.jpg"))
        assertEquals("taken.jpg", File(temp.root, "taken.jpg").readText())
        // A blank new name, a missing source file and a blank source path each give false.
        assertFalse(FileUtils.rename(skin, "  "))
        assertFalse(FileUtils.rename(File(temp.root, "missing.jpg"), "other.jpg"))
        assertFalse(FileUtils.rename(" ", "other.jpg"))

        // The path overload renames the file within its folder.
        assertTrue(FileUtils.rename(skin.path, "renamed.jpg"))
        assertFalse(skin.exists())
        assertEquals("skin.jpg", File(temp.root, "renamed.jpg").readText())
        assertEquals(File(temp.root, "renamed.jpg"), FileUtils.getFileByPath(temp.root.path + "/renamed.jpg"))
    }

    @Test
    fun listingsSkipFoldersAndKeepTheFilter() {
        file("a_skin.jpg")
        file("b_skin.jpg")
        file("notes.txt")
        File(temp.root, "model_skin").mkdir()
        // Listing returns plain files only: model_skin is a folder and is left out even though its
        // name holds the filter.
        assertEquals(listOf("a_skin.jpg", "b_skin.jpg", "notes.txt"), FileUtils.getDirFileNameVector(temp.root.path).sorted())
        assertEquals(listOf("a_skin.jpg", "b_skin.jpg"), FileUtils.getPathFilterFileNameList(temp.root.path, "skin").sorted())
        // A missing folder and a null path both give an empty list rather than an error.
        assertTrue(FileUtils.getDirFileNameVector(temp.root.path + "/missing").isEmpty())
        assertTrue(FileUtils.getPathFilterFileNameList(null, "skin").isEmpty())
    }

    @Test
    fun getFilterDirPathFindsTheFolder() {
        file("model_notes.txt")
        File(temp.root, "model_bus").mkdir()
        val root = temp.root.path + "/"
        // The result is the root, the matching folder's name and a trailing slash; the file
        // model_notes.txt is skipped even when the filter matches it.
        assertEquals(root + "model_bus/", FileUtils.getFilterDirPath(root, "bus"))
        assertEquals(root + "model_bus/", FileUtils.getFilterDirPath(root, "model"))
        assertNull(FileUtils.getFilterDirPath(root, "notes"))
        // A missing root, and a root that is a plain file, both give null.
        assertNull(FileUtils.getFilterDirPath(root + "missing/", "bus"))
        assertNull(FileUtils.getFilterDirPath(root + "model_notes.txt", "bus"))
    }

    @Test
    fun saveBitmap2fileWritesAJpegAndReportsFailure() {
        val bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val context = RuntimeEnvironment.getApplication()
        val path = temp.root.path + "/mwzs/images/red.jpg"
        // mwzs/images does not exist yet under the temporary root, so a true result means the
        // parent folders were made.
        assertTrue(FileUtils.saveBitmap2file(bitmap, context, path))
        val saved = BitmapFactory.decodeFile(path)
        assertEquals(64, saved.width)
        assertEquals(32, saved.height)
        // JPEG is lossy, so the red channel is only checked to be above 240.
        assertTrue(Color.red(saved.getPixel(32, 16)) > 240)
        // The parent path is a plain file, so the write fails and false comes back.
        assertFalse(FileUtils.saveBitmap2file(bitmap, context, file("blocker").path + "/red.jpg"))
    }
}
