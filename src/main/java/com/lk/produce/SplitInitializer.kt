/*
 * An `androidx.startup` initializer that always returns the shared `RuleController`. It loads the
 * `main_split_config` rules only when `SplitSupport` reports that splitting works, and it declares
 * no other initializers it must run after.
 */
package com.lk.produce

import android.content.Context
import androidx.startup.Initializer
import androidx.window.embedding.RuleController
import g2.SplitSupport

class SplitInitializer : Initializer<RuleController> {

    /**
     * Applies the split rules only where splitting is supported.
     */
    override fun create(context: Context): RuleController {
        // Both branches return the same singleton; only whether rules were set differs.
        return if (SplitSupport.isSplitSupported(context)) {
            RuleController.getInstance(context).apply {
                setRules(RuleController.parseRules(context, R.xml.main_split_config))
            }
        } else {
            RuleController.getInstance(context)
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>?>?> {
        return emptyList()
    }
}
