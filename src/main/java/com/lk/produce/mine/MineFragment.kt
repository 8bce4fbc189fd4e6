/*
 * Runs the profile tab: a header showing login state, nickname and a round avatar, and a list of
 * menu rows whose permission string decides what a tap does. Rows come from MinePresenter, where
 * loadMineItems is answered in onSuccess with an ApiResponse of type permission that refills the
 * items list shown by MineBaseAdapter. Two update presenters are bound in initView and report
 * download progress into the tapped row's title. Logout goes through a confirm dialog, exitLogin
 * on the presenter, and finally onSuccess with logout. Avatar changes arrive over EventBus in
 * headIconChange.
 */
package com.lk.produce.mine

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import mvp.ApiResponse
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.MainActivity
import com.lk.produce.R
import com.lk.produce.SettingToolActivity
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.login.Invitation.InvitationActivity
import com.lk.produce.login.changepassword.ChangePasswordActivity
import com.lk.produce.login.entity.ExitLoginParams
import com.lk.produce.login.statistics.LoginStatisticsActivity
import com.lk.produce.login.ui.LoginActivity
import com.lk.produce.mine.adapter.MineBaseAdapter
import com.lk.produce.mine.entity.HeadIconEvent
import com.lk.produce.mine.entity.ItemMineEntity
import com.lk.produce.mine.person.PersonInfoActivity
import com.lk.produce.update.InternalUpdatePresenter
import com.lk.produce.update.UpdatePresenter
import com.lk.produce.util.ItemDecoration
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.lk.produce.core.ITabFragmentFlag
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.setSafeClickListener

class MineFragment : BaseMvpFragment<MinePresenter?>(), ITabFragmentFlag, View.OnClickListener {
    private lateinit var mineBaseAdapter: MineBaseAdapter
    /**
     * Backing list for MineBaseAdapter; onSuccess clears and refills it, and click positions index
     * straight into it.
     */
    private val items: MutableList<ItemMineEntity?> = ArrayList()
    private lateinit var updatePresenter: UpdatePresenter
    private lateinit var internalUpdatePresenter: InternalUpdatePresenter

