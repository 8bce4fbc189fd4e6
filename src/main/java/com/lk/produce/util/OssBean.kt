/*
 * Holds an upload's object key plus either a file path or a content Uri.
 */
package com.lk.produce.util

import android.net.Uri
import androidx.annotation.Keep

@Keep
data class OssBean(var key: String?, var filePath: String? = null, var filePathUri: Uri? = null)
