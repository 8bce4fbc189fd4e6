/*
 * Shows a paged list of bed entries and lets the user open one for editing. Each page load shows a
 * loading indicator and asks BedManagePresenter for that page through a BedParam built from the
 * page number, page size and search keyword. Editing starts either from a list item click or from
 * a BedManageClickEvent received over EventBus, and both open BedEditActivity through the same
 * result launcher. When the editor returns RESULT_OK with an entity under "data", that entity gets
 * display labels for its beds and replaces the list item with the matching id.
 */
package com.lk.produce.function.logistics.ui.bed

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.BasicListActivity
import com.lk.produce.function.logistics.adapter.BedManageAdapter
import com.lk.produce.function.logistics.entity.BedManageEntity
import com.lk.produce.function.logistics.entity.BedParam
import com.lk.produce.function.logistics.event.BedManageClickEvent
import com.lk.produce.function.logistics.presenter.BedManagePresenter
import com.chad.library.adapter.base.listener.OnItemClickListener
import org.greenrobot.eventbus.Subscribe

class BedManageActivity : BasicListActivity<BedManagePresenter, BedManageEntity, BedManageAdapter>(){
   /**
    * Turned on because startActivity below is an EventBus subscriber for BedManageClickEvent.
    */
   override fun isEventBusEnabled(): Boolean
        = true

    /**
     * The query is sent with whatever paging and keyword state the base class holds once
     * super.loadPage has returned.
     */
    override fun loadPage(page: Int) {
        super.loadPage(page)
        this.showLoading()
        presenter.queryBedPage(
            BedParam(
                page,
                pageSize,
                searchKeyword
            )
        )
    }

    override fun initViews() {
        super.initViews()
        val commonTitle = findViewById<CommonTitleView>(R.id.common_title)
        val title = getString(R.string.bed_manage)
        commonTitle.setTitle(title)
        val addIv: ImageView = findViewById(R.id.add_iv)
        // The add button from the layout is hidden on this screen.
        addIv.setVisibility(View.GONE)
    }

    override fun onRefreshData() {

    }

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * activity result API requires; both ways of opening the editor share it.
     */
    private val resultLauncher= registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        this.onEditResult(it)
    }

    /**
     * Does nothing unless the result is RESULT_OK and carries a BedManageEntity whose id is
     * already in the list; otherwise the edit is dropped and the list stays as it was.
     */
    private fun onEditResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val entity = data.getParcelableExtra<BedManageEntity>("data")
                if (entity != null) {
                    // the last item with the same id is the one replaced
                    var index = -1
                    for ((i, item) in adapter.data.withIndex()){
                        if (item.id == entity.id){
                            index = i
                        }
                    }
                    if (index != -1){
                        // For each bed with a user, localLabels is rebuilt in this order: the user
                        // name (a fixed placeholder when it is null or empty), then user number,
                        // company name and department, each only when non-null. A user with only a
                        // name and a company gets two labels.
                        for (bed in entity.dormBedList){
                            bed.user?.let {
                                val labels = arrayListOf<String>()
                                bed.localLabels = labels
                                val userName = it.userName ?: ""
                                labels.add(if (userName.isEmpty()) "无名氏" else userName)
                                it.userNumber?.let {
                                    labels.add(it)
                                }
                                it.companyName?.let {
                                    labels.add(it)
                                }
                                it.departMent?.let {
                                    labels.add(it)
                                }
                            }
                        }
                        // Swaps the single row at index for the returned entity instead of
                        // reloading the page.
                        adapter.setData(index, entity)
                    }
                }
            }

        }
    }

    override fun createAdapter(): BedManageAdapter {
        val mAdapter = BedManageAdapter()
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // getItemOrNull and the safe cast make a click on a stale position or a non-entity
                // item do nothing.
                val data = adapter.getItemOrNull(position)
                val entity = (data as? BedManageEntity) ?: return
                BedEditActivity.start(this@BedManageActivity, resultLauncher, entity)
            }

        })
        return mAdapter
    }

    override fun createPresenter(): BedManagePresenter {
        return BedManagePresenter()
    }

    @Subscribe
    fun startActivity(event: BedManageClickEvent){
        BedEditActivity.start(this, resultLauncher, event.entity)
    }

}
