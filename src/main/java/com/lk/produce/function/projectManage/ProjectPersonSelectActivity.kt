/*
 * Lists people page by page, either all users when no project code is given or one project's
 * participants, and works in one of two modes chosen by the "change" extra. In selection mode a
 * tap toggles a person's localIsSelect flag, and the confirm button returns the selected people
 * under "data". In change mode a toolbar lets the user add members by opening this same activity
 * in selection mode through launcher, enter a checkable state to delete checked members, or flip a
 * member's status with an option picker. Requests go through SelectPersonPresenter and their
 * results arrive in onSuccess, dispatched by the response tag.
 */
package com.lk.produce.function.projectManage

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.commonsdk.LinearItemDecoration
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.function.projectManage.adapter.ProjectSelectPersonAdapter
import com.lk.produce.function.projectManage.entity.AddProjectUserParam
import com.lk.produce.function.projectManage.entity.BaseProjectPerson
import com.lk.produce.function.projectManage.entity.ChangeProjectPersonParam
import com.lk.produce.function.projectManage.entity.ProjectParticipantsEntity
import com.lk.produce.function.projectManage.entity.SelectPersonEntity
import com.lk.produce.function.projectManage.entity.SelectPersonParam
import com.lk.produce.function.projectManage.presenter.SelectPersonPresenter
import com.lk.produce.widget.KeyWordSearchView
import com.lk.produce.widget.SwipeRefreshRecyclerView
import app.common2.AppFacade
import app.common2.LoadingDialog
import app.common2.isEmpty
import app.common2.setSafeClickListener
import mvp.ApiResponse
import app.picker.OptionPickerDialog
import com.jaeger.library.StatusBarUtil

/**
 * 项目人员选择，change 模式下可管理项目成员
 */
class ProjectPersonSelectActivity : BaseMvpActivity<SelectPersonPresenter>(), View.OnClickListener {

    /**
     * Sent with every page request; stays null until a keyword is submitted.
     */
    private var searchKeyword: String? = null
    /**
     * Last page whose list response was applied; load-more compares pageSize * pageNum with
     * totalCount.
     */
    private var pageNum = 1
    /**
     * Page most recently asked for; it is copied into pageNum only when "person-list-success"
     * arrives, so a failed request leaves pageNum unchanged.
     */
    private var requestingPage = 1
    private val pageSize = 20
    /**
     * Total from the last list response. Example: pageSize 20, pageNum 3 and totalCount 55 give 60
     * >= 55, so load-more ends.
     */
    private var totalCount = 0
    private lateinit var adapter: ProjectSelectPersonAdapter
    /**
     * Rows accumulated across pages and handed to the list view on each list success; cleared when
     * page 1 arrives.
     */
    private val persons: MutableList<BaseProjectPerson> = mutableListOf()
    /**
     * When null, queryPersons is used; otherwise loadProjectParticipants for this code, and users
     * picked through launcher are added to this project.
     */
    private var projectCode: String? = null
    /**
     * Read from the "change" extra; it also decides adapter.multiSelect.
     */
    private var changeMode:Boolean=false

