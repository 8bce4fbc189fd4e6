/*
 * Screen for editing a saved keyword filter, opened through start with an ActivityResultLauncher.
 * initViews reads the ScheduleFilterResp and uses searchType to pick the fuzzy or precise filter
 * fragment, which receives the activity's intent. The edit button asks that fragment to build a
 * filter and the presenter to update it. An ApiResponse typed "filter-update-success" returns the
 * updated filter as "editData" with RESULT_OK and closes the screen. Views are looked up through a
 * per-activity id cache.
 */
package com.lk.produce.function.keyword

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import app.common2.FragmentUtils
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.keyword.presenter.KeyWordPresenter
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import com.lk.produce.function.scheduling.fragment.FuzzyFilterFragment
import com.lk.produce.function.scheduling.fragment.PreciseFilterFragment
import filter.IFilterFragment
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil
import java.util.LinkedHashMap

/**
 * 修改关键词详情页面，支持模糊筛选和精确筛选
 */
class KeyWordDetailActivity : BaseMvpActivity<KeyWordPresenter>() {

    /**
     * Maps a view id to its view and is filled lazily by findCachedView.
     */
    private val viewCache = LinkedHashMap<Int, View>()// 缓存
    /**
     * Assigned only when searchType is 1 or 2. For any other value the activity finishes before
     * assignment.
     */
    private lateinit var iFragment: IFilterFragment

    companion object {
        fun start(
            context: Context,
            data: ScheduleFilterResp,
            isEdit: Boolean,
            launcher: ActivityResultLauncher<Intent>
        ) {
            val intent = Intent(context, KeyWordDetailActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("isEdit", isEdit)
            launcher.launch(intent)
        }
    }

    override fun getLayoutId(): Int {
        return 2131427449
    }


    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        // The !! throws if the activity is started without "data", so start is the expected entry
        // point.
        val data = intent.getParcelableExtra<ScheduleFilterResp>("data")!!
        val isEdit = intent.getBooleanExtra("isEdit", false)
        // Added to the activity's own intent before that intent is passed to newInstance, so the
        // fragment receives data, isEdit and fromType together.
        intent.putExtra("fromType", "searchKeyword")
        findCachedView<LinearLayout>(R.id.ll_status).visibility =
            if (isEdit) View.VISIBLE else View.GONE

        val fragment: Fragment = if (data.searchType == 1) {
            findCachedView<CommonTitleView>(R.id.common_title).setTitle(getString(R.string.fuzzy_filter))
            FuzzyFilterFragment.newInstance(intent)
        } else if (data.searchType == 2) {
            findCachedView<CommonTitleView>(R.id.common_title).setTitle(getString(R.string.precise_screening))
            PreciseFilterFragment.newInstance(intent)
        } else {
            // An unknown searchType finishes the activity and returns, so no fragment, click
            // listener or iFragment is set up.
            finish()
            return
        }
        // This cast throws ClassCastException if either fragment class does not implement
        // IFilterFragment.
        iFragment = fragment as IFilterFragment
        FragmentUtils.replaceFragmentInActivity(this, R.id.mLlContent, fragment, false)
        findCachedView<Button>(R.id.cancel_status).setSafeClickListener { onCancelClick(it) }
        findCachedView<Button>(R.id.edit_status).setSafeClickListener { onEditClick(it) }

        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    private fun onCancelClick(view: View) {
        onBackPressed()
    }

    private fun onEditClick(view: View) {
        // A null result from the fragment sends nothing to the presenter, and the screen stays
        // open.
        val saveFilter = iFragment.buildFilterResp() ?: return
        presenter.updateFilter(saveFilter)
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        if (response is ApiResponse<*>) {
            // Only this response type is handled here; any other response goes no further than
            // super.
            if (response.type == "filter-update-success") {
                // Assumes the presenter put a ScheduleFilterResp in data; any other type makes
                // this cast throw.
                val data = response.data as ScheduleFilterResp
                val intent = Intent()
                intent.putExtra("editData", data)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun createPresenter(): KeyWordPresenter {
        return KeyWordPresenter()
    }

    // 先从缓存中查找视图，未命中时再 findViewById 并缓存
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        // Ids that findViewById does not resolve are not cached, so their lookup is repeated on
        // every call.
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }
}
