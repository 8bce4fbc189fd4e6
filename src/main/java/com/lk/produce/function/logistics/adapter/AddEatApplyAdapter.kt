/*
 * Shows one row per meal day, where the user picks a date and toggles up to three meal buttons,
 * plus add rows with a fixed label. convert marks each button as selected from the day's meal list
 * and routes taps to toggleMealSelection, which flips the button and updates or creates the
 * matching MealListDTO. onCreateDefViewHolder gives each date view a picker. A chosen date is
 * refused if any row already has it; otherwise it is written to the text view, the day entity and
 * every meal in that day. All edits land in the entity objects, so the adapter's data list is what
 * callers read back.
 */
package com.lk.produce.function.logistics.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.picker.DatePickerHelper
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.arrangement.entity.EditConsts
import com.lk.produce.function.logistics.entity.EatEntity
import de.RangeUtils
import app.common2.AppFacade
import app.common2.SimpleTextWatcher
import app.common2.setSafeClickListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AddEatApplyAdapter :
    BaseMultiItemQuickAdapter<EatEntity.LocalDayMealDTO, BaseViewHolder>(null) {

    init {
        addItemType(EditConsts.ADD_TYPE, R.layout.item_add_type_array)
        addItemType(EditConsts.NORMAL_TYPE, R.layout.item_add_eat_apply)
        addChildClickViewIds(R.id.drop, R.id.select_time)
    }

    override fun convert(holder: BaseViewHolder, item: EatEntity.LocalDayMealDTO) {
        when (item.itemType) {
            EditConsts.NORMAL_TYPE -> {
                val mealViews = arrayOf(
                    holder.getView<View>(R.id.morning),
                    holder.getView<View>(R.id.brunch),
                    holder.getView<View>(R.id.night)
                )
                // The listeners are set again on every bind so that they capture the entity now
                // bound to this holder.
                mealViews.forEachIndexed { _, view ->
                    view.setSafeClickListener {
                        toggleMealSelection(item, it)
                    }
                }
                val timeView = holder.getView<TextView>(R.id.meal_date)
                // Shows only the part before the first space, so a stored value that has a time
                // part after a space displays as the date alone.
                timeView.text = item.mealDate?.split(" ")?.get(0)
                // The buttons are cleared first because a recycled holder may still show the
                // previous row's selection. Meal type 1 then maps to morning, 2 to brunch, and
                // anything else to night.
                mealViews.forEach { it.isSelected = false }
                item.datas?.forEach { meal ->
                    val viewId = when (meal.mealType) {
                        1 -> R.id.morning
                        2 -> R.id.brunch
                        else -> R.id.night
                    }
                    holder.getView<View>(viewId).isSelected = meal.localIsSelect
                }
            }
            EditConsts.ADD_TYPE -> holder.getView<TextView>(R.id.add_text).text = "添加"
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        if (viewType == EditConsts.NORMAL_TYPE) {
            val timeView = holder.getView<TextView>(R.id.meal_date)
            val drop = holder.getView<ImageView>(R.id.meal_date_icon)

            // 文本不为空时显示该图标
            timeView.addTextChangedListener(ImageVisibilityWatcher(drop))

            // The picker is attached once per holder. It reads the entity through
            // holder.adapterPosition at the moment a date is chosen.
            timeView.setSafeClickListener {
                showDatePicker(timeView, parent, this, holder, it)
            }
        }
        return holder
    }

    /**
     * 根据文本是否为空切换图标的显示
     */
    class ImageVisibilityWatcher(private val imageView: ImageView) : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            imageView.visibility = if ((s?.length ?: 0) > 0) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private fun toggleMealSelection(
            item: EatEntity.LocalDayMealDTO,
            view: View
        ) {
            // The button's selected state leads, and the entity is brought in line with it.
            view.isSelected = !view.isSelected
            if (item.datas == null) item.datas = mutableListOf()

            val mealType = when (view.id) {
                R.id.morning -> 1
                R.id.brunch -> 2
                else -> 3
            }

            // Only the first meal of this type is updated. A new meal is created only when the
            // list has none of this type.
            val meal = item.datas!!.find { it.mealType == mealType }
            if (meal != null) {
                meal.localIsSelect = view.isSelected
            } else {
                val newMeal = EatEntity.MealListDTO().apply {
                    this.mealType = mealType
                    mealDate = item.mealDate
                }
                // Type 1 goes to the front, and type 2 goes to index 1, or to 0 when the list is
                // empty. For example, [type 1] plus a brunch tap gives [type 1, type 2]. Type 3
                // uses the index returned by RangeUtils.ConstrainInteger.
                when (mealType) {
                    1 -> item.datas?.add(0, newMeal)
                    3 -> item.datas?.add(
                        RangeUtils.ConstrainInteger(0, item.datas!!.size - 1),
                        newMeal
                    )
                    else -> {
                        if (item.datas!!.size < 1)
                            item.datas?.add(0, newMeal)
                        else
                            item.datas?.add(1, newMeal)
                    }
                }
            }
        }


        @SuppressLint("SimpleDateFormat")
        private fun showDatePicker(
            textView: TextView,
            parent: ViewGroup,
            adapter: AddEatApplyAdapter,
            holder: BaseViewHolder,
            clickedView: View?
        ) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            // Empty or unparsable text gives null, and the picker then starts at today's date.
            val date = try {
                dateFormat.parse(textView.text.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val calendar = Calendar.getInstance()
            // The picker's fourth argument is the current time plus 20 years.
            calendar.add(Calendar.YEAR, 20)

            DatePickerHelper(
                parent.context as Activity,
                0,
                date ?: Date(),
                calendar.time
            ) { year, month, day ->
                val time = "$year-" +
                        DatePickerHelper.pad(month) + "-" +
                        DatePickerHelper.pad(day)
                //判断当前就餐日期是否重复
                adapter.data.forEach {
                    // Every row is compared by the date part of its mealDate, this row included.
                    // Picking the row's own current date again is therefore also refused and
                    // changes nothing.
                    it.mealDate.let {
                        if (it?.split(" ")?.get(0) == time) {
                            AppFacade.showMessage(adapter.context, "当前就餐日期已选择,请选择其他时间")
                            return@DatePickerHelper
                        }
                    }
                }
                textView.text = time //设置选择日期

                //每次选择之后，要把结果填充到实体属性中
                adapter.getItem(holder.adapterPosition).let { entity ->
                    entity.mealDate = time
                    // Each meal carries its own mealDate, copied from the day when
                    // toggleMealSelection creates it, so the meals are updated too so they match
                    // the day.
                    entity.datas?.forEach {
                        it.mealDate = time
                    }
                }
            }.show()
        }
    }
}
