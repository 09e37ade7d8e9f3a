/*
 * Drives the make-skin screen under Robolectric, once per screen size, through its spinners, text
 * fields and save button, and compares the preview bitmap with the asset templates and with
 * ImageUtil.createSloganBmp. Each test builds whichever activity the package's launch intent
 * names, then reaches the results of its work by idling the main looper. File names that a test
 * saves or plants carry the screen name, so the small and large runs never ask for the same file.
 */
package com.lorvivik.carskin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import com.lorvivik.carskin.utils.ImageUtil
import com.lorvivik.carskin.utils.ImageUtil.MODEL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** The make-skin screen, started as the launcher starts it, on a narrow and on a wide screen. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class MakeSkinActivityTest(private val screen: String, private val qualifiers: String) {

    /**
     * Each pair is one run of every test: the name shown in reports and the resource qualifiers,
     * 320dp against 1000dp wide at the same 640dp height.
     */
    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun screens() = listOf(arrayOf("small", "w320dp-h640dp"), arrayOf("large", "w1000dp-h640dp"))
    }

    /**
     * Set by launch before any view lookup; view, preview and template all read from it.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Qualifiers must be set before the activity is built, so that the layout for this width
        // is the one inflated.
        RuntimeEnvironment.setQualifiers(qualifiers)
        // save waits for getLatestToast to stop being null, so a toast left over from an earlier
        // test would end that wait at once.
        ShadowToast.reset()
    }

    /**
     * Builds the activity from the launch intent's component without moving it through its
     * lifecycle, so callers choose between setup() and create() alone.
     */
    private fun launch(): ActivityController<out Activity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(activityClass, intent)
        activity = controller.get()
        return controller
    }

    private fun started() {
        // setup runs the whole start-up lifecycle; idle then runs the main-looper tasks that are
        // already due.
        launch().setup()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The cast to T is unchecked: a wrong type argument fails only where the caller uses the view.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * Reads back whatever bitmap the screen last set on iv_content; it fails if the drawable is
     * not a BitmapDrawable.
     */
    private fun preview(): Bitmap = (view<ImageView>(R.id.iv_content).drawable as BitmapDrawable).bitmap

    private fun template(path: String): Bitmap = BitmapFactory.decodeStream(activity.assets.open(path))

    /** Picks from the spinners as a user does: a spinner whose choice stays is left alone. */
    private fun pick(model: Int, skin: Int) {
        // Model goes before skin, because choosing a model refills spinner2 and a skin position
        // only means something after that refill. Idling after each choice lets the selection
        // listener run before the next step.
        for ((id, position) in listOf(R.id.spinner1 to model, R.id.spinner2 to skin)) {
            val spinner = view<Spinner>(id)
            if (spinner.selectedItemPosition != position) spinner.setSelection(position)
            idle()
        }
    }

    /** Pixels that differ between two bitmaps inside the rectangle. */
    private fun changed(before: Bitmap, after: Bitmap, left: Int, top: Int, right: Int, bottom: Int): Int {
        val width = right - left
        // getPixels with a stride of width copies the rectangle row by row into one flat array, so
        // the rectangle 450..560 by 170..215 gives 110 × 45 = 4950 pixels to compare.
        val a = IntArray(width * (bottom - top)).also { before.getPixels(it, 0, width, left, top, width, bottom - top) }
        val b = IntArray(a.size).also { after.getPixels(it, 0, width, left, top, width, bottom - top) }
        return a.indices.count { a[it] != b[it] }
    }

    /**
     * Sizes are checked first, so the whole-image comparison never reads outside the smaller
     * bitmap.
     */
    private fun same(a: Bitmap, b: Bitmap) = a.width == b.width && a.height == b.height && changed(a, b, 0, 0, a.width, a.height) == 0

    /** Clicks save and waits for the io thread's answer on the main looper. */
    private fun save(name: String?): String? {
        // A null name leaves the field as it is, which the default-name test needs.
        name?.let { view<EditText>(R.id.et_skin_name).setText(it) }
        view<Button>(R.id.btn_make_skin_irizar).performClick()
        // This is wall-clock time, not looper time: up to 10 s, idling between 10 ms sleeps. It
        // returns the latest toast text, or null if none came.
        val end = System.currentTimeMillis() + 10_000
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun start() {
        // There is no idle here, so the content is still INVISIBLE until the looper clock is moved
        // on by 500 ms.
        launch().setup()
        assertTrue(App.context is App)
        val content = view<LinearLayout>(R.id.ll_content)
        assertEquals(View.INVISIBLE, content.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, content.visibility)
        // The w1000dp qualifier picks a horizontal content layout; the narrow screen gets a
        // vertical one.
        assertEquals(if (screen == "large") LinearLayout.HORIZONTAL else LinearLayout.VERTICAL, content.orientation)
        val titleBar = view<ImageView>(R.id.iv_back).parent as LinearLayout
        assertEquals("制作皮肤", (titleBar.getChildAt(1) as MediumBoldTextView).text)
        assertEquals(8, view<Spinner>(R.id.spinner1).adapter.count)
        assertEquals(MODEL1_SKIN_NAMES.size, view<Spinner>(R.id.spinner2).adapter.count)
        assertEquals("钢铁侠巴士（魔玩）", view<Spinner>(R.id.spinner2).selectedItem)
        // With nothing typed yet, the first preview equals model1's first template pixel for
        // pixel.
        assertTrue(same(preview(), template("model1/template/temp1.jpg")))
        // The light-status-bar flag is what StatusBarUtils.compat sets for dark icons.
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)

        // start must work from an activity and from the application context.
        for (context in listOf(activity, RuntimeEnvironment.getApplication())) {
            MakeSkinActivity.start(context)
            assertEquals(MakeSkinActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        }

        val decor = activity.window.decorView
        // The screenshot is written to target/make-skin-<screen>.png for inspection only; nothing
        // asserts on it.
        val screenshot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(screenshot))
        File("target").mkdirs()
        FileOutputStream("target/make-skin-$screen.png").use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun pickModel() {
        started()
        // The text is typed before the model change and must be empty after it.
        view<EditText>(R.id.et_station).setText("站")
        pick(3, 0)
        val skins = view<Spinner>(R.id.spinner2).adapter
        // Position 3 lists POSITION_MODEL_NAMES_MAP[3], and its template comes from model4, since
        // MODEL_POSITION_DIR_NAME_MAP numbers folders from 1.
        assertEquals(POSITION_MODEL_NAMES_MAP[3], (0 until skins.count).map { skins.getItem(it) })
        assertTrue(same(preview(), template("model4/template/temp1.jpg")))
        assertEquals("", view<EditText>(R.id.et_station).text.toString())
    }

    @Test
    fun pickSkin() {
        started()
        view<EditText>(R.id.et_cp_number).setText("A1")
        // Model 0 has one template per skin, so skin position 2 shows temp3.jpg.
        pick(0, 2)
        assertTrue(same(preview(), template("model1/template/temp3.jpg")))
        assertEquals("", view<EditText>(R.id.et_cp_number).text.toString())
    }

    @Test
    fun typeStationPlateAndSlogan() {
        started()
        val blank = preview()
        view<EditText>(R.id.et_station).setText("北站")
        val station = preview()
        // Rectangles are in preview pixels. The station text must change more than 50 pixels in
        // its own box and none in the plate box below it; then the plate and the slogan must each
        // change their own boxes.
        assertTrue(changed(blank, station, 450, 170, 560, 215) > 50)
        assertEquals(0, changed(blank, station, 400, 280, 600, 330))
        view<EditText>(R.id.et_cp_number).setText("B12")
        val plate = preview()
        assertTrue(changed(station, plate, 450, 285, 560, 330) > 50)
        view<EditText>(R.id.et_slogan).setText("魔玩")
        assertTrue(changed(plate, preview(), 380, 580, 480, 630) > 50)
        assertTrue(changed(plate, preview(), 480, 855, 580, 905) > 50)
    }

    @Test
    fun saveNamedSkin() {
        started()
        view<EditText>(R.id.et_station).setText("东站")
        val name = "skin-$screen"
        // The toast gives the path relative to external storage.
        assertEquals("已保存至:mwzs/images/$name.jpg \n请进入游戏添加", save(name))
        val saved = BitmapFactory.decodeFile(MAKE_SKIN_TARGET_PATH + "$name.jpg")
        assertEquals(preview().width, saved.width)
        assertEquals(preview().height, saved.height)
        // The test expects exactly one MediaStore insert and one media-scanner broadcast, the
        // broadcast for the saved file's full path.
        val inserted = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserted.uri)
        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.single()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(MAKE_SKIN_TARGET_PATH + "$name.jpg", scan.data!!.path)
    }

    @Test
    fun back() {
        started()
        view<ImageView>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sloganRowRules() {
        started()
        val slogan = view<LinearLayout>(R.id.ll_slogan)
        // Models 5 and 7 hide the slogan row. On model 0, skin 1 hides it and skin 0 shows it, and
        // model 6 shows it too. Since each pick starts from the state the last one left, the row
        // is checked being shown again after being hidden.
        for (model in listOf(5, 7)) {
            pick(model, 0)
            assertEquals("model $model", View.GONE, slogan.visibility)
        }
        pick(0, 1)
        assertEquals(View.GONE, slogan.visibility)
        pick(0, 0)
        assertEquals(View.VISIBLE, slogan.visibility)
        pick(6, 0)
        assertEquals(View.VISIBLE, slogan.visibility)
    }

    @Test
    fun canvasModelFollowsModelAndSkin() {
        started()
        val models = listOf(MODEL.MODEL2, MODEL.MODEL3, MODEL.MODEL4, MODEL.MODEL5, MODEL.MODEL6, MODEL.MODEL7, MODEL.MODEL8)
        // Model 0 maps its skins 0, 1 and 2 to MODEL1, MODEL1_2 and MODEL1_3; models 1 to 7 map to
        // MODEL2 to MODEL8 with skin 1, so index 2 gives Triple(3, 1, MODEL4).
        val cases = listOf(Triple(0, 0, MODEL.MODEL1), Triple(0, 1, MODEL.MODEL1_2), Triple(0, 2, MODEL.MODEL1_3)) +
                models.mapIndexed { index, model -> Triple(index + 1, 1, model) }
        for ((model, skin, canvasModel) in cases) {
            pick(model, skin)
            view<EditText>(R.id.et_station).setText("南站")
            // The template is temp<skin+1> for model 0 and temp1 for the other models, as in the
            // earlier tests.
            val path = MODEL_POSITION_DIR_NAME_MAP[model] + "/template/temp" + (if (model == 0) skin + 1 else 1) + ".jpg"
            // The expected image is built with two empty strings and the same typed station text.
            val expected = ImageUtil.createSloganBmp(template(path), "", "", "南站", canvasModel)
            assertTrue("model $model skin $skin", same(preview(), expected))
        }
    }

    @Test
    fun saveWithoutNameUsesDefaultName() {
        started()
        pick(2, 1)
        val toast = save(null)!!
        // The regex demands the whole default form. Group 1, the leading space included, ends in
        // digits and .jpg and is the name checked on disk.
        val name = Regex("已保存至:mwzs/images/( 车型3_2\\(魔玩\\)_\\d+\\.jpg) \n请进入游戏添加").matchEntire(toast)!!.groupValues[1]
        assertTrue(File(MAKE_SKIN_TARGET_PATH + name).isFile)
    }

    @Test
    fun existingNameIsRefused() {
        started()
        val taken = File(MAKE_SKIN_TARGET_PATH + "taken-$screen.jpg")
        taken.parentFile!!.mkdirs()
        // The file is planted with known content; after the refusal that content must be
        // unchanged.
        taken.writeText("mine")
        assertEquals("皮肤名称已存在，换个名字再保存~", save("taken-$screen"))
        assertEquals("mine", taken.readText())
    }

    @Test
    fun saveBeforeAnyPreview() {
        // create alone, with no resume and no idle, leaves the screen with no preview, so save
        // must refuse and write nothing.
        launch().create()
        assertEquals("还未编辑", save("early-$screen"))
        assertFalse(File(MAKE_SKIN_TARGET_PATH + "early-$screen.jpg").exists())
    }
}
