/*
 * Lets the user edit the beds of one dorm room and returns the updated room to the screen that
 * opened it. The room arrives as the "info" extra. initViews fills the header and the total-bed
 * field, then setupBedList builds the list and the room's existing beds are placed in it. bedList
 * is kept in the same order as the adapter's data, and every list edit touches both, so the same
 * position means the same row in each. The last row is always the add row. On submit, the normal
 * rows and the total are sent through the presenter; the "update-bed-success" reply copies them
 * onto the room and finishes with RESULT_OK.
 */
package com.lk.produce.function.logistics.ui.bed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.AppFacade
import app.common2.ListUtils
import app.common2.LoadingDialog
import app.common2.SoftKeyboardAdjuster
import app.common2.setSafeClickListener
import app.picker.OptionPickerDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.bean.UserInfoDTO
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.logistics.adapter.AddBedAdapter
import com.lk.produce.function.logistics.entity.BedManageEntity
import com.lk.produce.function.logistics.entity.BuildDataDTO.FloorDtoListDTO.DormRoomListDTO.DormBedListDTO
import com.lk.produce.function.logistics.entity.EditBedParam
import com.lk.produce.function.logistics.presenter.BedManagePresenter
import com.lk.produce.function.user.PersonSelectActivity
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil

class BedEditActivity : BaseMvpActivity<BedManagePresenter>(), View.OnClickListener {

    /**
     * Room being edited, read from the "info" extra in initViews; onSuccess writes the saved
     * capacity and beds back into it before returning it.
     */
    private lateinit var bedManageInfo: BedManageEntity

    // 床位adapter
    private lateinit var bedAdapter: AddBedAdapter

    // 去提交的数据
    private var editParam: EditBedParam? = null

    /**
     * Row whose user button was tapped last, kept across the trip to PersonSelectActivity so the
     * result callback knows which bed to fill.
     */
    private var selectedBed: DormBedListDTO? = null

    /**
     * Letters offered by the bed-name picker; starts as A–D and is rebuilt each time a bed is
     * added.
     */
    private val bedNameList = mutableListOf("A", "B", "C", "D")

    private val userNameList = arrayListOf("在编人员", "出差人员", "客户", "客户租赁")

    private val originalBedList = arrayListOf<DormBedListDTO>()
    /**
     * Mirror of the adapter rows, in the same order; removals and inserts use adapter positions on
     * both lists.
     */
    private val bedList = arrayListOf<DormBedListDTO>()

