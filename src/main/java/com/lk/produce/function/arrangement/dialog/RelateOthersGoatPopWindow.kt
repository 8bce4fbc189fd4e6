/*
 * Shows a full-screen popup listing the projects whose items are related to the person in someOne,
 * and keeps that list in step when a relation is removed. The constructor builds the view and
 * wraps it in a PopupHelper, and only then registers with EventBus, so GoatCheckEvent handling
 * never sees popWindow uninitialized. Dismissing the popup undoes that registration and cancels
 * requests tagged with this object. For an un-relate event, cancelRelate posts the delete request
 * and, on success, removes the matching relation from models, dropping empty projects and
 * dismissing the popup once nothing is left.
 */
package com.lk.produce.function.arrangement.dialog

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.LinearItemDecoration
import com.lk.produce.R
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.adapter.WorkProjectAdapter
import com.lk.produce.function.arrangement.entity.SelectRelObjParam
import com.lk.produce.function.arrangement.entity.WorkProjectResp
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import event.GoatCheckEvent
import com.lzy.okgo.OkGo
import app.common2.JsonUtils
import app.common2.ListUtils
import app.common2.PopupHelper
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * models is the caller's own mutable list, edited in place by cancelRelate and then given to the
 * adapter again, so the caller sees the removals too.
 */
class RelateOthersGoatPopWindow(private val context: Activity, private val titleView: View,
                                private val someOne: SelectRelObjParam, val models: MutableList<WorkProjectResp>,
                                listener: PopupHelper.DismissListener) {

    private val popWindow: PopupHelper

    /**
     * This is assigned in initView during construction and later used by cancelRelate to refresh
     * the list.
     */
    private lateinit var workProjectAdapter: WorkProjectAdapter

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_work_item_related, null)
        initView(contentView)
        // On dismiss, the caller's listener runs and this popup is unregistered from EventBus and passed to OkGo, matching
        // the register call below and the tag(this) request tag.
        popWindow = PopupHelper(context, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true
        ) {
            listener.onDismiss()
            EventBus.getDefault().unregister(this)
            OkGo.getInstance().cancelTag(this)
        }
        EventBus.getDefault().register(this)
    }

    /**
     * This runs on the main thread for each GoatCheckEvent received while registered, that is,
     * between construction and dismissal, and the event itself is serialized as the request body.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cancelRelate(params: GoatCheckEvent) {
        // only an un-relate event sends the delete request
        if (!params.isRel) {
            OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "item/deleteRelObj")
                    .upJson(JsonUtils.toJson(params))
                    .tag(this)
                    .execute(object : BusCallback<BaseResp<Boolean>>() {
                        override fun onBusinessSuccess(response: com.lzy.okgo.model.Response<BaseResp<Boolean>?>, fromCache: Boolean) {
                            super.onBusinessSuccess(response, fromCache)
                            // The response can arrive after the popup has closed, and in that case
                            // models is left untouched.
                            if (!popWindow.isShowing) {
                                return
                            }
                            for (proItem in models) {
                                // If several relations in one project share the id, target ends on
                                // the last one, and only that one is removed.
                                var target = -1
                                proItem.objs.forEachIndexed { i, relItem ->
                                    if (relItem.obj.id == params.relId) {
                                        target = i
                                    }
                                }
                                // Projects without the relation are skipped, and at most one
                                // relation in one project is removed per event because of the
                                // break below.
                                if (target == -1) {
                                    continue
                                }
                                proItem.objs.removeAt(target)
                                if (ListUtils.isEmpty(proItem.objs)) {
                                    // Removing from models inside this for loop is followed
                                    // straight away by break, so the iteration never continues
                                    // over the changed list.
                                    models.remove(proItem)
                                }
                                if (ListUtils.isEmpty(models)) {
                                    // Removing the last relation closes the popup, which runs the
                                    // dismiss callback. Otherwise the adapter gets the trimmed
                                    // list: for example, a project with relations [a, b] keeps
                                    // [b], while one with only [a] disappears.
                                    popWindow.dismiss()
                                } else {
                                    workProjectAdapter.setList(models)
                                }
                                break
                            }
                        }
                    })
        }
    }

    private fun initView(contentView: View) {
        contentView.findViewById<View>(R.id.rl_content).startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_pop_bottom_in))

        val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
        // The title reads: to-do text, then the related person's name in text_33, the related
        // label in text_aaa and the project count in text_33, counted when the popup is built.
        val title = SpannableStringBuilder(context.getString(R.string.text_work_todo))
        val relObjName = SpannableStringBuilder(someOne.relUsername)
        relObjName.setSpan(ForegroundColorSpan(context.getColor(R.color.text_33)), 0, relObjName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val relOwnTitle = SpannableStringBuilder(context.getString(R.string.text_goat_related))
        relOwnTitle.setSpan(ForegroundColorSpan(context.getColor(R.color.text_aaa)), 0, relOwnTitle.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val count = SpannableStringBuilder("(${models.size})")
        count.setSpan(ForegroundColorSpan(context.getColor(R.color.text_33)), 0, count.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        title.append(relObjName).append(relOwnTitle).append(count)
        tvTitle.text = title

        val rv = contentView.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context)
        val spacing = context.resources.getDimensionPixelSize(R.dimen.dp_12)
        rv.addItemDecoration(LinearItemDecoration(0, spacing, 0, 0, true))
        workProjectAdapter = WorkProjectAdapter(LoginHelper.isWorkMySelf(), 1)
        workProjectAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A position outside models is ignored. Otherwise the list acts as an accordion:
                // every other expanded project is collapsed and redrawn, then the tapped one
                // toggles, so at most one stays open.
                models.getOrNull(position) ?: return
                for ((index, workProjectResp) in models.withIndex()) {
                    if (index != position && workProjectResp.item.isExpanded) {
                        workProjectResp.item.isExpanded = false
                        adapter.notifyItemChanged(index)
                    }
                }
                models[position].item.isExpanded = !models[position].item.isExpanded
                adapter.notifyItemChanged(position)
            }
        })
        rv.adapter = workProjectAdapter
        workProjectAdapter.setList(models)
        // Marking loading complete and then ended tells the load-more module there are no further
        // pages, since the whole list is supplied at once.
        workProjectAdapter.loadMoreModule.loadMoreComplete()
        workProjectAdapter.loadMoreModule.loadMoreEnd()
    }

    fun show() {
        // Anchors the popup below titleView with zero x and y offset.
        popWindow.showAsDropDown(titleView, 0, 0)
    }
}
