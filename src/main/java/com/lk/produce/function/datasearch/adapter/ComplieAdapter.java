package com.lk.produce.function.datasearch.adapter;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of strings, each row with a title and a delete icon. The constructor copies the
 * given list, so later changes to the caller's list do not show here. Each edit method changes
 * dataList and then sends the matching RecyclerView notification. Tapping a delete icon only
 * reports the row's current position to the listener; removing the row is left to the caller
 * through removeItem.
 */
public class ComplieAdapter extends RecyclerView.Adapter<ComplieAdapter.MyViewHoder> {
    public final List<String> dataList = new ArrayList<>();
    public ComplieAdapter.ItemClickListener itemClickListener;
    public Context context;

    public ComplieAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList.addAll(dataList);
    }

    // 添加单个项
    public void addItem(String item) {
        dataList.add(item);
        // The new item is last, so its index is size − 1.
        notifyItemInserted(dataList.size() - 1); // 刷新UI
    }

    // 获取所有项
    public List<String> getItems() {
        // Changes made through the returned list send no notification, so the RecyclerView is not
        // told about them.
        return dataList; // 直接返回内部数据列表
    }

    // 删除所有项
    public void clearItems(List<String> dataList) {
        this.dataList.clear();
        notifyDataSetChanged(); // 刷新UI
    }

    // 替换所有项
    public void replaceItems(List<String> newDataList) {
        dataList.clear();
        dataList.addAll(newDataList);
        notifyDataSetChanged(); // 刷新UI
    }

    // 删除单个项
    public void removeItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..size−1.
        dataList.remove(position);
        notifyItemRemoved(position); // 刷新UI
    }

    @Override
    @NonNull
    public MyViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_compile_view, null);
        return new MyViewHoder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHoder holder, @SuppressLint("RecyclerView") final int position) {
        holder.titleTv.setText(dataList.get(position));
        // Reads the position when clicked rather than using the bound one, because earlier
        // removals shift rows without rebinding them. NO_POSITION means the row is being removed,
        // so the tap is dropped.
        holder.deleteIv.setOnClickListener(v -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHoder extends RecyclerView.ViewHolder {
        public TextView titleTv;
        public ImageView deleteIv;

        public MyViewHoder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tv_title);
            deleteIv = itemView.findViewById(R.id.iv_delete);
        }
    }

    public void setOnItemClickListener(ComplieAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