    companion object {
        /**
         * @param projectCode 为null时查询全部人员，否则查询该项目的人员
         * @param change 是否为项目成员管理模式
         */
        fun start(
            sender: Context,
            projectCode: String?,
            change: Boolean,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            // With a launcher the result goes back to the caller's callback; without one,
            // startActivity is used and no result is delivered.
            val intent = Intent(sender, ProjectPersonSelectActivity::class.java)
            intent.putExtra("projectCode", projectCode)
            intent.putExtra("change", change)
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                sender.startActivity(intent)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        loadingDialog= LoadingDialog(this)
        projectCode = intent.getStringExtra("projectCode")
        changeMode=intent.getBooleanExtra("change",false)
        // Change mode shows the add/remove toolbar and wires its four buttons; selection mode
        // shows only the confirm button. edit_ll starts hidden in both modes and is shown by
        // change_min_ll.
        if(changeMode){
            findViewById<LinearLayout>(R.id.confirm_user_select).visibility=View.GONE
            findViewById<LinearLayout>(R.id.edit_ll).visibility=View.GONE
            findViewById<LinearLayout>(R.id.change_ll).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.change_add_ll).setSafeClickListener(this)
            findViewById<LinearLayout>(R.id.change_min_ll).setSafeClickListener(this)
            findViewById<LinearLayout>(R.id.edt_cancel_ll).setSafeClickListener(this)
            findViewById<LinearLayout>(R.id.edt_del_ll).setSafeClickListener(this)
        }else{
            findViewById<LinearLayout>(R.id.change_ll).visibility=View.GONE
            findViewById<LinearLayout>(R.id.edit_ll).visibility=View.GONE
            findViewById<LinearLayout>(R.id.confirm_user_select).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.confirm_user_select).setSafeClickListener(this)
        }
        findViewById<KeyWordSearchView>(R.id.search_view).setListener(object :
            KeyWordSearchView.KeywordListener {
            // A new keyword restarts at page 1, so persons is cleared when that response arrives.
            override fun onKeywordSubmitted(keyword: String) {
                searchKeyword = keyword
                showLoading()
                requestPage(1)
            }
        })
        adapter = ProjectSelectPersonAdapter()
        adapter.multiSelect=changeMode
        adapter.loadMoreModule.setOnLoadMoreListener {
            // 已加载数量达到总数时结束加载更多
            if (pageSize * pageNum >= totalCount) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                requestPage(pageNum + 1)
            }
        }
        // The status switch reacts only outside the checkable delete state, only for taps on
        // tv_item_switch_person and only for ProjectParticipantsEntity rows. Status 1 is shown as
        // see_all; any other value, including null, is shown as see_part.
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(clickedAdapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                val item = clickedAdapter.getItem(position)
                if (item !is BaseProjectPerson) return
                if (adapter.isCheckable) return
                if(v.id!=R.id.tv_item_switch_person) return
                val entity=item as? ProjectParticipantsEntity?:return
                val currentOption=if(entity.status!=null && entity.status==1){
                    this@ProjectPersonSelectActivity.getString(R.string.see_all)
                }else{
                    this@ProjectPersonSelectActivity.getString(R.string.see_part)
                }
                OptionPickerDialog(
                    this@ProjectPersonSelectActivity,
                    currentOption,
                    listOf(
                        this@ProjectPersonSelectActivity.getString(R.string.see_all),
                        this@ProjectPersonSelectActivity.getString(R.string.see_part)
                    )
                ) { index, selectedOption ->
                    if (selectedOption.toString() != (v as TextView).text.toString()) {
                        // The request is sent only when the picked label differs from the tapped
                        // TextView's text. The new status flips the current one and ignores index:
                        // status 1 becomes 2, and 2 or null becomes 1.
                        presenter.updateProjectUser(ChangeProjectPersonParam().apply {
                            this.ids= mutableListOf(entity.id)
                            status =
                                (if (entity.status != null && entity.status==1) 2 else 1)
                        })
                    }
                }.run { show() }
            }
        })
        // Taps toggle selection only in selection mode. The flag is set on both the adapter item
        // and the persons entry at the same position, and the count is taken from persons.
        // Example: two selected rows give 确认选择（2）, and none gives 确认选择.
        adapter.setOnItemClickListener { clickedAdapter, _, position ->
            if(changeMode) return@setOnItemClickListener
            val item = clickedAdapter.getItem(position)
            if (item !is BaseProjectPerson) return@setOnItemClickListener
            val isSelect = !item.localIsSelect
            val originalItem = persons.getOrNull(position)
            originalItem?.localIsSelect = isSelect
            item.localIsSelect = isSelect

            clickedAdapter.notifyItemChanged(position)
            var selectOutCount=0
            persons.forEach {
                if(it.localIsSelect)
                    selectOutCount+=1
            }
            findViewById<TextView>(R.id.submit_tv).text="确认选择${if (selectOutCount>0) "（$selectOutCount）" else ""}"
        }
        // Pull-to-refresh reloads from page 1.
        val itemSpacing = resources.getDimensionPixelSize(R.dimen.item_decoration)
        findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).setupAdapter(
            adapter, LinearItemDecoration(0, itemSpacing, 0, 0, true)
        ) { requestPage(1) }

        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * First load starts at page 1 with the loading dialog shown.
     */
    override fun initData() {
        super.initData()
        showLoading()
        requestPage(1)
    }

    override fun createPresenter() = SelectPersonPresenter()
    override fun getLayoutId() = R.layout.activity_project_person_select

    /**
     * Registered in a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires. It receives the people picked in the nested selection-mode instance.
     * Their userIds are added to projectCode with status 2, and the list reloads on
     * "add-project-user-success".
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val selectPersons = it.data?.getParcelableArrayListExtra<SelectPersonEntity>("data") ?: return@registerForActivityResult
                val param = AddProjectUserParam()
                param.status=2
                val userIds = mutableListOf<Int?>()
                selectPersons.forEachIndexed { index, person ->
                    userIds.add(person.userId)
                }
                param.userIds = userIds
                param.projectCode = projectCode
                presenter.addProjectUser(param)
            }
        }

    /**
     * Any reload first leaves the checkable delete state by clicking edt_cancel_ll. That restores
     * change_ll, hides edit_ll and turns off isCheckable, so checked rows do not carry over into
     * fresh data.
     */
    private fun requestPage(page: Int) {
        requestingPage = page
        if(adapter.isCheckable){
            findViewById<LinearLayout>(R.id.edt_cancel_ll).performClick()
        }
        if (projectCode == null) {
            presenter.queryPersons(SelectPersonParam(page, pageSize, searchKeyword))
        } else {
            presenter.loadProjectParticipants(SelectPersonParam(page, pageSize, projectCode,searchKeyword))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.change_add_ll -> {
                // Opens a second instance with no project code, which lists all users in selection
                // mode. Its result comes back through launcher.
                start(this@ProjectPersonSelectActivity, null, false,launcher)
            }
            R.id.confirm_user_select->{
                // Only rows in persons with localIsSelect set are returned. Adding them to a
                // UserInfoDTO list compiles, so BaseProjectPerson is a UserInfoDTO.
                val personList = mutableListOf<UserInfoDTO>()
                persons.forEach {
                    if (it.localIsSelect) personList.add(it)
                }
                val intent = Intent()
                intent.putParcelableArrayListExtra("data", ArrayList<UserInfoDTO>().apply {
                    addAll(personList)
                })
                setResult(RESULT_OK, intent)
                finish()
            }
            R.id.change_min_ll->{
                // Entering the checkable state rebinds every row and shows edit_ll with cancel and
                // delete.
                adapter.isCheckable=true
                adapter.notifyDataSetChanged()
                findViewById<LinearLayout>(R.id.edit_ll).visibility=View.VISIBLE
            }
            R.id.edt_cancel_ll->{
                findViewById<LinearLayout>(R.id.change_ll).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.edit_ll).visibility=View.GONE
                adapter.isCheckable=false
                adapter.notifyDataSetChanged()
            }
            R.id.edt_del_ll->{
                // Ids are taken from the adapter's data, not from persons. With nothing checked,
                // the request carries an empty id list.
                val changeMsg= ChangeProjectPersonParam()
                val ids= mutableListOf<Int?>()
                changeMsg.ids=ids
                adapter.data.forEach {
                    if(it.localIsSelect)
                        ids.add(it.id)
                }
                presenter.deleteProjectUser(changeMsg)
            }
        }
    }

    /**
     * When no rows are loaded yet, an empty list is passed to setNewDataSimple; rows already shown
     * are kept.
     */
    override fun onError(msg: Any?) {
        super.onError(msg)
        if (adapter.isEmpty()) {
            findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).apply {
                setNewDataSimple(mutableListOf())
            }
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if (result is ApiResponse<*>) {
            when (result.tag) {
                "person-list-success" -> {
                    // The requested page is committed only here, once its data has arrived.
                    pageNum = requestingPage
                    if (pageNum == 1) {
                        persons.clear()
                    }
                    totalCount = result.total
                    persons.addAll(result.data as MutableList<BaseProjectPerson>)
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).apply {
                        setNewDataSimple(persons as MutableList<Nothing>)
                    }
                }
                "add-project-user-success"->{
                    // After an add, the list is refreshed through the refresh view instead of
                    // inserting rows locally.
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).apply {
                        refreshView.autoRefresh()
                    }
                }
                "update-project-user-success"->{
                    // The returned param's ids are matched against every loaded row. Matching rows
                    // take the new status and are rebound in place with setData, so no reload is
                    // needed.
                    val param  = result.data as ChangeProjectPersonParam
                    adapter.data.forEachIndexed { index, person ->
                        param.ids.forEach {
                            if(it==person.id){
                                (person as? ProjectParticipantsEntity)?.status=param.status
                                adapter.setData(index,person)
                            }
                        }
                    }
                    AppFacade.showCenteredMessage(null, "更新成功")
                }
                "delete-project-user-success"->{
                    // After a delete, the list is refreshed through the refresh view instead of
                    // removing rows locally.
                    findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).apply {
                        refreshView.autoRefresh()
                    }
                }
            }
        }
    }
}
