package router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.webui.WebData
import com.example.commonsdk.web.WebViewActivity

/** Opens a link in the app's web screen, with [title] over it. */
object ActionRouter {

    /** [extra] is what callers pass besides the link (null); it is not needed. */
    @JvmStatic
    fun openLink(context: Context?, url: String?, title: String?, extra: Any?, newTask: Boolean) {
        val ctx = context ?: return
        if (TextUtils.isEmpty(url)) return
        val web = WebData()
        web.name = url
        web.encoding = title
        val intent = Intent(ctx, WebViewActivity::class.java).putExtra("WebKey", web)
        if (newTask || ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }
}
