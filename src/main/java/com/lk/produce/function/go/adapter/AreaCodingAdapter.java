/*
 * Shows an order's extra line items as table rows with name, quantity, unit price and final price.
 * The row count and the text come from itemList, and erpDataList is read only when itemList is
 * empty. context, itemList and erpDataList are public fields with no constructor, so callers must
 * assign them before the RecyclerView asks for views or counts.
 */
package com.lk.produce.function.go.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lk.produce.R;
import com.lk.produce.function.go.entity.DetailByOrderEntity;

import java.util.List;

public class AreaCodingAdapter extends RecyclerView.Adapter<AreaCodingAdapter.MyViewHolder> {
    public Context context;
    public List<DetailByOrderEntity.DataDTO.ErpDataDTO> erpDataList;
    public List<DetailByOrderEntity.DataDTO.ErpDataDTO.ItemsDTO.ExtraItemsDTO> itemList;


    @NonNull
    @Override
    public AreaCodingAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_detailbycoding, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AreaCodingAdapter.MyViewHolder holder, int position) {
        // Concatenating with an empty string turns each value into text, so a null value appears
        // as the word null.
        holder.nameText.setText(""+itemList.get(position).getItem_name_zh());
        holder.qtyText.setText(""+itemList.get(position).getQty());
        holder.priceText.setText(""+itemList.get(position).getUnit_price());
        holder.finalPriceText.setText(""+itemList.get(position).getFinal_price());

        // Hides the table dividers on the last row and restores the inflated default on every
        // other row. Both branches are needed because holders are recycled between positions.
        if (holder.getAbsoluteAdapterPosition() == getItemCount() - 1) {
            holder.table.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        } else {
            holder.table.setShowDividers(holder.defaultShowDividers);
        }
        if(itemList.size()==0){
            // Here position indexes both the ERP entry and that entry's item list.
            holder.nameText.setText(""+erpDataList.get(position).getItems().get(position).getItem_name_zh());
            holder.qtyText.setText(""+erpDataList.get(position).getItems().get(position).getQty());
            holder.priceText.setText(""+erpDataList.get(position).getItems().get(position).getUnit_price());
            holder.finalPriceText.setText(""+erpDataList.get(position).getItems().get(position).getFinal_price());

        }
    }

    @Override
    public int getItemCount() {
            return itemList.size();

        }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText,qtyText,priceText,finalPriceText;
        public TableLayout table;
        /**
         * Captured once from the inflated layout, so that a recycled holder gets its dividers back
         * after serving as the last row.
         */
        private final int defaultShowDividers;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText=itemView.findViewById(R.id.item_name_zh_text);
            qtyText=itemView.findViewById(R.id.qty_text);
            priceText=itemView.findViewById(R.id.unit_price_text);
            finalPriceText=itemView.findViewById(R.id.final_price_text);
            table=itemView.findViewById(R.id.table);
            defaultShowDividers=table.getShowDividers();
        }
    }

}
