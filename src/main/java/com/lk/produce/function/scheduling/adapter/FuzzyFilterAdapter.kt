/*
 * Shows editable keyword rows for a fuzzy filter, each with a relation label and a keyword field,
 * and writes edits straight back into the row's KeyWordsesDTO. Relation changes go through an
 * OptionPickerDialog, and keyword text through one KeyWordWatcher per view holder. When enabled is
 * false both controls are disabled, leaving the rows read-only.
 */
package com.lk.produce.function.scheduling.adapter

import android.app.Activity
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lk.produce.R
import com.lk.produce.function.scheduling.entity.ScheduleFilterResp
import app.common2.SimpleTextWatcher
import app.common2.setSafeClickListener
import app.picker.OptionPickerDialog

class FuzzyFilterAdapter(private val activity: Activity, private val enabled: Boolean) :
	BaseQuickAdapter<ScheduleFilterResp.KeyWordsesDTO, BaseViewHolder>(R.layout.fuzzy_filter_item) {
	
	init {
		// Lets taps on the delete icon reach whatever child-click listener the owner of this
		// adapter sets.
		this.addChildClickViewIds(R.id.keyword_delete_iv)
	}
	
	private val relationOptions = arrayListOf("且", "或")
	
	override fun convert(holder: BaseViewHolder, item: ScheduleFilterResp.KeyWordsesDTO) {
		val tvRelation = holder.getView<TextView>(R.id.relation_tv)
		tvRelation.isEnabled = enabled
		// wordRelation 1 shows "且"; any other value, 2 included, shows "或".
		tvRelation.text = if (item.wordRelation == 1) "且" else "或"
		holder.getView<View>(R.id.relation_tv).setSafeClickListener { this.onRelationClick(item, it) }
		val keywordEt = holder.getView<EditText>(R.id.keyword_et)
		keywordEt.isEnabled = enabled
		// setText also fires this holder's KeyWordWatcher, so the stored keyword can be rewritten
		// in trimmed form.
		keywordEt.setText(item.keyWord)
	}
	
	override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
		val holder = super.onCreateDefViewHolder(parent, viewType)
		// Added once per holder rather than in convert, so recycled holders never gather extra
		// watchers; the watcher finds its row by adapterPosition on each change.
		holder.getView<EditText>(R.id.keyword_et).addTextChangedListener(KeyWordWatcher(holder, this))
		return holder
	}
	
	private fun onRelationClick(item: ScheduleFilterResp.KeyWordsesDTO, relationTv: View) {
		OptionPickerDialog(
			activity,
			(relationTv as TextView).text,
			relationOptions,
			OnOptionPickedListener { index, value ->
				this.onRelationSelected(
					item,
					relationTv,
					index,
					value
				)
			}
		).show()
	}
	
	private fun onRelationSelected(item: ScheduleFilterResp.KeyWordsesDTO, tvTitle: View, index: Int, value: Any) {
		// Picking "且" stores 1 and anything else stores 2, the inverse of the mapping in convert.
		item.wordRelation = if ("且" == value.toString()) 1 else 2
		(tvTitle as TextView).text = value.toString()
	}
	
	class KeyWordWatcher(private val holder: BaseViewHolder, private val adapter: FuzzyFilterAdapter) :
		SimpleTextWatcher() {
		
		override fun afterTextChanged(editable: Editable?) {
			super.afterTextChanged(editable)
			val index = holder.adapterPosition
			// While the holder has no position, edits are ignored instead of indexing data with
			// NO_POSITION.
			if (index != RecyclerView.NO_POSITION) {
				adapter.data[index].keyWord = editable.toString().trim()
			}
		}
	}
}
