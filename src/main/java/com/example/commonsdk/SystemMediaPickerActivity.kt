/*
 * Presents a transparent chooser screen that gets images, videos or documents from the camera, the
 * system pickers or PictureSelector, and hands the resulting URIs to a callback held in a static
 * field. Callers go through start, which puts the options into intent extras, launches the
 * activity and then stores the callback. onCreate reads the extras and wires the buttons; when a
 * single option is given, it hides the button panel and clicks the matching button itself. Every
 * result path forwards to getCallback() and finishes, and a generation counter lets onDestroy
 * clear the callback only if no newer picker has replaced it.
 */
package com.example.commonsdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener
import permissiondialog.PermissionInfo
import picselect.PicSelectHelper
import java.io.File
import app.common2.FileUtils
import app.common2.MediaPicker
import app.common2.setSafeClickListener

class SystemMediaPickerActivity : AppCompatActivity() {

    companion object {
        /**
         * Shared by every instance, so only the most recently set callback receives results,
         * whichever picker screen produces them.
         */
        private var sCallback: MediaPicker.PickerCallback? = null
        /**
         * Counts setCallback calls, including calls with null, so each activity can tell whether
         * the callback it started with is still current.
         */
        private var sCallbackGeneration = 0
        fun getCallback() = sCallback
        fun setCallback(resultListener: MediaPicker.PickerCallback?) {
            sCallback = resultListener
            sCallbackGeneration++
        }

        const val MEDIA_TYPE_IMAGE = "image"
        const val MEDIA_TYPE_VIDEO = "video"
        const val MEDIA_TYPE_FILE = "file"

        const val OPT_TAKE_PHOTO = "take_photo"
        const val OPT_PICK_PHOTO = "pick_photo"
        const val OPT_PICK_FILE = "pick_file"

        /**
         * @param takePhotoName 用于拍照，设置后需要能取得拍照后的文件
         * @param isMultiPick 允许多选的数量，==1 则为单选
         * @param useSystemGallery 设置 true 可以使用系统相册选择
         */
        @JvmStatic
        fun start(
            context: Activity,
            takePhotoName: String? = null,
            isMultiPick: Int = 1,
            useSystemGallery: Boolean = false,
            mediaType: String = MEDIA_TYPE_IMAGE,
            singleOpt: String? = null,
            resultListener: MediaPicker.PickerCallback
        ) {
            // These extra keys must match the names onCreate reads back; a mismatch silently falls
            // back to the defaults there.
            val intent = Intent(context, SystemMediaPickerActivity::class.java)
            intent.putExtra("takePhotoName", takePhotoName)
            intent.putExtra("useSystemGallery", useSystemGallery)
            intent.putExtra("isMultiPick", isMultiPick)
            intent.putExtra("mediaType", mediaType)
            intent.putExtra("singleOpt", singleOpt)
            context.startActivity(intent)
            context.overridePendingTransition(0, 0)
            // Runs after startActivity, but the new activity's onCreate only runs later on the
            // main thread, so its generation snapshot already includes this increment.
            setCallback(resultListener)
        }
    }

    private lateinit var mediaPicker: MediaPicker
    private var isMultiPick: Int = 1
    private var useSystemGallery: Boolean = false
    private var takePhotoName: String? = null
    private var photoFileName: String = ""
    private var mediaType: String = MEDIA_TYPE_IMAGE
    private var singleOpt: String? = null
    /**
     * The value of sCallbackGeneration seen in onCreate, compared in onDestroy.
     */
    private var callbackGeneration = 0

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Results from the system gallery or document picker arrive here and are passed to
     * MediaPicker, which reports them through pickerListener. In single-option mode there is no
     * chooser left to show, so the screen closes after any result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mediaPicker.onActivityResult(requestCode, resultCode, data)
        if (singleOpt != null) {
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_pic_picker)
        // The snapshot is taken first, before any button click started below could trigger a new
        // setCallback.
        callbackGeneration = sCallbackGeneration
        // mediaPicker is lateinit and must be set here, because onActivityResult and the click
        // handlers use it.
        mediaPicker = MediaPicker(this, pickerListener)
        takePhotoName = intent.getStringExtra("takePhotoName")
        mediaType = intent.getStringExtra("mediaType") ?: MEDIA_TYPE_IMAGE
        singleOpt = intent.getStringExtra("singleOpt")
        useSystemGallery = intent.getBooleanExtra("useSystemGallery", false)
        // A count of selectable items, not a flag; 1 means single selection.
        isMultiPick = intent.getIntExtra("isMultiPick", 1)
        // For example, a takePhotoName of "avatar" gives "avatar.png", while null or "" gives
        // "<current millis>_encode.png".
        photoFileName = if (!TextUtils.isEmpty(takePhotoName)) {
            "$takePhotoName.png"
        } else {
            "${System.currentTimeMillis()}_encode.png"
        }
        findViewById<ConstraintLayout>(R.id.root_picker).setSafeClickListener(::onRootClick)
        findViewById<TextView>(R.id.bt_pick_photo).setSafeClickListener(::onPickPhotoClick)
        findViewById<TextView>(R.id.bt_take_photo).setSafeClickListener(::onTakePhotoClick)
        findViewById<TextView>(R.id.bt_dis).setSafeClickListener(::onDismissClick)

