/*
 * Shows meal applications in a paged list built on BasicListActivity, with EatPresenter doing the
 * loading. Each loadPage call builds a BedParam from the page, page size and search keyword, and
 * limits it to the logged-in user when that user is not a logistics admin. The edit and detail
 * screens are opened with editLauncher, whose RESULT_OK callback auto-refreshes the list; the
 * cancel screen is opened without it.
 */
package com.lk.produce.function.logistics.ui.eat

import android.app.Activity
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicListActivity
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.logistics.adapter.EatManageAdapter
import com.lk.produce.function.logistics.entity.BedParam
import com.lk.produce.function.logistics.entity.EatEntity
import com.lk.produce.function.logistics.entity.Logistics
import com.lk.produce.function.logistics.presenter.EatPresenter
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener

class EatManageActivity : BasicListActivity<EatPresenter, EatEntity, EatManageAdapter>() {

    /**
     * Created as a property so it is registered before the activity starts, as the result API
     * requires; only RESULT_OK triggers the refresh, and any other return leaves the list as it
     * is.
     */
    private val editLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).autoRefresh()
        }
    }

    override fun onRefreshData() {
        // Opens the edit screen with no entry and with editLauncher, so a RESULT_OK return reloads
        // the list.
        EatEditActivity.start(this, editLauncher, null)
    }

    override fun initViews() {
        super.initViews()
        findViewById<CommonTitleView>(R.id.common_title).setTitle(getString(R.string.eat_manage))
    }

    override fun createPresenter(): EatPresenter {
        return EatPresenter()
    }

    override fun loadPage(page: Int) {
        super.loadPage(page)
        showLoading()
        // This is built after super.loadPage, so it reads page and pageSize as the base
        // class left them for this request.
        val param = BedParam(page, pageSize, searchKeyword)
        // Non-admins only see their own applications
        if (!object : Logistics {}.isLogisticsAdmin) {
            param.userId = LoginHelper.userId
        }
        presenter.loadApplyList(param)
    }

    override fun createAdapter(): EatManageAdapter {

        return EatManageAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // getItemOrNull plus the safe cast make the handler return quietly on a stale
                    // position or an item that is not an EatEntity.
                    val data = adapter.getItemOrNull(position) as? EatEntity ?: return
                    // The detail screen gets only the application id and shares editLauncher, so a
                    // RESULT_OK return from it refreshes the list too.
                    EatDetailActivity.start(this@EatManageActivity, editLauncher, data.applyData.id)
                }
            })
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val data = adapter.getItemOrNull(position) as? EatEntity ?: return
                    val applyInfo = data.applyData
                    // mealList is emptied before the application goes to the cancel screen; the
                    // null launcher means editLauncher's refresh is not tied to that screen.
                    applyInfo.mealList = null
                    EatCancelActivity.start(this@EatManageActivity, null, applyInfo, 0)
                }
            })
        }

    }
}