    /**
     * 选择人员后回填床位的用户信息
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Each early return leaves the callback before the reset at the end, so selectedBed
            // keeps its value on these paths.
            val data = result.data ?: return@registerForActivityResult
            val userList = data.getParcelableArrayListExtra<UserInfoDTO>("data")
                ?: return@registerForActivityResult
            // Only the first chosen person is used, and only when it has a userId.
            val userId = userList.getOrNull(0)?.userId ?: return@registerForActivityResult
            selectedBed?.user = userList[0]

            // Re-sets every row equal to the chosen bed so the adapter redraws it with the new
            // user.
            for ((index, bean) in bedAdapter.data.withIndex()) {
                if (bean == selectedBed) {
                    bedAdapter.setData(index, selectedBed!!)
                }
            }
        }
        selectedBed = null
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // Throws if the extra is missing or is not a BedManageEntity; start never launches without
        // one.
        bedManageInfo = intent.getParcelableExtra<Parcelable>("info")!! as BedManageEntity

        loadingDialog = LoadingDialog(this)
        loadingDialog.setCanCancel(false)

        // Header reads "building - floor - room number".
        findCachedView<TextView>(R.id.room_tv).text = "${bedManageInfo.ssLogisticsManagerDormBuilding.name} - ${bedManageInfo.ssLogisticsManagerDormFloor.floor} - ${bedManageInfo.roomNumber}"

        // A null capacity leaves the field blank.
        findCachedView<EditText>(R.id.bed_num_edit).setText(bedManageInfo.capacity?.toString())

        setupBedList()

        // setupBedList has already put a blank normal row and the add row into bedList.
        if (!ListUtils.isEmpty(bedManageInfo.dormBedList)) {
            originalBedList.addAll(bedManageInfo.dormBedList)
            // Drops the blank placeholder so only the add row remains.
            bedList.removeAll {
                it.itemType == EditConsts.NORMAL_TYPE
            }
            // With only the add row left, size - 1 is 0, so the room's beds go in front of it: two
            // saved beds give [bed1, bed2, add].
            bedList.addAll(bedList.size - 1, bedManageInfo.dormBedList)
            bedAdapter.setList(bedList)
        } else {
            bedList.clear()
            // No saved beds: bedList is rebuilt from the adapter, giving [blank bed, add].
            bedAdapter.data.mapTo(bedList) { it as DormBedListDTO }
            originalBedList.clear()
        }

        findCachedView<TextView>(R.id.submit_notice_tv).setSafeClickListener(this)

        StatusBarUtil.setTranslucentForImageView(this, 0, null)

        StatusBarUtil.setLightMode(this)

        SoftKeyboardAdjuster.attach(findViewById(android.R.id.content))
    }

    override fun createPresenter(): BedManagePresenter {
        return BedManagePresenter()
    }

    private fun setupBedList() {
        with(findCachedView<RecyclerView>(R.id.bed_layout_rv)) {
            layoutManager = LinearLayoutManager(this@BedEditActivity)
            findCachedView<RecyclerView>(R.id.bed_layout_rv).itemAnimator = null
            // Puts dp_5 above every row and dp_5 below the row at bedList.size - 1, which is the
            // add row while the lists match.
            findCachedView<RecyclerView>(R.id.bed_layout_rv).addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                    super.getItemOffsets(outRect, position, parent)
                    if (position != RecyclerView.NO_POSITION) {
                        outRect.top = this@BedEditActivity.resources.getDimensionPixelSize(R.dimen.dp_5)
                        if (position == bedList.size - 1) {
                            outRect.bottom = this@BedEditActivity.resources.getDimensionPixelOffset(R.dimen.dp_5)
                        }
                    }
                }
            })
            bedAdapter = AddBedAdapter().apply {
                setOnItemChildClickListener(object : OnItemChildClickListener {
                    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        // Clicks on a position with no DormBedListDTO are ignored.
                        val bed = adapter.getItemOrNull(position) as? DormBedListDTO ?: return
                        when (view.id) {
                            R.id.drop -> {
                                // 删除床位
                                bedList.removeAt(position)
                                adapter.removeAt(position)
                            }

                            R.id.select_time -> {
                                // 添加床位
                                val total = adapter.data.size - 1
                                val totalBedNum = findCachedView<EditText>(R.id.bed_num_edit)
                                // A missing or non-numeric total counts as 0, so no bed can be
                                // added until a number is entered; with a total of 3 and 3 rows
                                // the add is refused.
                                if (total >= (totalBedNum.text.toString().toIntOrNull() ?: 0)) {
                                    AppFacade.showCenteredMessage(this@BedEditActivity, "待添加床位超出总床位数，请重新编总床位")
                                    totalBedNum.requestFocus()
                                    totalBedNum.setSelection(totalBedNum.text.length)
                                } else {
                                    // 按总床位数从大写字母 A 起依次生成可选的床位名称
                                    val len = totalBedNum.text.toString().toIntOrNull() ?: 0

                                    bedNameList.clear()

                                    var i = 0

                                    val start = 'A'.code

                                    // Capped at 26 letters: a total of 3 gives A, B, C; a total of
                                    // 30 stops at Z.
                                    while (i < 26) {

                                        if (i >= len) break
                                        val nextChar = (start + i).toChar()
                                        bedNameList.add(nextChar.toString())
                                        i++
                                    }

                                    // New rows get type 1 and the room's id converted to Int.
                                    val dormBedListDTO = DormBedListDTO(EditConsts.NORMAL_TYPE).apply {
                                        this.type = 1
                                        this.dormRoomId = bedManageInfo.id.toInt()
                                    }
                                    // 添加到RV
                                    bedList.add(bedList.size - 1, dormBedListDTO)
                                    bedAdapter.addData(adapter.data.size - 1, dormBedListDTO)
                                }
                            }

                            R.id.bed_name -> {
                                OptionPickerDialog(
                                    this@BedEditActivity,
                                    (view as TextView).text.toString(),
                                    bedNameList
                                ) { index, item ->
                                    val name = item.toString()
                                    // 名称是否存在，不存在则添加
                                    var isExist = false
                                    // Checks every row, including the one being edited, so picking
                                    // the name it already has also counts as taken.
                                    for (data in adapter.data) {
                                        if ((data as? DormBedListDTO)?.bedName == name) {
                                            isExist = true
                                        }
                                    }
                                    if (!isExist) {
                                        view.text = name
                                        bed.bedName = name
                                    } else {
                                        AppFacade.showCenteredMessage(this@BedEditActivity, "已经存在该床位，请重新选择")
                                    }
                                }.show()
                            }

                            // The chosen label from userNameList is shown on the row's text.
                            R.id.bed_type -> {
                                OptionPickerDialog(
                                    this@BedEditActivity,
                                    (view as TextView).text.toString(),
                                    userNameList
                                ) { index, item ->
                                    view.text = item.toString()
                                }.show()
                            }

                            R.id.user_name -> {
                                // Stored before launching so the result callback can set the user
                                // on this row.
                                selectedBed = bed
                                // The result comes back through resultLauncher.
                                PersonSelectActivity.start(
                                    this@BedEditActivity,
                                    true,
                                    resultLauncher
                                )
                            }
                        }
                    }
                })
            }

            // The add row goes in first; the blank bed is then inserted before it, so bedList is
            // [blank bed, add] when the adapter gets it.
            bedList.add(DormBedListDTO(EditConsts.ADD_TYPE))
            // 创建空数据
            val bed = DormBedListDTO(EditConsts.NORMAL_TYPE)
            bedList.add(bedList.size - 1, bed)
            findCachedView<RecyclerView>(R.id.bed_layout_rv).adapter = bedAdapter
            bedAdapter.setList(bedList)

        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.submit_notice_tv) {
            val totalBedEt = findCachedView<EditText>(R.id.bed_num_edit)
            // The total must be filled in before anything is sent.
            if (TextUtils.isEmpty(totalBedEt.text.toString())) {
                totalBedEt.requestFocus()
                AppFacade.showCenteredMessage(this@BedEditActivity, "请输入总床位数")
                return
            }

            // Only used to require at least one bed row; the add row is filtered out.
            val dormBedList =
                bedAdapter.data.mapTo(
                    mutableListOf()
                ) {
                    it as DormBedListDTO
                }.filter {
                    it.itemType == EditConsts.NORMAL_TYPE
                }
            if (dormBedList.isEmpty()) {
                AppFacade.showCenteredMessage(this@BedEditActivity, "至少配置一个床位")
                return
            }

            editParam = EditBedParam().apply {
                // Non-numeric text gives a null capacity.
                capacity = totalBedEt.text.toString().toIntOrNull()
                list = bedAdapter.data
                    .mapTo(mutableListOf()) {
                        it as DormBedListDTO
                    }.filter {
                        it.itemType == EditConsts.NORMAL_TYPE
                    }
                id = bedManageInfo.id
                // Copies each chosen user's id onto the bed; rows without a user get a null
                // userId.
                list?.forEach {
                    it.userId = it.user?.userId
                }
            }

            // editParam is kept so onSuccess can copy the sent values onto the room.
            presenter.updateBed(editParam!!)
        }
    }

    override fun onSuccess(response: Any?) {
        super.onSuccess(response)
        when (response) {
            is ApiResponse<*> -> {
                // Only the bed-update reply is handled here; other tags fall through.
                when (response.tag) {
                    "update-bed-success" -> {
                        AppFacade.showCenteredMessage(this@BedEditActivity, "提交成功")
                        // Writes the sent values onto the room so the caller receives the edited
                        // data under "data".
                        bedManageInfo.capacity = editParam?.capacity
                        bedManageInfo.dormBedList = editParam?.list
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("data", bedManageInfo)
                        })
                        finish()
                    }
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_bed_layout

    companion object {

        /**
         * A null room launches nothing; the caller gets its result through the same launcher.
         */
        fun start(context: Context, resultLauncher: ActivityResultLauncher<Intent>, info: BedManageEntity?) {
            if (info == null) return
            val intent = Intent(context, BedEditActivity::class.java).apply {
                putExtra("info", info)
            }
            resultLauncher.launch(intent)
        }
    }

    /**
     * 已查找过的 View，按 id 缓存
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * 先从缓存取 View，取不到再查找并缓存
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(resId: Int): T {
        // Views that are found are cached by id; a lookup that finds nothing is not cached and is
        // retried on the next call.
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view as T
    }

}