    /**
     * Also rerun by onTabSelected, so each selection of the tab refreshes the header and requests
     * the menu rows again.
     */
    override fun initListeners() {
        if (LoginHelper.isLogin) {
            requireView().findViewById<Button>(R.id.bt_login).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_username).text =
                LoginHelper.nickName
            requireView().findViewById<TextView>(R.id.tv_username).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.bt_login).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_username).visibility = View.GONE
        }
        // Rows are not filled here; they arrive asynchronously in onSuccess.
        presenter!!.loadMineItems()
        Glide.with(activity)
            .load(LoginHelper.headIcon)
            .placeholder(2131165593)
            .transform(CircleCrop())
            .into(requireView().findViewById<ImageView>(R.id.iv_pic))
    }

    override fun createPresenter(): MinePresenter {
        return MinePresenter()
    }

    private fun onMenuItemClick(
        fragment: MineFragment,
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        val entity = fragment.items[position]
        val permission = entity!!.permission
        if ("setting" == permission) {
            fragment.startActivity(Intent(fragment.context, SettingActivity::class.java))
            return
        }

        if ("privacy" == permission) {
            fragment.startActivity(Intent(fragment.context, PrivacyActivity::class.java))
            return
        }

        if ("about" == permission) {
            fragment.startActivity(Intent(fragment.context, AboutUsActivity::class.java))
            return
        }

        // setting, privacy and about above work while logged out; every other row needs a login
        // and otherwise only shows a message.
        if (!LoginHelper.isLogin) {
            AppFacade.showMessageRes(fragment.context, 2131755696)
            return
        }

        // The checks from here on are not chained with else, but each compares against a different
        // string, so at most one branch runs per tap.
        if ("amend" == permission) {
            fragment.startActivity(Intent(fragment.context, ChangePasswordActivity::class.java))
        }

        if ("APP:person:ranking" == permission) {
            fragment.startActivity(Intent(fragment.context, LoginStatisticsActivity::class.java))
        }

        if ("APP:person:invite" == permission) {
            fragment.startActivity(Intent(fragment.context, InvitationActivity::class.java))
        }

        if ("updateVersion" == permission) {
            // The tapped row's title_tv is captured so progress callbacks can rewrite that row; if
            // it is null only the check runs, with no visible progress.
            val textView = view?.findViewById<TextView?>(R.id.title_tv)
            val title: String = fragment.activity.getString(R.string.check_for_updates)
            if (textView != null) {
                textView.text = title
            }

            // Each progress value from the check is written into the captured row through
            // showUpdateProgress.
            fragment.updatePresenter.startCheck(
                true
            ) { progress: Int? ->
                fragment.showUpdateProgress(
                    textView,
                    title,
                    progress
                )
            }
        }

        if ("internal_version_update" == permission) {
            val textView = view?.findViewById<TextView?>(R.id.title_tv)
            val title: String = fragment.activity.getString(R.string.inner_update)
            if (textView != null) {
                textView.text = title
            }

            fragment.internalUpdatePresenter.startCheck(
            ) { progress: Int? ->
                fragment.showInternalUpdateProgress(
                    textView,
                    title,
                    progress
                )
            }
        }
        if ("exit" == permission) {
            fragment.showExitDialog()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showUpdateProgress(tv: TextView?, title: String, progress: Int?) {
        // Progress can arrive after the fragment has left its activity, and the update is then
        // skipped. Title T with progress 42 becomes "T  【进度：42%】".
        if (!this.isAdded) return
        if (tv != null) {
            tv.text = title + "  【进度：" + progress + "%】"
        }
    }

    /**
     * Same guard and formatting as showUpdateProgress, used for the internal update row.
     */
    private fun showInternalUpdateProgress(view: TextView?, title: String, progress: Int?) {
        if (!this.isAdded) return
        if (view != null) {
            view.text = title + "  【进度：" + progress + "%】"
        }
    }

    /**
     * Reached only through tool_setting_iv, which initView hides.
     */
    private fun onToolSettingClick(fragment: MineFragment, view: View?) {
        fragment.startActivity(
            Intent(
                fragment.activity,
                SettingToolActivity::class.java
            )
        )
    }

    /**
     * Sends the current token with exitLogin; the local logout happens later, in onSuccess, when
     * the presenter reports logout.
     */
    private fun confirmExit(fragment: MineFragment, dialog: DialogInterface, which: Int) {
        val exitLoginParams = ExitLoginParams()
        exitLoginParams.token = LoginHelper.token
        fragment.presenter!!.exitLogin(exitLoginParams)
        dialog.dismiss()
    }

    /**
     * Relies on initView having created mineBaseAdapter; reading the lateinit field earlier would
     * throw.
     */
    override fun initData() {
        super.initData()
        requireView().findViewById<Button>(R.id.bt_login).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_pic).setOnClickListener(this)
        mineBaseAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            onMenuItemClick(
                this,
                adapter,
                view,
                position
            )
        }
    }

    override fun initView(root: View) {
        // Bound here before any row tap, since onMenuItemClick calls startCheck on both update
        // presenters.
        updatePresenter = UpdatePresenter(activity)
        updatePresenter.bindView(this)

        internalUpdatePresenter = InternalUpdatePresenter(activity)
        internalUpdatePresenter.bindView(this)

        requireView().findViewById<RecyclerView>(R.id.rv_mine_list).setItemAnimator(null)
        ItemDecoration.decorate(requireView().findViewById<RecyclerView>(R.id.rv_mine_list))
        requireView().findViewById<RecyclerView>(R.id.rv_mine_list)
            .setLayoutManager(LinearLayoutManager(getContext()))
        // Created with the still-empty items list; rows appear once onSuccess fills it.
        mineBaseAdapter = MineBaseAdapter(2131427693, items)
        requireView().findViewById<RecyclerView>(R.id.rv_mine_list).setAdapter(mineBaseAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_mine_list).setNestedScrollingEnabled(false)
        requireView().findViewById<ImageView>(R.id.tool_setting_iv).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.tool_setting_iv)
            .setSafeClickListener { view -> onToolSettingClick(this, view) }


        // Fades the title background in as the page scrolls down.
        requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(
            object : View.OnScrollChangeListener {
                var maxScroll: Int = 300
                var scrollAlpha: Int = 0

                override fun onScrollChange(
                    v: View?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    // Only vertical movement changes the alpha.
                    if (scrollY != oldScrollY) {
                        // Maps the scroll offset to alpha 0..255 over the first maxScroll pixels:
                        // scrollY 150 gives 1.0*150*255/300 = 127.5, truncated to 127; 300 or more
                        // gives 255.
                        scrollAlpha = if (scrollY == 0) {
                            0
                        } else if (scrollY >= maxScroll) {
                            255
                        } else {
                            ((1.0f * scrollY * 255) / maxScroll).toInt()
                        }
                        // mutate() gives this drawable its own state, so the alpha change does not
                        // spread to other drawables sharing the same constant state.
                        requireView().findViewById<ImageView>(R.id.title_bg_iv).background.mutate()
                            .alpha = scrollAlpha
                    }
                }
            })
    }

    override fun createView(inflater: LayoutInflater): View? {
        return inflater.inflate(R.layout.fragment_mine, null)
    }

    /**
     * Refreshes nickname and avatar each time the tab becomes visible, picking up changes made on
     * other screens.
     */
    override fun onVisible() {
        super.onVisible()
        requireView().findViewById<TextView>(R.id.tv_username).text = LoginHelper.nickName
        Glide.with(activity)
            .load(LoginHelper.headIcon)
            .placeholder(2131165593)
            .transform(CircleCrop())
            .into(requireView().findViewById<ImageView>(R.id.iv_pic))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun headIconChange(event: HeadIconEvent?) {
        // An event arriving after the activity is gone skips the avatar load.
        if (!isActivityAlive) {
            return
        }
        Glide.with(activity)
            .load(LoginHelper.headIcon)
            .placeholder(2131165593)
            .transform(CircleCrop())
            .into(requireView().findViewById<ImageView>(R.id.iv_pic))
    }

    override fun onTabSelected(refresh: Boolean) {
        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_login ->
                startActivity(Intent(context, LoginActivity::class.java))

            // The avatar opens the profile only when logged in; otherwise the tap is ignored.
            R.id.iv_pic -> if (LoginHelper.isLogin) {
                startActivity(Intent(context, PersonInfoActivity::class.java))
            }

            else -> {}
        }
    }

    override fun onSuccess(result: Any?) {
        // The plain string logout answers exitLogin: MainActivity is started first, then
        // LoginHelper clears the stored login.
        if ("logout" == result) {
            startActivity(Intent(context, MainActivity::class.java))
            LoginHelper.logout()
        } else if (result is ApiResponse<*>) {
            // Answer to loadMineItems; items is cleared before adding, so repeated tab selections
            // do not duplicate rows.
            if ("permission" == result.type) {
                items.clear()
                val data = result.data as List<ItemMineEntity>
                items.addAll(data)
                mineBaseAdapter.setList(items)
                val versionName = "" + AppUtils.getVersionName(activity)
                requireView().findViewById<TextView>(R.id.mine_version_tv).text =
                    activity.getString(2131755961, versionName)
            } else if (result.type == "internal-update-success" || result.type == "update-success") {
                AppFacade.showCenteredMessage(null, "当前已是最新版本")
            }
        }
    }

    /**
     * 显示退出对话框
     */
    fun showExitDialog() {
        // The negative button has no listener, so it only closes the dialog; the positive one runs
        // confirmExit.
        val dialog = AlertDialog.Builder(context)
            .setMessage(2131755366)
            .setNegativeButton(getString(2131755282), null)
            .setPositiveButton(getString(2131755283),
                DialogInterface.OnClickListener { dialogInterface: DialogInterface?, which: Int ->
                    confirmExit(
                        this,
                        dialogInterface!!,
                        which
                    )
                }
            )
            .create()
        // Tapping outside cancels the dialog without logging out.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * headIconChange receives HeadIconEvent only while EventBus use is enabled here.
     */
    override fun isEventBusEnabled(): Boolean {
        return true
    }
}
