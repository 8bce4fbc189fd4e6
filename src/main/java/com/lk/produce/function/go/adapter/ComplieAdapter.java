/*
 * Lists district names, each row with a more icon that reports taps to an optional listener by
 * adapter position. The adapter keeps its own copy of the districts; the constructor fills it and
 * updateData replaces it wholesale.
 */
package com.lk.produce.function.go.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lk.produce.R;
import com.lk.produce.function.go.entity.GoEntity;

import java.util.ArrayList;
import java.util.List;

public class ComplieAdapter extends RecyclerView.Adapter<ComplieAdapter.MyViewHoder> {
    public final List<GoEntity> districts = new ArrayList<>();
    public OnItemClickListener itemClickListener;
    public Context context;

    /**
     * addAll copies the elements into the adapter's own list, so later changes to the caller's
     * list are not seen until updateData is called.
     */
    public ComplieAdapter(Context context, List<GoEntity> districts) {
        this.context = context;
        this.districts.addAll(districts);
    }

    @NonNull
    @Override
    public MyViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_ attributes on the row's root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.include_item_textview, null);
        return new MyViewHoder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHoder holder, @SuppressLint("RecyclerView") final int position) {
        holder.title.setText(districts.get(position).districtName);

        // Only the icon is clickable. The listener is set again on every bind, so it refers to the
        // holder being bound.
        holder.icon.setOnClickListener(v -> onItemClicked(holder, v));
    }

    /**
     * Clears the list, refills it and redraws all rows.
     */
    public void updateData(List<GoEntity> list) {
        districts.clear();
        districts.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return districts.size();
    }

    public class MyViewHoder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;


        public MyViewHoder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.goTitle);
            icon = itemView.findViewById(R.id.more);

        }
    }

    /**
     * Reads the position at tap time and drops taps while the holder has no position, which
     * happens during removal or before layout.
     */
    private void onItemClicked(MyViewHoder holder, View v) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(holder.getAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
