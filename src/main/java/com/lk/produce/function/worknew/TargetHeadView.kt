/*
 * Builds a vertical header for a goal's details. The constructors inflate one child layout, wire
 * up its text views and four lists, and add it to this layout. bindInfo then fills the texts and
 * lists from a GoatBriefListDTO. setRelateUser supplies the user groups that decide whether
 * tapping a participant opens that person's work plan. bindInfo depends on initView having already
 * run, which every constructor guarantees.
 */
package com.lk.produce.function.worknew

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.core.adapter.CommonLabelAdapter
import com.lk.produce.function.arrangement.WorkPlanActivity
import com.lk.produce.function.arrangement.entity.RelateUserItem
import com.lk.produce.function.worknew.adapter.GoatDetailAdapter
import com.lk.produce.function.worknew.entity.GoatBriefListDTO
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * @Description: 目标详情头部
 *
 */
class TargetHeadView : LinearLayout {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView(context)
    }

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        initView(context)
    }

    /**
     * Kotlin runs this initializer before any secondary constructor body, so the list already
     * exists when initView installs the click handler that reads it.
     */
    private val relateUsers = mutableListOf<RelateUserItem>()
    /**
     * Copies the items instead of keeping the caller's list. The click handler reads this copy at
     * tap time, so a later call changes only later taps.
     */
    fun setRelateUser(relateUsers: List<RelateUserItem>) {
        this.relateUsers.clear()
        this.relateUsers.addAll(relateUsers)
    }

    private lateinit var headView: View
    private lateinit var projectTextView: TextView
    private lateinit var creatorTextView: TextView
    private lateinit var createTimeTextView: TextView
    private lateinit var goatOverviewTextView: TextView
    private lateinit var goatRecyclerView: RecyclerView
    private lateinit var resultRecyclerView: RecyclerView
    private lateinit var conclusionRecyclerView: RecyclerView
    private lateinit var participantsLayout: View
    private lateinit var participantsRecyclerView: RecyclerView
    private lateinit var participantAdapter : CommonLabelAdapter<UserInfoDTO>
    /**
     * Each call replaces earlier content, and any null list in data becomes empty. For example, a
     * null userList hides the participants block and clears its adapter.
     */
    fun bindInfo(data: GoatBriefListDTO) {
        projectTextView.text = data.okrProject?.projectName
        creatorTextView.text = data.creator
        createTimeTextView.text = data.createTm
        goatOverviewTextView.text = data.objName

        val users = data.userList ?: arrayListOf()
        participantsLayout.visibility = if (users.isNullOrEmpty()) View.GONE else View.VISIBLE
        participantAdapter.setList(users)

        // 目标数据
        val goalList = data.okrObjSecondList ?: arrayListOf()
        // The safe cast skips a list whose adapter is not a GoatDetailAdapter instead of throwing.
        // Each entity list is reduced to its display strings, so three sub-goals become three
        // rows.
        val goalAdapter = goatRecyclerView.adapter as? GoatDetailAdapter
        goalAdapter?.setList(ArrayList<String>().also { items ->
            goalList.forEach {
                items.add(it.objName)
            }
        })
        // 关键结果数据
        val resultList = data.okrKeyResultList ?: arrayListOf()
        val resultAdapter = resultRecyclerView.adapter as? GoatDetailAdapter
        resultAdapter?.setList(ArrayList<String>().also { items ->
            resultList.forEach {
                items.add(it.keyResult)
            }
        })
        // 进展数据
        val conclusionList = data.okrObjConclusionList ?: arrayListOf()
        val conclusionAdapter = conclusionRecyclerView.adapter as? GoatDetailAdapter
        conclusionAdapter?.setList(ArrayList<String>().also { items ->
            conclusionList.forEach {
                items.add(it.conclusion)
            }
        })
    }

    fun initView(context: Context) {
        // attachToRoot is false, so the inflated view is added explicitly at the end of this
        // method, after all wiring is done.
        headView = LayoutInflater.from(context).inflate(2131427953, this, false)
        projectTextView = headView.findViewById(R.id.project_tv)
        creatorTextView = headView.findViewById(R.id.creator_tv)
        createTimeTextView = headView.findViewById(R.id.create_time_tv)
        goatOverviewTextView = headView.findViewById(R.id.goat_overview_tv)
        goatRecyclerView = headView.findViewById(R.id.goat_rv)
        resultRecyclerView = headView.findViewById(R.id.result_rv)
        conclusionRecyclerView = headView.findViewById(R.id.conclusion_rv)
        participantsLayout = headView.findViewById(R.id.participants_ll)
        participantsRecyclerView = headView.findViewById(R.id.participants_rv)

        // The three lists share one setup. A null itemAnimator turns off item animations when
        // bindInfo replaces their contents.
        arrayListOf<RecyclerView>(
            goatRecyclerView,
            resultRecyclerView,
            conclusionRecyclerView
        ).forEach {listRecyclerView ->
            listRecyclerView.layoutManager = LinearLayoutManager(context)
            listRecyclerView.itemAnimator = null
            listRecyclerView.adapter = GoatDetailAdapter()
        }
        // Stays hidden until bindInfo receives a non-empty user list.
        participantsLayout.visibility = View.GONE
        // Row direction with wrapping lays participant labels out left to right and starts a new
        // line when a row fills.
        val manager = FlexboxLayoutManager(context)
        manager.setFlexDirection(FlexDirection.ROW)
        manager.setFlexWrap(FlexWrap.WRAP)
        participantsRecyclerView.layoutManager = manager
        participantAdapter = CommonLabelAdapter()
        participantAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                itemPosition: Int
            ) {
                // Ignores positions that have no item or whose item is not a UserInfoDTO.
                val info = adapter.getItemOrNull(itemPosition) as? UserInfoDTO ?: return
                // True when the tapped userId appears in any group's userList. With groups
                // [[u1,u2],[u3]], tapping u3 opens the work plan and tapping u4 does nothing. If
                // relateUsers is empty, no tap opens anything.
                val isRelate = relateUsers.any { relateUser ->
                    relateUser.userList.any {
                        it.userId == info.userId
                    }
                }
                if (isRelate) {
                    WorkPlanActivity.start(
                        context,
                        isSelf = false,
                        userInfo = info
                    )
                }
            }
        })

        participantsRecyclerView.adapter = participantAdapter

        orientation = VERTICAL
        addView(headView)
    }
}
