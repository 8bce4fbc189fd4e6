/*
 * Shows the message thread for one sales order in a swipe-refresh list and lets the user post
 * top-level messages or replies to an existing message. The order number and id come from the
 * fragment arguments in initView. Lazy load and pull-to-refresh ask LeaveMsgPresenter for the
 * list, and posts go through the same presenter. Results come back through onSuccess, which
 * branches on the response type string: a list result replaces the adapter data, while a post
 * result either patches a reply into its parent row locally or reloads the list.
 */
package com.lk.produce.function.contract.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpFragment
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.contract.adapter.LeaveMsgAdapter
import com.lk.produce.function.contract.entity.LeaveMsgDTO
import com.lk.produce.function.contract.entity.SendMsgParam
import com.lk.produce.function.contract.presenter.LeaveMsgPresenter
import com.lk.produce.widget.CommentDialog
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import java.text.SimpleDateFormat
import java.util.Date
import mvp.ApiResponse
import mvp.MvpView
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.setSafeClickListener

class LeaveMsgFragment:BaseMvpFragment<LeaveMsgPresenter>() {

    override fun createPresenter(): LeaveMsgPresenter {
        return LeaveMsgPresenter()
    }

    private var orderNo: String? = null
    /**
     * Null only when the fragment has no arguments; Bundle.getInt yields 0 when the key is
     * missing, so a fragment without an order id queries with 0.
     */
    private var orderId: Int? = null

    /**
     * Created in initView; onSuccess walks its data to find the parent of a new reply, so it must
     * be set before any result arrives.
     */
    lateinit var adapter:LeaveMsgAdapter

    /**
     * loadMore goes straight to the presenter; the top-level post path in onSuccess passes true,
     * while refresh and lazy load use the default false.
     */
    fun loadData(loadMore:Boolean = false) {
        presenter.queryLeaveMessage(orderId, loadMore)
    }

    override fun createView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_contract_leave_msg_lay, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(view: View) {
        loadingDialog = LoadingDialog(activity)
        orderNo = arguments?.getString("orderNo")
        orderId = arguments?.getInt("orderId")
        adapter = LeaveMsgAdapter()
        // Only taps on a row's reply control react; the row's entity is looked up by position, and
        // a position without a LeaveMsgDTO is ignored.
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val entity = adapter.getItem(position) as? LeaveMsgDTO ?: return
                when (view.id) {
                    R.id.replyTV -> CommentDialog.start(activity, "请输入") {
                        // The dialog callback hands the typed text to sendChildReply, which posts
                        // it as a reply tied to this row.
                        sendChildReply(entity, this@LeaveMsgFragment, it)
                    }
                }
            }
        })
        val dp8 = resources.getDimensionPixelSize(R.dimen.dp_8)
        // Each item gets an 8dp top gap, and pulling to refresh reloads with loadMore false.
        requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(adapter, LinearItemDecoration(0, dp8, 0, 0, true)) {
            loadData()
        }
        // Tapping the bottom comment bar opens the dialog for a top-level message.
        requireView().findViewById<LinearLayout>(R.id.comment_ll).setSafeClickListener {
            onCommentClick(it)
        }
    }

    /**
     * The first list load happens here, not in initView.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        loadData()
    }

    private fun onCommentClick(view: View){
        CommentDialog.start(activity, "请输入") {
            sendCommentReply(it)
        }
    }

    private fun sendCommentReply(message: Any?) {
        // No parent id and 0 where sendChildReply passes 1; message.toString() turns a null
        // message into the text "null".
        val param = SendMsgParam(orderId, null, message.toString(), 0, 0)
        presenter.addErpCharRooms(param)
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        // Non-ApiResponse results are ignored; the type string set by the presenter picks the
        // branch.
        val resultBody = result as? ApiResponse<*> ?: return
        if (resultBody.type == "leave-message-success"){
            val dataList = resultBody.data as MutableList<LeaveMsgDTO>
            val refreshView = requireView().findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay)
            // The returned list replaces the current adapter data wholesale.
            refreshView.setNewDataSimple(dataList as MutableList<Nothing>)
            // On the first page a success toast is shown and the list scrolls to its bottom end.
            if (resultBody.pageNum == 1){
                AppFacade.showCenteredMessage(null, "添加成功")
                refreshView.scrollToBottom()
            }
        }else if (resultBody.type == "add-message-success"){
            // A post result carries back the SendMsgParam that was sent.
            val sendParam = resultBody.data as? SendMsgParam ?: return
            // A nonzero isReplied marks a reply. Instead of refetching, the reply is appended to
            // the children of the row whose id equals relatedId, stamped with the current user's
            // nickname and local time, and only that row is redrawn.
            if (sendParam.isReplied != 0){
                AppFacade.showCenteredMessage(null, "添加成功")
                val dataList = adapter.data
                dataList.forEachIndexed { index, entity ->
                    if (entity.id == sendParam.relatedId) {
                        // A row with no children list gets a fresh one, which is then stored back
                        // on the entity.
                        val children = entity.children ?: ArrayList<LeaveMsgDTO>()
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val replyEntity = LeaveMsgDTO()
                        replyEntity.creator = LoginHelper.nickName
                        replyEntity.createdAt = dateFormat.format(Date())
                        replyEntity.message = sendParam.message
                        replyEntity.children = ArrayList()
                        children.add(replyEntity)
                        entity.children = children
                        adapter.notifyItemChanged(index)
                        return@forEachIndexed
                    }
                }
            } else {
                // Top-level posts reload the list with loadMore set to true.
                loadData(true)
            }
        }
    }

    private fun sendChildReply(entity: LeaveMsgDTO, fragment: LeaveMsgFragment, message: Any?) {
        // Uses the parent row's own salesOrderId and id rather than the fragment's orderId, with 1
        // where top-level posts pass 0.
        val param = SendMsgParam(entity.salesOrderId, entity.id, message.toString(), 1, 0)
        fragment.presenter.addErpCharRooms(param)
    }
}
