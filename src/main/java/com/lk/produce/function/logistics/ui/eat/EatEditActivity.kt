/*
 * Creates or edits a dining application. initViews reads an optional EatEntity from the "info"
 * extra, fills the form and builds displayMealList, which backs the RecyclerView and ends with an
 * add row. Item child clicks add or remove day rows in both displayMealList and the adapter, so
 * the two stay in step. The person field opens a picker through personSelectLauncher, and the
 * picked user overrides the entity's user. Submit packs the form and the selected meals into
 * EatApplyParam and calls the presenter to add or update; onSuccess and onError then react to the
 * response's action string.
 */
package com.lk.produce.function.logistics.ui.eat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.AppFacade
import app.common2.BaseApp
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener
import app.picker.OptionPickerDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.commonsdk.widget.CommonTitleView
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.logistics.adapter.AddEatApplyAdapter
import com.lk.produce.function.logistics.entity.EatApplyParam
import com.lk.produce.function.logistics.entity.EatEntity
import com.lk.produce.function.logistics.presenter.EatEditPresenter
import com.lk.produce.function.user.PersonSelectActivity
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil

/**
 * Also serves as the click listener for the person, meal type and submit views, which are
 * dispatched by id in onClick.
 */
class EatEditActivity : BaseMvpActivity<EatEditPresenter>(), View.OnClickListener {

    /**
     * Maps view ids to views already found, so findViewCached searches the hierarchy once per id.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var entity: EatEntity? = null
    private var selectedUser: UserInfoDTO? = null
    private val tag = "NoticeEditActivity"
    private val typeOptions =
        mutableListOf(BaseApp.instance.getString(R.string.dinner_), BaseApp.instance.getString(R.string.lunch));
    /**
     * Holds 1 for the dinner_ option and 2 for lunch; it stays -1 until a type comes from the
     * entity or the picker.
     */
    private var eatType = -1;
    private lateinit var addEatApplyAdapter: AddEatApplyAdapter

    /**
     * Filled only in groupMealsByDate, with the day groups built from the entity's meals.
     */
    private val originalMealList = mutableListOf<EatEntity.LocalDayMealDTO>()
    /**
     * The list handed to the adapter. It is built with the ADD_TYPE row last, so new rows are
     * inserted at size - 1, just before it.
     */
    private val displayMealList = mutableListOf<EatEntity.LocalDayMealDTO>()

    companion object {
        // If entity is null, no "info" extra is added, and initViews then treats the screen as a
        // new application.
        fun start(
            context: Context,
            launcher: ActivityResultLauncher<Intent>,
            entity: EatEntity?
        ) {
            val intent = Intent(context, EatEditActivity::class.java)
            entity?.let {
                intent.putExtra("info", it)
            }
            launcher.launch(intent)
        }
    }

    override fun initViews() {
        entity = intent.getSerializableExtra("info") as? EatEntity
        if (entity == null) {
            findViewCached<CommonTitleView>(R.id.common_title).setTitle("新增申请")
        } else {
            findViewCached<CommonTitleView>(R.id.common_title).setTitle("编辑申请")
        }

        // Without this permission string, the dinner_ option is removed below, so the picker
        // offers only lunch.
        val hasAddPermission =
            LoginHelper.getPermission()?.permitList?.contains("APP:logisticsSystem:diningManage:diningApply") == true

        if (!hasAddPermission)
            typeOptions.remove(BaseApp.instance.getString(R.string.dinner_))

        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelable(false)

        entity?.applyData?.status?.toInt()

        // The type strings are mapped back to the picker labels: 1 shows dinner_, 2 shows lunch,
        // and anything else leaves the field empty.
        eatType = entity?.applyData?.type?.toInt() ?: -1
        findViewCached<TextView>(R.id.eat_type_tv).text =
            if (entity?.applyData?.type?.toInt() == 1) getString(R.string.dinner_) else if (entity?.applyData?.type?.toInt() == 2) getString(
                R.string.lunch
            ) else null
        findViewCached<TextView>(R.id.person_tv).text = entity?.user?.userName
        findViewCached<EditText>(R.id.department_tv).setText(entity?.user?.departMent)
        findViewCached<EditText>(R.id.tel_tv).setText(entity?.user?.userTel)
        // If there is no entity or no mealNumber, the field defaults to "1".
        findViewCached<EditText>(R.id.eat_person_num_tv).setText(
            entity?.applyData?.mealNumber?.toString() ?: "1"
        )
        findViewCached<EditText>(R.id.apply_reason_tv).setText(entity?.applyData?.applyReason)
        // This must run before groupMealsByDate, which writes to displayMealList and calls setList
        // on addEatApplyAdapter, and that adapter is created here.
        setupRecyclerView()

        groupMealsByDate()

        findViewCached<TextView>(R.id.person_tv).setSafeClickListener(this)
        findViewCached<TextView>(R.id.eat_type_tv).setSafeClickListener(this)
        findViewCached<TextView>(R.id.submit_notice_tv).setSafeClickListener(this)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
        SoftKeyboardAdjuster.attach(
            findViewById<View?>(android.R.id.content)
        )
    }

