/*
 * Lets the user choose which contract table columns are shown, at most four and at least one, and
 * drag them into a new order. The column list is a JSON array of UserTableTitleItem kept in Prefs
 * under "contract_order_sort". loadSortItems reads it, falling back to a built-in default, and
 * hands it to the list. The confirm button writes the reordered list back, and the reset button
 * writes the default list. Either button then returns RESULT_OK to the launcher that start was
 * given, so the caller knows to re-read the stored order.
 */
package com.lk.produce.function.contract

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.function.contract.adapter.SortFilterAdapter
import com.lk.produce.function.contract.entity.UserTableTitleItem
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.AppFacade
import app.common2.EmptyItemCallback
import app.common2.JsonUtils
import app.common2.StockLog
import app.common2.vibrate
import app.common2.setSafeClickListener
import com.lk.produce.AppConstants
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import app.prefs.Prefs
import com.jaeger.library.StatusBarUtil

class SortSelectActivity : BaseMvpActivity<BasePresenter>() {

    /**
     * Log tag used by the drag callbacks below.
     */
    private val tag = "SortSelectActivity"
    /**
     * Assigned in initViews; loadSortItems and the click handlers reach it through the list
     * widget, so initViews must run before any of them.
     */
    private lateinit var adapter: SortFilterAdapter

    /**
     * Holds the columns last read from Prefs; the visible-count limits in the item click handler
     * are counted over this list, so it must be refilled whenever the data is reloaded.
     */
    private val tableItems = mutableListOf<UserTableTitleItem>()

    override fun getLayoutId(): Int {
        return R.layout.activity_sort_select
    }

