/*
 * Registers activity-embedding rules that make a given activity class always fill the task window,
 * and undoes each rule when an activity of that class is destroyed. addAlwaysExpandRule adds the
 * rule to RuleController and attaches an AlwaysExpandCallback to ActivityTracker; the callback
 * calls removeAlwaysExpandRule, which builds a rule with the same filter and flag in order to
 * remove it.
 */
package app.common2

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import androidx.window.embedding.ActivityFilter
import androidx.window.embedding.ActivityRule
import androidx.window.embedding.RuleController
import g2.SplitSupport

object SplitRuleManager {
    /**
     * Evaluated once when the object is first used; isSupported returns this cached value and
     * ignores its context.
     */
    val supported: Boolean = SplitSupport.isSplitSupported(myApplication)

    fun isSupported(context: Context): Boolean {
        return supported
    }

    fun addAlwaysExpandRule(context: Context, cls: Class<*>) {
        val activityFilters =
            setOf(ActivityFilter(ComponentName(context, cls), null))
        val alwaysExpandRule =
            ActivityRule.Builder(activityFilters)
                .setAlwaysExpand(true)
                .build()
        RuleController.Companion.getInstance(context).addRule(alwaysExpandRule)
        ActivityTracker.getInstance().addCallbacks(
            context,
            AlwaysExpandCallback(cls)
        )
    }

    fun removeAlwaysExpandRule(context: Context, cls: Class<*>) {
        val activityFilters =
            setOf(ActivityFilter(ComponentName(context, cls), null))
        val alwaysExpandRule =
            ActivityRule.Builder(activityFilters)
                .setAlwaysExpand(true)
                .build()
        RuleController.Companion.getInstance(context).removeRule(alwaysExpandRule)
    }

    private class AlwaysExpandCallback(private val cls: Class<*>) :
        ActivityTracker.EmptyActivityCallback() {
        override fun onDestroyed(activity: Activity) {
            if (activity.javaClass.getName() == cls.getName()) {
                removeAlwaysExpandRule(activity, cls)
            }
        }
    }
}