    override fun createPresenter(): EatEditPresenter = EatEditPresenter()

    private fun setupRecyclerView() {
        val rv = findViewCached<RecyclerView>(R.id.eat_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.itemAnimator = null
        rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                position: Int,
                parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, position, parent)
                // Every row gets a dp_8 top gap; only the last position, normally the add row,
                // also gets a bottom gap.
                if (position != RecyclerView.NO_POSITION) {
                    outRect.top = resources.getDimensionPixelSize(R.dimen.dp_8)
                    if (position == displayMealList.size - 1)
                        outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp_8)
                }
            }
        })
        addEatApplyAdapter = AddEatApplyAdapter().apply {
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // Ignores clicks whose position no longer maps to an item, for example after a
                    // row has just been removed.
                    if (adapter.getItemOrNull(position) == null)
                        return
                    // A click on select_time inserts a blank NORMAL_TYPE day just before the last
                    // row, in both displayMealList and the adapter, so the add row stays at the
                    // end.
                    if (view.id == R.id.select_time) {
                        val dayMeal = EatEntity.LocalDayMealDTO(EditConsts.NORMAL_TYPE)
                        displayMealList.add(displayMealList.size - 1, dayMeal)
                        addEatApplyAdapter.addData(adapter.data.size - 1, dayMeal)
                    } else if (view.id == R.id.drop) {
                        // A drop click removes the row at the same position from both lists, which
                        // keeps their indices aligned.
                        displayMealList.removeAt(position)
                        adapter.removeAt(position)
                    }
                }
            })
        }
        // The add row is appended first and a NORMAL_TYPE row is then inserted before it, so a new
        // form starts as [NORMAL, ADD].
        displayMealList.add(EatEntity.LocalDayMealDTO(EditConsts.ADD_TYPE))
        displayMealList.add(displayMealList.size - 1, EatEntity.LocalDayMealDTO(EditConsts.NORMAL_TYPE))
        rv.adapter = addEatApplyAdapter
        addEatApplyAdapter.setList(displayMealList)
    }

    /**
     * Groups the entity's meals into LocalDayMealDTO entries by mealDate. For example, meals dated
     * A, A and B become [A with 2 meals, B with 1 meal].
     */
    private fun groupMealsByDate() {
        entity?.applyData?.mealList?.forEach { meal ->
            // 初始化 localDayMealList
            entity?.applyData?.localDayMealList = mutableListOf()
            entity?.applyData?.mealList?.forEach { meal ->
                val existingDayMeal = entity?.applyData?.localDayMealList
                    ?.find { it.mealDate == meal.mealDate }

                // The first meal seen for a date creates that day's entry and adds it to
                // localDayMealList, and later meals with the same date join that entry.
                val dayMeal = existingDayMeal ?: EatEntity.LocalDayMealDTO().apply {
                    mealDate = meal.mealDate
                    datas = mutableListOf()
                    entity?.applyData?.localDayMealList?.add(this)
                }

                dayMeal.datas.add(meal)
            }
        }


        entity?.let {
            // If there are grouped days, the default blank NORMAL row is dropped and the days go
            // in before the add row. For example, [NORMAL, ADD] becomes [A, B, ADD].
            if (!ListUtils.isEmpty(it.applyData.localDayMealList)) {
                originalMealList.addAll(it.applyData.localDayMealList)
                // 去掉默认的普通项，保留末尾的添加项
                displayMealList.removeAll {
                  it.itemType == EditConsts.NORMAL_TYPE
                }
                displayMealList.addAll(displayMealList.size - 1, it.applyData.localDayMealList)
                addEatApplyAdapter.setList(displayMealList)
            } else {
                originalMealList.clear()
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.eat_type_tv -> {
                val optionPickerDialog = OptionPickerDialog(
                    this,
                    findViewCached<TextView>(R.id.eat_type_tv).text.toString(),
                    typeOptions
                ) { which, item ->
                    findViewCached<TextView>(R.id.eat_type_tv).text = item.toString()
                    // The type is chosen by comparing the picked label with the string resources,
                    // not by index, because typeOptions may have had dinner_ removed.
                    when (typeOptions.getOrNull(which)) {
                        getString(R.string.dinner_) -> eatType = 1
                        getString(R.string.lunch) -> eatType = 2
                    }
                }
                optionPickerDialog.show()
            }

            R.id.person_tv -> {
                PersonSelectActivity.start(this, true, personSelectLauncher)
            }

            R.id.submit_notice_tv -> {
                // Rows that are not the add row and have a non-empty mealDate count as dated days.
                // If there are none, the user sees a message and nothing is sent.
                val datedMealDays =
                    displayMealList.filter {
                        it.itemType != EditConsts.ADD_TYPE && !it.mealDate.isNullOrEmpty()
                    }.toMutableList()
                if (datedMealDays.isEmpty()) {
                    AppFacade.showCenteredMessage(null, "至少添加一条就餐信息")
                    return
                }
                // 设置其他基本属性
                var param = EatApplyParam()
                param.type = eatType
                param.id = entity?.applyData?.id
                // A user picked in this session takes precedence over the user stored on the
                // entity.
                param.userId = if (selectedUser != null) selectedUser?.userId else entity?.user?.userId
                param.departMent = findViewCached<EditText>(R.id.department_tv).text.toString()
                param.userTel = findViewCached<EditText>(R.id.tel_tv).text.toString()
                // Text that does not parse as an integer makes mealNumber null.
                param.mealNumber = findViewCached<EditText>(R.id.eat_person_num_tv).text.toString().toIntOrNull()
                param.applyReason = findViewCached<EditText>(R.id.apply_reason_tv).text.toString()


                param.mealList = mutableListOf()

                // Collects meals from every displayed day, but only those with localIsSelect set
                // that are not ADD_TYPE; a day whose datas is null adds nothing.
                for (dayMeal in displayMealList) {
                    val filteredMeals = dayMeal.datas?.filter { meal ->
                        meal.localIsSelect && meal.itemType != EditConsts.ADD_TYPE
                    }.orEmpty()
                    param.mealList.addAll(filteredMeals)
                }
                // An entity without an application id is sent as a new application; otherwise the
                // existing one is updated.
                if (entity?.applyData?.id == null) {
                    presenter.addApply(param)
                } else {
                    presenter.updateApply(param)
                }
                return
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewCached(id: Int): T {
        // If findViewById finds no view, the non-local return hands null back without caching it,
        // so the next call looks the view up again.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null as T } as T
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_eat_edit
    }

    override fun onError(error: Any?) {
        super.onError(error)
        when (error) {
            is ApiResponse<*> -> {
                // Only the add and update failure actions show a message; any other ApiResponse
                // error shows nothing here.
                val errorMessage = when (error.action) {
                    "add-eat-fail" -> "新增失败"
                    "update-eat-fail" -> "提交失败"
                    else -> null
                }

                errorMessage?.let {
                    AppFacade.showCenteredMessage(null, it)
                }
            }
        }
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        when (response) {
            is ApiResponse<*> -> {
                // Only the add and update success actions lead on: the screen shows the message,
                // then returns its own launch intent with RESULT_OK, a "refresh" flag and the
                // original entity as "data", and finishes.
                if (response.action == "add-eat-success" || response.action == "update-eat-success") {
                    val successMessage = when (response.action) {
                        "add-eat-success" -> "新增成功"
                        "update-eat-success" -> "提交成功"
                        else -> null
                    }

                    successMessage?.let {
                        AppFacade.showCenteredMessage(null, it)
                        intent.putExtra("refresh", true)
                        intent.putExtra("data", entity)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * This is registered as a property initializer, so it exists before the activity starts, which
     * the result API requires.
     */
    private val personSelectLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getParcelableArrayListExtra<UserInfoDTO>("data")?.let { userList ->
                if (userList.getOrNull(0)?.userId?.toInt() == null)
                    return@registerForActivityResult
                selectedUser = userList.getOrNull(0)
                findViewCached<TextView>(R.id.person_tv).text =
                    userList.getOrNull(0)?.userName
                findViewCached<EditText>(R.id.department_tv).setText(
                    userList.getOrNull(
                        0
                    )?.departMent
                )
                // Indexing with [0] is reached only after the check above has confirmed that a
                // first element exists.
                findViewCached<EditText>(R.id.tel_tv).setText(userList[0].userTel)
            }
        }
    }
}