    /**
     * Builds the adapter with its click and drag behaviour, attaches it to the refreshable list,
     * and wires the confirm and reset buttons; no data is loaded here, that happens in initData.
     */
    override fun initViews() {
        adapter = SortFilterAdapter()
        adapter.setOnItemChildClickListener(object :
            OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                // A position that no longer maps to an item, for example after a reload, is
                // ignored instead of throwing.
                val itemData = adapter.getItemOrNull(position) as? UserTableTitleItem ?: return
                // Counts the visible columns before the toggle, so both limits below are checked
                // against the state the user is trying to change.
                var itemEnableCount = 0
                for (item in tableItems) {
                    if (item.visible) {
                        itemEnableCount++
                    }
                }
                // Only a visible item can be turned off, so with exactly one visible the tap is
                // refused. Example: shipmentAmountName alone visible and tapped, count 1, so it
                // stays on.
                if (itemEnableCount == 1 && itemData.visible) {
                    AppFacade.showCenteredMessage(null, "至少选中一项")
                    return
                }
                // Turning a hidden item on is refused once four are visible. Example: the default
                // has four visible; tapping amountName gives count 4 and it stays hidden, while
                // tapping a visible one passes both checks and drops the count to 3.
                if (!itemData.visible && itemEnableCount >= 4) {
                    AppFacade.showCenteredMessage(null, "最多展示4个数据")
                    return
                }
                // The flag is flipped on the shared item object, so the new state is what the
                // confirm button later reads from adapter.data; only this row is redrawn.
                itemData.visible = !itemData.visible
                adapter.notifyItemChanged(position)
            }
        })
        // Long press starts a drag; the drag module moves items inside adapter.data, which is why
        // the confirm button saves adapter.data and not tableItems.
        adapter.draggableModule.run {
            this.isDragOnLongPressEnabled = true
            this.isDragEnabled = true
        }
        adapter.draggableModule.setOnItemDragListener(object : EmptyItemCallback() {
            // position the current drag started from
            private var dragFromPosition = 0

            // Compares the end position with the recorded start, but only logs; nothing is saved
            // here, and the new order is kept only if the user confirms.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                super.onItemDragEnd(viewHolder, pos)
                Log.i(tag, "onItemDragEnd 移动之前位置:" + dragFromPosition + " 移动之后位置 " + pos)
                if (dragFromPosition == pos) {
                    StockLog.logInfo(AppConstants.LOG_TAG, "移动前后位置相同不在渲染")
                }
            }

            // Records where the drag began for the comparison in onItemDragEnd and vibrates so the
            // user feels the long press take effect.
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                super.onItemDragStart(viewHolder, pos)
                Log.i(tag, "onItemDragStart: $pos")
                dragFromPosition = pos
                adapter.context.vibrate()
            }
        })
        // Spacing for the list decoration, read from a dimension resource and passed to
        // LinearItemDecoration as its second argument.
        val itemDecorationDra =
            resources.getDimensionPixelSize(R.dimen.y312)
        val mItemDecoration = LinearItemDecoration(
            0, itemDecorationDra, 0, 0, true
        )
        // The trailing lambda reloads from Prefs, so a pull-to-refresh discards unconfirmed
        // toggles and drags and shows the last saved state.
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(
            adapter, mItemDecoration
        ) {
            loadSortItems()
        }
        // The list is complete in one load, so load-more paging is switched off.
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).refreshView.setEnableLoadMore(
            false
        )
        // Confirm: checks that at least one column is visible, then saves the whole list in its
        // on-screen order.
        findViewById<TextView>(R.id.sure_tv).setSafeClickListener {
            val selectList = mutableListOf<UserTableTitleItem>()
            for (item in adapter.data) {
                if (item.visible) {
                    selectList.add(item)
                }
            }
            // Defensive repeat of the at-least-one rule; the click handler already prevents zero,
            // but stored data could arrive with none visible.
            if (selectList.isEmpty()) {
                AppFacade.showCenteredMessage(null, "至少选中一项")
                return@setSafeClickListener
            }
            // Hidden items are saved too, so their positions and flags survive for the next time
            // the screen opens.
            val sortStr = JsonUtils.toJson(adapter.data)
            Prefs.commitString("contract_order_sort", sortStr)
            // RESULT_OK tells the caller that the stored order changed.
            setResult(RESULT_OK)
            this@SortSelectActivity.finish()
        }
        // Reset: writes the default column list and closes at once instead of redisplaying it, so
        // the caller re-reads the defaults.
        findViewById<TextView>(R.id.reset_tv).setSafeClickListener {
            // 重置为默认
            val json =
                "[\n    {\n        \"prop\": \"shipmentAmountName\",\n        \"label\": \"出机金额\",\n        \"minWidth\": \"135\",\n        \"align\": \"right\",\n        \"mapping\": \"shipmentAmount\",\n        \"visible\": true,\n        \"isMoney\": true\n    },\n    {\n        \"prop\": \"shipmentQty\",\n        \"label\": \"出机数量\",\n        \"minWidth\": \"70\",\n        \"align\": \"center\",\n        \"visible\": true,\n        \"mapping\": \"shipmentQty\",\n        \"slot\": \"shipmentQty\",\n        \"isMoney\": false\n    },\n    {\n        \"prop\": \"sealAmountName\",\n        \"label\": \"验收金额\",\n        \"minWidth\": \"155\",\n        \"align\": \"right\",\n        \"mapping\": \"sealAmount\",\n        \"visible\": true,\n        \"isMoney\": true\n    },\n    {\n        \"prop\": \"sealQty\",\n        \"label\": \"验收数量\",\n        \"minWidth\": \"100\",\n        \"align\": \"center\",\n        \"visible\": true,\n        \"mapping\": \"sealQty\",\n        \"slot\": \"sealQty\",\n        \"isMoney\": false\n    },\n    {\n        \"prop\": \"amountName\",\n        \"label\": \"签约金额\",\n        \"minWidth\": \"135\",\n        \"align\": \"right\",\n        \"mapping\": \"amount\",\n        \"visible\": false,\n        \"isMoney\": true\n    },\n    {\n        \"prop\": \"amountOName\",\n        \"label\": \"签约金额(税后)\",\n        \"minWidth\": \"135\",\n        \"align\": \"right\",\n        \"mapping\": \"amount_o\",\n        \"visible\": false,\n        \"isMoney\": true\n    },\n    {\n        \"prop\": \"shipmentAmountOName\",\n        \"label\": \"出机金额(税后)\",\n        \"minWidth\": \"135\",\n        \"align\": \"right\",\n        \"mapping\": \"shipmentAmount_o\",\n        \"visible\": false,\n        \"isMoney\": true\n    },\n    {\n        \"prop\": \"sealAmountOName\",\n        \"label\": \"验收金额(税后)\",\n        \"minWidth\": \"175\",\n        \"align\": \"right\",\n        \"mapping\": \"sealAmount_o\",\n        \"visible\": false,\n        \"isMoney\": true\n    },\n    {\n        \"prop\": \"mainQty\",\n        \"label\": \"主机数\",\n        \"minWidth\": \"70\",\n        \"align\": \"center\",\n        \"visible\": false,\n        \"mapping\": \"mainQty\",\n        \"slot\": \"mainQty\",\n        \"isMoney\": false\n    },\n    {\n        \"prop\": \"estimatedQty\",\n        \"label\": \"未出机数\",\n        \"minWidth\": \"70\",\n        \"align\": \"center\",\n        \"visible\": false,\n        \"mapping\": \"estimatedQty\",\n        \"slot\": \"estimatedQty\",\n        \"isMoney\": false\n    },\n    {\n        \"prop\": \"returnQty\",\n        \"label\": \"退货数\",\n        \"minWidth\": \"70\",\n        \"align\": \"center\",\n        \"visible\": false,\n        \"mapping\": \"returnQty\",\n        \"slot\": \"returnQty\",\n        \"isMoney\": false\n    },\n    {\n        \"prop\": \"recoveryAmountRmb\",\n        \"label\": \"已回收金额\",\n        \"minWidth\": \"70\",\n        \"align\": \"center\",\n        \"visible\": false,\n        \"mapping\": \"recoveryAmountRmb\",\n        \"slot\": \"recoveryAmountRmb\",\n        \"isMoney\": true\n    },\n    {\n        \"prop\": \"outstandingAmountRmb\",\n        \"label\": \"欠款金额\",\n        \"minWidth\": \"70\",\n        \"align\": \"center\",\n        \"visible\": false,\n        \"mapping\": \"outstandingAmountRmb\",\n        \"slot\": \"outstandingAmountRmb\",\n        \"isMoney\": true\n    }\n]"
            // This literal carries the same thirteen columns, in the same order and with the same
            // first four visible, as the fallback in loadSortItems; edit both together or they
            // will diverge.
            Prefs.commitString("contract_order_sort", json)
            setResult(RESULT_OK)
            this@SortSelectActivity.finish()
        }
        // Makes the status bar transparent over the layout and switches its icons to the
        // light-mode style.
        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * Reads the saved JSON, parses it into items and replaces the list contents; used at start-up
     * and on pull-to-refresh.
     */
    fun loadSortItems() {
        // The long literal is passed as the default value for when nothing has been stored yet; it
        // lists thirteen columns with the first four visible, which already meets the four-column
        // limit.
        val data = Prefs.getString(
            "contract_order_sort", "[\n" +
                    "    {\n" +
                    "        \"prop\": \"shipmentAmountName\",\n" +
                    "        \"label\": \"出机金额\",\n" +
                    "        \"minWidth\": \"135\",\n" +
                    "        \"align\": \"right\",\n" +
                    "        \"mapping\": \"shipmentAmount\",\n" +
                    "        \"visible\": true,\n" +
                    "        \"isMoney\": true\n" +
                    "    },\n" + "    {\n" +
                    "        \"prop\": \"shipmentQty\",\n" +
                    "        \"label\": \"出机数量\",\n" +
                    "        \"minWidth\": \"70\",\n" +
                    "        \"align\": \"center\",\n" +
                    "        \"visible\": true,\n" +
                    "        \"mapping\": \"shipmentQty\",\n" +
                    "        \"slot\": \"shipmentQty\",\n" +
                    "        \"isMoney\": false\n" + "    },\n" +
                    "    {\n" +
                    "        \"prop\": \"sealAmountName\",\n" +
                    "        \"label\": \"验收金额\",\n" +
                    "        \"minWidth\": \"155\",\n" +
                    "        \"align\": \"right\",\n" +
                    "        \"mapping\": \"sealAmount\",\n" +
                    "        \"visible\": true,\n" +
                    "        \"isMoney\": true\n" + "    },\n" +
                    "    {\n" + "        \"prop\": \"sealQty\",\n" +
                    "        \"label\": \"验收数量\",\n" +
                    "        \"minWidth\": \"100\",\n" +
                    "        \"align\": \"center\",\n" +
                    "        \"visible\": true,\n" +
                    "        \"mapping\": \"sealQty\",\n" +
                    "        \"slot\": \"sealQty\",\n" +
                    "        \"isMoney\": false\n" +
                    "    },\n" + "    {\n" +
                    "        \"prop\": \"amountName\",\n" +
                    "        \"label\": \"签约金额\",\n" +
                    "        \"minWidth\": \"135\",\n" +
                    "        \"align\": \"right\",\n" +
                    "        \"mapping\": \"amount\",\n" +
                    "        \"visible\": false,\n" +
                    "        \"isMoney\": true\n" +
                    "    },\n" + "    {\n" +
                    "        \"prop\": \"amountOName\",\n" +
                    "        \"label\": \"签约金额(税后)\",\n" +
                    "        \"minWidth\": \"135\",\n" +
                    "        \"align\": \"right\",\n" +
                    "        \"mapping\": \"amount_o\",\n" +
                    "        \"visible\": false,\n" +
                    "        \"isMoney\": true\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"prop\": \"shipmentAmountOName\",\n" +
                    "        \"label\": \"出机金额(税后)\",\n" +
                    "        \"minWidth\": \"135\",\n" +
                    "        \"align\": \"right\",\n" +
                    "        \"mapping\": \"shipmentAmount_o\",\n" +
                    "        \"visible\": false,\n" +
                    "        \"isMoney\": true\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"prop\": \"sealAmountOName\",\n" +
                    "        \"label\": \"验收金额(税后)\",\n" +
                    "        \"minWidth\": \"175\",\n" +
                    "        \"align\": \"right\",\n" +
                    "        \"mapping\": \"sealAmount_o\",\n" +
                    "        \"visible\": false,\n" +
                    "        \"isMoney\": true\n" +
                    "    },\n" +
                    "    {\n" + "        \"prop\": \"mainQty\",\n" +
                    "        \"label\": \"主机数\",\n" +
                    "        \"minWidth\": \"70\",\n" +
                    "        \"align\": \"center\",\n" +
                    "        \"visible\": false,\n" +
                    "        \"mapping\": \"mainQty\",\n" +
                    "        \"slot\": \"mainQty\",\n" +
                    "        \"isMoney\": false\n" + "    },\n" +
                    "    {\n" +
                    "        \"prop\": \"estimatedQty\",\n" +
                    "        \"label\": \"未出机数\",\n" +
                    "        \"minWidth\": \"70\",\n" +
                    "        \"align\": \"center\",\n" +
                    "        \"visible\": false,\n" +
                    "        \"mapping\": \"estimatedQty\",\n" +
                    "        \"slot\": \"estimatedQty\",\n" +
                    "        \"isMoney\": false\n" +
                    "    },\n" +
                    "    {\n" + "        \"prop\": \"returnQty\",\n" +
                    "        \"label\": \"退货数\",\n" +
                    "        \"minWidth\": \"70\",\n" +
                    "        \"align\": \"center\",\n" +
                    "        \"visible\": false,\n" +
                    "        \"mapping\": \"returnQty\",\n" +
                    "        \"slot\": \"returnQty\",\n" +
                    "        \"isMoney\": false\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"prop\": \"recoveryAmountRmb\",\n" +
                    "        \"label\": \"已回收金额\",\n" +
                    "        \"minWidth\": \"70\",\n" +
                    "        \"align\": \"center\",\n" +
                    "        \"visible\": false,\n" +
                    "        \"mapping\": \"recoveryAmountRmb\",\n" +
                    "        \"slot\": \"recoveryAmountRmb\",\n" +
                    "        \"isMoney\": true\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"prop\": \"outstandingAmountRmb\",\n" +
                    "        \"label\": \"欠款金额\",\n" +
                    "        \"minWidth\": \"70\",\n" +
                    "        \"align\": \"center\",\n" +
                    "        \"visible\": false,\n" +
                    "        \"mapping\": \"outstandingAmountRmb\",\n" +
                    "        \"slot\": \"outstandingAmountRmb\",\n" +
                    "        \"isMoney\": true\n" + "    }\n" + "]"
        )
        val localData =
            JsonUtils.fromJsonList(data, UserTableTitleItem::class.java)
        // Clearing before adding keeps repeated loads from duplicating rows and keeps the visible
        // count in the click handler matching what is shown.
        tableItems.clear()
        tableItems.addAll(localData)
        // setNewDataSimple takes a list of a different generic type, so the list is cast to
        // MutableList<Nothing>; the cast is unchecked and only satisfies the compiler.
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setNewDataSimple(
            tableItems as MutableList<Nothing>
        )
    }

    /**
     * Loads the columns after the base class set-up, by which time initViews has attached the
     * adapter.
     */
    override fun initData() {
        super.initData()
        loadSortItems()
    }

    companion object {
        /**
         * Opens the screen through the given launcher so the caller's result callback receives
         * RESULT_OK after confirm or reset; no extras are passed, because everything comes from
         * Prefs.
         */
        fun start(context: Context, launcher: ActivityResultLauncher<Intent>) {
            val intent = Intent(context, SortSelectActivity::class.java)
            launcher.launch(intent)
        }
    }
}