        // only use for single opt
        if (singleOpt != null) {
            findViewById<View>(R.id.system_pic_ll).visibility = View.GONE
            if (singleOpt == OPT_PICK_PHOTO || singleOpt == OPT_PICK_FILE) {
                // OPT_PICK_FILE also goes through the pick button; mediaType then decides between
                // the document picker and the media pickers. Any other singleOpt value clicks
                // nothing, and the panel stays hidden.
                findViewById<TextView>(R.id.bt_pick_photo).performClick()
            } else if (singleOpt == OPT_TAKE_PHOTO) {
                findViewById<TextView>(R.id.bt_take_photo).performClick()
            }
        }
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
        val tempDir = mediaPicker.getTempCacheDir()
        // Removes any file already named photoFileName in MediaPicker's temp cache directory each
        // time the screen is created.
        FileUtils.deleteFileQuietly(File(tempDir, photoFileName))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared callback is dropped when this activity is destroyed, unless a newer picker has
        // set its own since this one was created or the screen is only being recreated for a
        // configuration change, so a result that comes later reaches no caller.
        if (callbackGeneration == sCallbackGeneration && !isChangingConfigurations) {
            sCallback = null
        }
    }

    /**
     * Tapping the backdrop outside the buttons closes the screen without notifying the callback.
     */
    private fun onRootClick(v: View) {
        finish()
        overridePendingTransition(0, 0)
    }

    private fun onPickPhotoClick(v: View) {
        // MEDIA_TYPE_FILE opens the document picker. Otherwise, with useSystemGallery, pickMedia
        // gets true as its first argument only when isMultiPick is 1, and true as its second for
        // any type other than image.
        val isFile = mediaType == MEDIA_TYPE_FILE
        if (isFile) {
            mediaPicker.pickDocument(false)
        } else {
            if (useSystemGallery) {
                mediaPicker.pickMedia(
                    isMultiPick == 1,
                    mediaType != MEDIA_TYPE_IMAGE
                )
            } else {
                // The in-app selector gets the full isMultiPick count, a flag that is true for
                // images, and the storage permission text it shows to the user.
                PicSelectHelper.selectMedia(
                    this,
                    mediaType == MEDIA_TYPE_IMAGE,
                    isMultiPick,
                    PermissionInfo(
                        title = "示例公司需要申请您的文件读写存储权限",
                        content = "为了体验 图片或视频上传、图像识别、工作附件上传，请您允许示例公司使用读写权限，您可以在设置页取消文件读写存储权限"
                    ),
                    object : OnResultCallbackListener<LocalMedia> {
                        // A null result produces an empty list, and the request code is always
                        // reported as 1101.
                        override fun onResult(result: ArrayList<LocalMedia>?) {
                            val uriList = mutableListOf<Uri>()
                            result?.forEach {
                                uriList.add(this@SystemMediaPickerActivity.parsePathToUri(it.path))
                            }
                            getCallback()?.onMultipleResult(1101, uriList, null)
                            finish()
                        }

                        override fun onCancel() {
                            getCallback()?.onCancel()
                            finish()
                        }
                    })
            }
        }
    }

    private fun onTakePhotoClick(v: View) {
        // The text that onPermissionDescription below puts on top of the camera fragment while
        // permission is requested.
        val permissionInfo = PermissionInfo(
            title = "示例公司需要申请您的相机系统权限",
            content = "为了实现拍摄、扫描服务，请您允许示例公司使用相机权限，您可以在设置页取消相机权限"
        )

        // Captures an image when mediaType is image and a video for any other type, naming the
        // output photoFileName.
        PictureSelector.create(this).openCamera(
            if (mediaType == MEDIA_TYPE_IMAGE) SelectMimeType.ofImage() else SelectMimeType.ofVideo(),
        ).setOutputCameraImageFileName(photoFileName)
            .setPermissionDescriptionListener(object : OnPermissionDescriptionListener {
            // Holds the view added in onPermissionDescription so that onDismiss can remove that same view from the fragment.
            private var permissionDescView: View? = null
            // Removes only the view this listener added, then forgets it so that a second dismiss
            // does nothing.
            override fun onDismiss(fragment: Fragment) {
                if (permissionDescView != null) {
                    (fragment.view as? ViewGroup)?.removeView(permissionDescView)
                }
                permissionDescView = null
            }

            override fun onPermissionDescription(fragment: Fragment, permissions: Array<out String>) {
                // Skips the overlay when the fragment is detached or its root view cannot hold
                // children.
                if (fragment.isAdded && fragment.view is ViewGroup) {
                    // Inflated with attachToRoot false so the layout params come from the parent,
                    // then added explicitly on the next line.
                    permissionDescView = LayoutInflater.from(fragment.activity).inflate(
                        R.layout.permission_des_item,
                        fragment.view as ViewGroup,
                        false
                    )
                    (fragment.view as? ViewGroup)?.addView(permissionDescView)
                    permissionDescView?.findViewById<TextView>(R.id.permission_desc_title_tv)?.text =
                        permissionInfo.title
                    permissionDescView?.findViewById<TextView>(R.id.permission_desc_content_tv)?.text =
                        permissionInfo.content
                    permissionDescView?.startAnimation(
                        AnimationUtils.loadAnimation(
                            fragment.activity,
                            R.anim.ios_top_pop_in
                        )
                    )
                }
            }
        })
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // After logging, this follows the same path as the pick flow: converted URIs
                    // with code 1101, then finish.
                    PicSelectHelper.logMediaInfo(this@SystemMediaPickerActivity, result)
                    val uriList = mutableListOf<Uri>()
                    result?.forEach {
                        uriList.add(this@SystemMediaPickerActivity.parsePathToUri(it.path))
                    }
                    getCallback()?.onMultipleResult(1101, uriList, null)
                    finish()
                }

                override fun onCancel() {
                    getCallback()?.onCancel()
                    finish()
                }
            })
    }

    /**
     * Closes without calling the callback, the same as a backdrop tap.
     */
    private fun onDismissClick(v: View) {
        finish()
    }

    /**
     * Receives results from MediaPicker's system pickers and forwards them to the shared callback.
     */
    private val pickerListener = object : MediaPicker.PickerCallback {
        override fun onNoResult() {
            getCallback()?.onNoResult()
            finish()
        }

        @SuppressLint("CheckResult")
        override fun onSingleResult(requestCode: Int, uri: Uri?, sourcePath: String?) {
            // Only request code 1102 is forwarded, rewritten as 1101. Any other code is ignored,
            // and the screen stays open.
            if (requestCode == 1102) {
                getCallback()?.onSingleResult(
                    1101,
                    uri,
                    null
                )
                finish()
            }
        }

        override fun onMultipleResult(requestCode: Int, uris: List<Uri>?, uriPaths: List<String>?) {
            // The interface's default implementation runs first, before the result is forwarded.
            super.onMultipleResult(requestCode, uris, uriPaths)
            // Unlike the single result, the request code passes through unchanged, and uriPaths is
            // always replaced by null.
            getCallback()?.onMultipleResult(
                requestCode,
                uris,
                null
            )
            finish()
        }

        override fun onStart() {
            // Only forwarded; the screen stays open while the picker is running.
            getCallback()?.onStart()
        }

    }

    private fun Activity.parsePathToUri(path: String): Uri {
        if (path.startsWith("content://") || path.startsWith("file://")) {
            return Uri.parse(path)
        } else {
            val file = File(path)
            return FileProvider.getUriForFile(
                this,
                this.packageName + ".android7.fileprovider",
                file
            )
        }
    }

}
