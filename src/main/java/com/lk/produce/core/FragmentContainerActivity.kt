package com.lk.produce.core

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that shows one fragment, named by class, with the given arguments. The fragment sets
 * the result through its activity as any screen would.
 */
class FragmentContainerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = View.generateViewId()
        setContentView(container)
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState != null) return
        val name = intent.getStringExtra(EXTRA_FRAGMENT) ?: run {
            finish()
            return
        }
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
        fragment.arguments = intent.getBundleExtra(EXTRA_ARGS)
        supportFragmentManager.beginTransaction().add(container.id, fragment, name).commit()
    }

    companion object {
        const val EXTRA_FRAGMENT = "fragment_name"
        const val EXTRA_ARGS = "fragment_args"

        /** Opens [fragmentName] with [args]; through [launcher] when a result is wanted. */
        @JvmStatic
        @JvmOverloads
        fun start(
            context: Context?,
            fragmentName: String,
            args: Bundle? = null,
            launcher: ActivityResultLauncher<Intent>? = null
        ) {
            val ctx = context ?: return
            val intent = Intent(ctx, FragmentContainerActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT, fragmentName)
            intent.putExtra(EXTRA_ARGS, args)
            if (launcher != null) launcher.launch(intent) else ctx.startActivity(intent)
        }
    }
}
