/*
 * Lets the user pick a bus model and a skin template from two spinners, shows that template from
 * the app's assets, and redraws a preview whenever the station, slogan or number text changes.
 * Each redraw passes the template, the three texts and the selected MODEL to
 * ImageUtil.createSloganBmp and stores the result in mContentBmp. The positions, the derived MODEL
 * and the texts are shared fields that the listeners write and makeSkin reads. Saving requires a
 * preview to exist, writes it as a jpg on an io thread, registers it with the media store and
 * reports back on the main thread.
 */
package com.lorvivik.carskin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.lorvivik.carskin.utils.FileUtils
import com.lorvivik.carskin.utils.ImageUtil
import com.lorvivik.carskin.utils.ImageUtil.MODEL
import com.lorvivik.carskin.utils.StatusBarUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

class MakeSkinActivity : AppCompatActivity() {

    /**
     * Preview bitmap with text drawn in; it is only assigned by makeSkin, and saveBitmap checks
     * isInitialized before using it.
     */
    private lateinit var mContentBmp: Bitmap
    /**
     * Index chosen in spinner1; it keys the directory and name maps and picks the MODEL.
     */
    private var mModelCurrentPosition: Int = 0
    /**
     * Index chosen in spinner2; only model 0 uses it to choose among several templates.
     */
    private var mSkinCurrentPosition: Int = 0
    /**
     * Drawing layout handed to ImageUtil; both spinner listeners recompute it from the two
     * positions.
     */
    private var mCurrentCanvasModel: MODEL = MODEL.MODEL2
    private var mSkinList: List<String> = MODEL1_SKIN_NAMES
    /**
     * Created lazily, on first use in initView, once the activity can serve as the context; the
     * spinner1 listener refills it in place.
     */
    private val spinner2Adapter: ArrayAdapter<String> by lazy { ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, mSkinList) }
    private var mSlogan: String = ""
    private var mCPNumber: String = ""
    private var mStation: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.compat(this, true)
        setContentView(getLayoutId())
        initView()
        val layout = findViewById<LinearLayout>(R.id.ll_content)
        // The content stays invisible until the posted runnable runs on the main looper about 500
        // ms later.
        layout.visibility = View.INVISIBLE
        Handler().postDelayed({
            (findViewById<LinearLayout>(R.id.ll_content)).visibility = View.VISIBLE
        }, 500)
    }

    /**
     * Picks the layout by pixel width: a 720 px wide display gets the small layout, a 1080 px one
     * the regular layout. Both layouts must hold every view id this class looks up.
     */
    private fun getLayoutId(): Int {
        val dm = DisplayMetrics()
        val windowManager = window.windowManager
        windowManager.defaultDisplay.getMetrics(dm)
        return if (dm.widthPixels < 900) {
            R.layout.activity_make_skin_small
        } else {
            R.layout.activity_make_skin
        }
    }

    /**
     * Shows the bare template without any text; use closes the asset stream even if decoding
     * fails.
     */
    private fun setContentImage(assetsPath: String) {
        val open = assets.open(assetsPath)
        val bitmap = open.use { BitmapFactory.decodeStream(it) }
        (findViewById<ImageView>(R.id.iv_content)).setImageBitmap(bitmap)
    }

    private fun initView() {

        (findViewById<Spinner>(R.id.spinner1)).adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, MODEL_SPINNER_NAME)

        (findViewById<Spinner>(R.id.spinner1)).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mModelCurrentPosition = position
                // Positions 5 and 7, and model 0 while skin 1 stays selected, hide the slogan input,
                // the same rule as the skin listener's.
                if (mModelCurrentPosition == 7 || mModelCurrentPosition == 5 || (mModelCurrentPosition == 0 && mSkinCurrentPosition == 1)) {
                    (findViewById<LinearLayout>(R.id.ll_slogan)).visibility = View.GONE
                } else {
                    (findViewById<LinearLayout>(R.id.ll_slogan)).visibility = View.VISIBLE
                }
                // The skin list is replaced for each model, so the skin names always match the
                // chosen model.
                spinner2Adapter.clear()
                // Model 0 gets a fixed list of three skins; any other position must have an entry
                // in POSITION_MODEL_NAMES_MAP, or the !! throws.
                if (position == 0) {
                    spinner2Adapter.addAll(listOf("钢铁侠巴士（魔玩）", "鬼爪旅行巴士（魔玩）", "《绿》（魔玩）"))
                } else {
                    spinner2Adapter.addAll(POSITION_MODEL_NAMES_MAP[position]!!)
                }
                Log.i(TAG, "mModelCurrentPosition:$mModelCurrentPosition"
                        + " ;mSkinCurrentPosition:$mSkinCurrentPosition "
                )
                // Only model 0 has several numbered templates, chosen by the 1-based skin index:
                // skin position 2 loads temp3.jpg. Every other model uses temp1.jpg.
                if(mModelCurrentPosition ==0){
                    setContentImage(MODEL_POSITION_DIR_NAME_MAP[mModelCurrentPosition] + "/template/temp" + (mSkinCurrentPosition + 1) + ".jpg")
                }else{
                    setContentImage(MODEL_POSITION_DIR_NAME_MAP[mModelCurrentPosition] + "/template/temp1.jpg")
                }
                spinner2Adapter.notifyDataSetChanged()
                // Positions 0 to 7 map to their own MODEL, with model 0 split by skin: 0 gives
                // MODEL1, 1 gives MODEL1_2, 2 or more gives MODEL1_3. Any other position falls
                // back to MODEL2.
                mCurrentCanvasModel = when (mModelCurrentPosition) {
                    0 -> {
                        when (mSkinCurrentPosition) {
                            0 -> MODEL.MODEL1
                            1 -> MODEL.MODEL1_2
                            else -> MODEL.MODEL1_3
                        }
                    }
                    1 -> {
                        MODEL.MODEL2
                    }
                    2 -> {
                        MODEL.MODEL3
                    }
                    3 -> {
                        MODEL.MODEL4
                    }
                    4 -> {
                        MODEL.MODEL5
                    }
                    5 -> {
                        MODEL.MODEL6
                    }
                    6 -> {
                        MODEL.MODEL7
                    }
                    7 -> {
                        MODEL.MODEL8
                    }
                    else -> MODEL.MODEL2
                }
                (findViewById<EditText>(R.id.et_station)).setText(null)
                (findViewById<EditText>(R.id.et_skin_name)).setText(null)
                (findViewById<EditText>(R.id.et_slogan)).setText(null)
                (findViewById<EditText>(R.id.et_cp_number)).setText(null)
                // The text fields are cleared above, after the MODEL is set. Clearing fires the
                // text watchers, which rebuild the preview for the new choice.
                Log.i(TAG, "mModelCurrentPosition:$mModelCurrentPosition")

            }
        }


        (findViewById<Spinner>(R.id.spinner2)).adapter = spinner2Adapter
        (findViewById<Spinner>(R.id.spinner2)).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Same slogan-visibility, template and MODEL rules as the model listener, here
                // triggered by a skin change.
                mSkinCurrentPosition = position


                //这些模板不显示标语输入
                if ((mModelCurrentPosition == 0 && mSkinCurrentPosition == 1) || mModelCurrentPosition == 5 || mModelCurrentPosition == 7) {
                    (findViewById<LinearLayout>(R.id.ll_slogan)).visibility = View.GONE
                } else {
                    (findViewById<LinearLayout>(R.id.ll_slogan)).visibility = View.VISIBLE
                }

                (findViewById<EditText>(R.id.et_station)).setText(null)
                (findViewById<EditText>(R.id.et_skin_name)).setText(null)
                (findViewById<EditText>(R.id.et_slogan)).setText(null)
                (findViewById<EditText>(R.id.et_cp_number)).setText(null)
                Log.i(TAG, "mModelCurrentPosition:$mModelCurrentPosition"
                        + " ;mSkinCurrentPosition:$mSkinCurrentPosition")
                // Model 0 skin position 1 loads temp2.jpg; other models ignore the skin index.
                if(mModelCurrentPosition ==0){
                    setContentImage(MODEL_POSITION_DIR_NAME_MAP[mModelCurrentPosition] + "/template/temp" + (mSkinCurrentPosition + 1) + ".jpg")
                }else{
                    setContentImage(MODEL_POSITION_DIR_NAME_MAP[mModelCurrentPosition] + "/template/temp1.jpg")
                }
                mCurrentCanvasModel = when (mModelCurrentPosition) {
                    0 -> {
                        when (mSkinCurrentPosition) {
                            0 -> MODEL.MODEL1
                            1 -> MODEL.MODEL1_2
                            else -> MODEL.MODEL1_3
                        }
                    }
                    1 -> {
                        MODEL.MODEL2
                    }
                    2 -> {
                        MODEL.MODEL3
                    }
                    3 -> {
                        MODEL.MODEL4
                    }
                    4 -> {
                        MODEL.MODEL5
                    }
                    5 -> {
                        MODEL.MODEL6
                    }
                    6 -> {
                        MODEL.MODEL7
                    }
                    7 -> {
                        MODEL.MODEL8
                    }
                    else -> MODEL.MODEL2
                }

            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this@MakeSkinActivity.finish()
        }
        // Saving uses whatever preview makeSkin last produced.
        findViewById<Button>(R.id.btn_make_skin_irizar).setOnClickListener {
            saveBitmap()
        }


        // Each watcher stores its field's text and rebuilds the whole preview, so a redraw runs
        // after every edit.
        findViewById<EditText>(R.id.et_cp_number).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mCPNumber = s.toString()
                makeSkin()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.et_slogan).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                mSlogan = s.toString()
                makeSkin()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.et_station).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                mStation = s.toString()
                makeSkin()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Starts each time from a fresh decode of the template, so text from an earlier redraw never
     * stacks on the image.
     */
    private fun makeSkin() {
        // Same path rule as setContentImage: model 0 with skin position 1 gives the directory plus
        // "/template/temp2.jpg", any other model gives temp1.jpg.
        val skinPath = MODEL_POSITION_DIR_NAME_MAP[mModelCurrentPosition] + "/template/temp" + (if(mModelCurrentPosition ==0)mSkinCurrentPosition+1 else 1) + ".jpg"

        val open = assets.open(skinPath)
        val bitmap = open.use { BitmapFactory.decodeStream(it) }

        // The result replaces the previous preview and is also the bitmap that saveBitmap2file
        // writes.
        mContentBmp = ImageUtil.createSloganBmp(bitmap, mSlogan, mCPNumber, mStation, mCurrentCanvasModel)

        (findViewById<ImageView>(R.id.iv_content)).setImageBitmap(mContentBmp)

    }

    private fun saveBitmap() {
        // The flag stays false until the first makeSkin call, so saving before any edit only shows
        // a short toast.
        if (this::mContentBmp.isInitialized) {
            saveBitmap2file()
        } else {
            Toast.makeText(this, "还未编辑", Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveBitmap2file() {
        // A typed name just gets ".jpg" added. An empty name builds one from the model label, the
        // 1-based skin number and the current time in milliseconds, so repeated saves get distinct
        // names.
        var fileName = (findViewById<EditText>(R.id.et_skin_name)).text.toString()
        fileName = if (fileName.isNotEmpty()) {
            fileName + ".jpg"
        } else {
            " " + MODEL_SPINNER_NAME[mModelCurrentPosition] + "_" + (mSkinCurrentPosition + 1) + "(魔玩)_" + System.currentTimeMillis() + ".jpg"
        }
        // The target is MAKE_SKIN_TARGET_PATH plus the name, so that constant must end with a path
        // separator.
        val file = File(MAKE_SKIN_TARGET_PATH + fileName)
        // An existing file is never overwritten; the user is asked to choose another name and
        // nothing is written.
        if (file.exists()) {
            Toast.makeText(this, "皮肤名称已存在，换个名字再保存~", Toast.LENGTH_LONG).show()
            return
        }
        // The emitter runs on the io scheduler, and results are delivered on the main thread so
        // the toast can touch the UI.
        Observable.create<String> {
            // A message is emitted and the stream completed only when FileUtils reports success;
            // otherwise the stream ends with no event.
            if (FileUtils.saveBitmap2file(mContentBmp, this, MAKE_SKIN_TARGET_PATH + fileName)) {
                // Decodes the written file again and inserts a copy into the system image store,
                // so it shows up in galleries.
                MediaStore.Images.Media.insertImage(contentResolver, BitmapFactory.decodeFile(file.absolutePath), file.name, null)
                // The scan broadcast asks the media scanner to index the file at its own path.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(file)
                sendBroadcast(intent)
                it.onNext("已保存至:mwzs/images/" + fileName + " \n请进入游戏添加")
                it.onComplete()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    Log.i(TAG, "onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Shows the saved path message built in the emitter.
                override fun onNext(t: String) {
                    Toast.makeText(this@MakeSkinActivity, t, Toast.LENGTH_LONG)
                        .show()
                }

                // Errors from the save chain are only logged; the user sees no message.
                override fun onError(e: Throwable) {
                    Log.i(TAG, "onError:${e.message}")
                }

            })


    }


    companion object {
        private const val TAG = "MakeSkinActivity"
        /**
         * Entry point for other screens; it works from any Context, not only an Activity.
         */
        fun start(context: Context) {
            val starter = Intent(context, MakeSkinActivity::class.java)
            // Outside an Activity there is no task to join, and Android refuses the start without one.
            if (context !is Activity) starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(starter)
        }
    }
}
