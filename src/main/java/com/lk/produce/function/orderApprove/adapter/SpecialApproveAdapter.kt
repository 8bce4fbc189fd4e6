/*
 * Shows each node of a special-order approval as one row, with the layout chosen by item type. It
 * keeps the opinion and date fields of the shared specialDetail in step with what the user types.
 * onCreateViewHolder attaches text watchers once per holder, and these write edits into
 * specialDetail. convert fills the same fields back from specialDetail and enables them only on
 * the node the requirement currently waits on. It also shows an accept or reject badge. Each row
 * holds a nested NameAdapter that lists the approvers; it is created on a holder's first bind and
 * only refreshed after that.
 */
package com.lk.produce.function.orderApprove.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.common2.SimpleTextWatcher

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lk.produce.R
import com.lk.produce.function.orderApprove.entity.ApproveProcessDTO
import com.lk.produce.function.orderApprove.entity.SpecialDetailDTO

/**
 * Every row type that binds fields reads and writes specialDetail. approvalRequirement decides
 * which node counts as current, through nextNodeId, and whether the whole requirement has status
 * 2.
 */
class SpecialApproveAdapter(var specialDetail: SpecialDetailDTO?, var approvalRequirement: ApproveProcessDTO.ApprovalRequirementDTO? = null) :
    BaseMultiItemQuickAdapter<ApproveProcessDTO.RequirementNodeListDTO, BaseViewHolder>(null) {

    /**
     * Registers iv_add as a child click target and maps each item type to its layout. Type 8 gets
     * a layout but no field binding in convert or onCreateViewHolder, so its rows show only the
     * name, the dash line and the approvers.
     */
    init {
        super.addChildClickViewIds(R.id.iv_add)
        super.addItemType(
            3,
            R.layout.project_approve_item_add_requirement_opinion_drafter
        )
        super.addItemType(
            8,
            R.layout.project_approve_item_add_requirement_opinion_normal
        )
        super.addItemType(
            9,
            R.layout.project_approve_item_add_requirement_opinion_dept
        )
        super.addItemType(
            11,
            R.layout.project_approve_item_add_requirement_opinion_market
        )
        super.addItemType(
            12,
            R.layout.project_approve_item_add_requirement_opinion_production
        )

        super.addItemType(
            13,
            R.layout.project_approve_item_add_requirement_opinion_finance
        )

    }

    /**
     * Binds one node row. It works out whether the row is the current node and which approvers to
     * list, fills the fields for its type from specialDetail, then updates the nested approver
     * list.
     */
    override fun convert(
        holder: BaseViewHolder,
        item: ApproveProcessDTO.RequirementNodeListDTO,
    ) {

        holder.setText(R.id.tv_node_name, "${item.requirementNode.nodeName}签署：")


        val tempType = item.requirementNode.type
        // usSigned starts as whether the node type is 1 and is reused below as the flag for
        // listing only status-2 approvers.
        var usSigned = tempType == 1
        // With approvalRequirement null, a node counts as current only if its nodeId is null too.
        val currentNode =
            approvalRequirement?.nextNodeId == item.requirementNode.nodeId
        holder.getView<View>(R.id.v_dash_line)
            .setBackgroundColor(context.getColor(if (currentNode) R.color.colorAccent else R.color.gray_b0b0b0))



        // Decides whether only approvers with status 2 are listed
        if (!currentNode) {
            // Take a node that is not current, with approver statuses [2, 1]. For type 1, any
            // gives true, so only the status-2 approver is listed. For any other type, all gives
            // false, so both are listed. An empty list gives false for type 1 and true otherwise.
            usSigned = if (usSigned) {

                item.approverList.any { approver -> approver.status == 2 }
            } else {

                item.approverList.all { approver -> approver.status == 2 }
            }
        } else {
            // The current node lists every approver, unless the status check below overrides it.
            usSigned = false
        }
        // A requirement with status 2 forces the status-2-only filter on every node, the current
        // one included, and wins over the branch above.
        if (approvalRequirement?.status == 2) {
            usSigned = true
        }

        // Each branch writes the stored value into its fields, enables them only on the current
        // node, and yields that section's opinion code for the badge below. Types without a branch
        // yield null and hide the badge. The watchers from onCreateViewHolder are already
        // attached, so these setText calls also fire them and write the shown text back into
        // specialDetail.
        val memberStatus: Int? = when (item.itemType) {
            3 -> {
                holder.setText(
                    R.id.et_opinion,
                    specialDetail?.groupMarketReview
                )
                holder.getView<EditText>(R.id.et_opinion).apply {
                    isEnabled = currentNode
                }
                specialDetail?.groupMarketReviewOpinion
            }
            9 -> {
                holder.setText(
                    R.id.et_opinion,
                    specialDetail?.deviceReview?.toString()
                )
                holder.setText(
                    R.id.et_completeDate,
                    specialDetail?.dataOutputTime?.toString()
                )
                holder.getView<EditText>(R.id.et_opinion).apply {
                    isEnabled = currentNode
                }
                holder.getView<EditText>(R.id.et_completeDate).apply {
                    isEnabled = currentNode
                }
                // iv_add stays gone unless this is the current node and at least one approver has
                // status 2. A null approverList counts as zero.
                holder.setGone(R.id.iv_add, !currentNode || (item.approverList?.count { approver -> approver.status == 2 } ?: 0) < 1)
                specialDetail?.deviceReviewOpinion
            }
            11 -> {
                holder.setText(
                    R.id.et_opinion,
                    specialDetail?.materialReview?.toString()
                )
                holder.getView<EditText>(R.id.et_opinion).apply {
                    isEnabled = currentNode
                }
                holder.setGone(R.id.iv_add, !currentNode || (item.approverList?.count { approver -> approver.status == 2 } ?: 0) < 1)
                specialDetail?.materialReviewOpinion
            }
            12 -> {
                holder.setText(
                    R.id.et_completeDate,
                    specialDetail?.prodDeliveryReviewNeedTm?.toString()
                )
                holder.getView<EditText>(R.id.et_completeDate).apply {
                    isEnabled = currentNode
                }
                specialDetail?.prodDeliveryReviewOpinion
            }
            13 -> {
                // Trailing zeros are dropped and plain notation is kept, so a stored 1.50 shows as
                // 1.5 and 100 shows as 100 rather than 1E+2.
                holder.setText(
                    R.id.et_opinion,
                    specialDetail?.financialReviewAdditionCost?.stripTrailingZeros()?.toPlainString()
                )
                holder.getView<EditText>(R.id.et_opinion).apply {
                    isEnabled = currentNode
                }
                specialDetail?.financialReviewOpinion
            }
            else -> null
        }

        // Only codes 1 and 0 restyle the badge. Any other non-null code keeps the text and style
        // the recycled view last had, and the badge stays visible.
        holder.getView<TextView>(R.id.tv_memberStatus).apply {
            when (memberStatus) {
                1 -> {
                    text = "接纳"
                    setBackgroundResource(R.drawable.round_rect_border_color_36b63f)
                    setTextColor(Color.parseColor("#36B63F"))
                    // The drawable set by setBackgroundResource is cast to GradientDrawable, so
                    // these resources must be shape drawables or the cast throws. Its corner
                    // radius is then flattened to 0.
                    val drawable = background as GradientDrawable
                    drawable.cornerRadius = 0f
                    background = drawable
                }
                0 -> {
                    text = "不接纳"
                    setBackgroundResource(R.drawable.round_rect_border_color_ea3323)
                    setTextColor(Color.parseColor("#ef243e"))
                    val drawable = background as GradientDrawable
                    drawable.cornerRadius = 0f
                    background = drawable
                }

            }
        }
        holder.setVisible(R.id.tv_memberStatus, memberStatus != null)


        val nameRv = holder.getView<RecyclerView>(R.id.rv_name)
        // The nested list is set up only the first time a holder binds. Later binds of a recycled
        // holder reuse its NameAdapter and update only editMode and the list, because the
        // constructor argument holds just the first bound node's state.
        if (nameRv.adapter !is NameAdapter) {
            val flexBoxLayoutManager = FlexboxLayoutManager(context)
            flexBoxLayoutManager.setFlexDirection(FlexDirection.ROW)
            flexBoxLayoutManager.setFlexWrap(FlexWrap.WRAP)
            nameRv.layoutManager = flexBoxLayoutManager

            val nameAdapter = NameAdapter(currentNode)
            // Child clicks inside the approver list go to this adapter's own listener. The
            // listener is read once, at creation, so a listener set afterwards does not reach rows
            // that already exist.
            nameAdapter.setOnItemChildClickListener(getOnItemChildClickListener())
            nameRv.adapter = nameAdapter

            // When usSigned is true, only approvers with status 2 are passed on; otherwise the
            // whole approverList is.
            nameAdapter.setList(
                if (usSigned) item.approverList?.filter { approver -> approver.status == 2 } else item.approverList
            )
        } else {
            val nameAdapter = nameRv.adapter as NameAdapter
            nameAdapter.editMode = currentNode
            nameAdapter.setList(
                if (usSigned) item.approverList?.filter { approver -> approver.status == 2 } else item.approverList
            )
        }

    }

    /**
     * Watchers are added here rather than in convert, so each view gets exactly one per holder
     * however often it is rebound. They write into whichever specialDetail the adapter holds when
     * the text changes, not the one it held at creation.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        when (viewType) {
            3 -> {
                holder.getView<TextView>(R.id.et_opinion).addTextChangedListener(
                    object : SimpleTextWatcher() {
                        override fun afterTextChanged(s: Editable) {
                            super.afterTextChanged(s)
                            specialDetail?.groupMarketReview =
                                s.toString()
                        }
                    }
                )
            }
            9 -> {
                holder.getView<TextView>(R.id.et_completeDate).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Both empty text and text that is not a whole number store null. So "12"
                        // saves 12, while "12a" saves null and the field still shows the typed
                        // text.
                        specialDetail?.dataOutputTime = if(TextUtils.isEmpty(s.toString())) null else s.toString().toIntOrNull()
                    }

                })

                holder.getView<TextView>(R.id.et_opinion).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Unlike the numeric fields, this stores the raw text, so clearing the
                        // field saves an empty string rather than null.
                        specialDetail?.deviceReview = s.toString()
                    }

                })

            }
            11 -> {
                holder.getView<TextView>(R.id.et_opinion).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        specialDetail?.materialReview = s.toString()
                    }

                })
            }
            12 -> {
                holder.getView<TextView>(R.id.et_completeDate).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Parsed the same way as dataOutputTime: empty or non-integer input stores
                        // null.
                        specialDetail?.prodDeliveryReviewNeedTm = if(TextUtils.isEmpty(s.toString())) null else s.toString().toIntOrNull()
                    }

                })
            }
            13 -> {
                holder.getView<TextView>(R.id.et_opinion).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Empty or non-numeric input stores null. "1.50" is kept as a BigDecimal
                        // with its scale and is shown as 1.5 on the next bind.
                        specialDetail?.financialReviewAdditionCost = if(TextUtils.isEmpty(s.toString())) null else s.toString().toBigDecimalOrNull()
                    }

                })
            }
        }

        return holder
    }





}
