/*
 * Global settings screen with one working entry, a language chooser. Tapping lan_change_lay opens
 * a single-choice dialog of Chinese and English, preselected from the current locale. The choice
 * is held in a local variable shared by the item listener and the OK listener. When
 * LocaleHelper.applyLocale reports a change, MainActivity is restarted in a fresh task and this
 * screen finishes.
 */
package com.lk.produce.mine

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.MainActivity
import com.lk.produce.R
import locale.LocaleConstants
import locale.LocaleHelper
import com.jaeger.library.StatusBarUtil

class SettingActivity : BaseMvpActivity<BasePresenter?>(), View.OnClickListener {
    override fun getLayoutId(): Int
        = 2131427475

    override fun initViews() {
        findViewById<CommonTitleView>(R.id.common_title).setTitle(getString(R.string.topTitle_globalSetting))
        findViewById<ConstraintLayout>(R.id.lan_change_lay).setOnClickListener(this)
        findViewById<CommonTitleView>(R.id.common_title).setDividerVisible(true)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.lan_change_lay -> {
                var selectedIndex = 0
                val items = arrayOf<CharSequence?>("中文", "English")
                // Index 1 when the current locale matches English, otherwise 0, so any non-English
                // locale preselects Chinese.
                selectedIndex = if (LocaleHelper.isSameLocale(
                        LocaleHelper.getCurrentLocale(
                            this
                        ), LocaleConstants.english()
                    )
                ) 1 else 0
                // selectedIndex is captured by both listeners: tapping a row updates it and OK
                // reads it, so pressing OK without a tap applies the preselected language.
                AlertDialog.Builder(this@SettingActivity).setTitle(
                    getString(2131755560))
                    .setSingleChoiceItems(
                        items,
                        selectedIndex,
                        DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                            selectedIndex = which
                        })
                    .setPositiveButton(
                        getString(2131755527),
                        DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                            var isChanged = false
                            // Indexes match the items array: 0 is Chinese, 1 is English.
                            if (selectedIndex == 0) {
                                isChanged = LocaleHelper.applyLocale(
                                    this@SettingActivity,
                                    LocaleConstants.chinese()
                                )
                            } else if (selectedIndex == 1) {
                                isChanged = LocaleHelper.applyLocale(
                                    this@SettingActivity,
                                    LocaleConstants.english()
                                )
                            }
                            // Only a reported change restarts the app; otherwise the dialog just
                            // closes.
                            if (isChanged) {
                                val intent = Intent(this, MainActivity::class.java)
                                // NEW_TASK together with CLEAR_TASK removes every activity of the
                                // current task, so all screens are recreated with the new locale
                                // instead of keeping old strings.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                                finish()
                            }
                            dialog?.dismiss()
                        })
                    .create().show()
            }

            else -> {}
        }
    }
}
