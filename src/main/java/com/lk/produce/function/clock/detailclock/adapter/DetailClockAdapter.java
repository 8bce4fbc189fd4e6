/*
 * Binds one clock record to a list row, filling the name, the start-of-work and end-of-work times,
 * and a status badge. Each time row is shown only when its time is non-null. The badge is first
 * chosen from exceptionType and then overridden by noCheckType 1–3, which also reveals the reason
 * row. Every branch sets the background, text color and text again because rows are reused for
 * other items.
 */
package com.lk.produce.function.clock.detailclock.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lk.produce.R;
import com.lk.produce.function.clock.detailclock.entity.DetailClockEntity;

import java.util.List;

public class DetailClockAdapter extends BaseQuickAdapter<DetailClockEntity.ListDTO, BaseViewHolder> {


    /**
     * DetailActivity passes its own dataList here and calls notifyDataSetChanged after changing
     * it.
     */
    public DetailClockAdapter(int layoutResId, @Nullable List<DetailClockEntity.ListDTO> data) {
        super(layoutResId, data);

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void convert(@NonNull BaseViewHolder helper, DetailClockEntity.ListDTO item) {


        // Concatenating with "" turns a null name into the text "null" instead of throwing.
        helper.setText(R.id.tvName, "" + item.getName());
        // The time row is hidden for a null time, so a reused row does not keep the previous
        // item's time visible.
        if (item.getGoToWorkCheckingTime() == null) {
            helper.getView(R.id.ll_state1).setVisibility(View.GONE);
        } else {
            ((LinearLayout) helper.getView(R.id.ll_state1)).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_time1, "" + item.getGoToWorkCheckingTime());
        }
        if (item.getAfterWorkCheckingTime() == null) {
            helper.getView(R.id.ll_state2).setVisibility(View.GONE);
        } else {
            ((LinearLayout) helper.getView(R.id.ll_state2)).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_time2, "" + item.getAfterWorkCheckingTime());
        }
        // The badge follows exceptionType 0–6. Only 1 (正常) is blue. llStateDetail starts hidden
        // and only a noCheckType below shows it again. A value outside
        // 0–6 keeps the previous item's badge text and colors.
        ((LinearLayout) helper.getView(R.id.llStateDetail)).setVisibility(View.GONE);
        if (item.getExceptionType() == 0) {
            TextView tvCheckState = helper.getView(R.id.tvCheckState);
            LinearLayout llStateBg = helper.getView(R.id.llStateBg);
            llStateBg.setBackground(getContext().getResources().getDrawable(R.drawable.bg_clock_green_item));
            tvCheckState.setTextColor(getContext().getResources().getColor(R.color.color_green_check));
            helper.setText(R.id.tvCheckState, "未打卡");

        } else if (item.getExceptionType() == 1) {
            TextView tvCheckState = helper.getView(R.id.tvCheckState);
            LinearLayout llStateBg = helper.getView(R.id.llStateBg);
            llStateBg.setBackground(getContext().getResources().getDrawable(R.drawable.bg_clock_blue_item));
            tvCheckState.setTextColor(getContext().getResources().getColor(R.color.color_blue_check));
            helper.setText(R.id.tvCheckState, "正常");
            ((LinearLayout) helper.getView(R.id.llStateDetail)).setVisibility(View.GONE);
        } else if (item.getExceptionType() == 2) {
            // Codes 2 through 6 reuse code 0's green background and text color and differ only in
            // label. The labels match the ones onFilterSelected maps to the same codes.
            TextView tvCheckState = helper.getView(R.id.tvCheckState);
            LinearLayout llStateBg = helper.getView(R.id.llStateBg);
            llStateBg.setBackground(getContext().getResources().getDrawable(R.drawable.bg_clock_green_item));
            tvCheckState.setTextColor(getContext().getResources().getColor(R.color.color_green_check));
            helper.setText(R.id.tvCheckState, "迟到");
        } else if (item.getExceptionType() == 3) {
            TextView tvCheckState = helper.getView(R.id.tvCheckState);
            LinearLayout llStateBg = helper.getView(R.id.llStateBg);
            llStateBg.setBackground(getContext().getResources().getDrawable(R.drawable.bg_clock_green_item));
            tvCheckState.setTextColor(getContext().getResources().getColor(R.color.color_green_check));
            helper.setText(R.id.tvCheckState, "早退");
        } else if (item.getExceptionType() == 4) {
            TextView tvCheckState = helper.getView(R.id.tvCheckState);
            LinearLayout llStateBg = helper.getView(R.id.llStateBg);
            llStateBg.setBackground(getContext().getResources().getDrawable(R.drawable.bg_clock_green_item));
            tvCheckState.setTextColor(getContext().getResources().getColor(R.color.color_green_check));
            helper.setText(R.id.tvCheckState, "地点异常");

        } else if (item.getExceptionType() == 5) {

            TextView tvCheckState = helper.getView(R.id.tvCheckState);
            LinearLayout llStateBg = helper.getView(R.id.llStateBg);
            llStateBg.setBackground(getContext().getResources().getDrawable(R.drawable.bg_clock_green_item));
            tvCheckState.setTextColor(getContext().getResources().getColor(R.color.color_green_check));
            helper.setText(R.id.tvCheckState, "设备异常");

        } else if (item.getExceptionType() == 6) {
            TextView tvCheckState = helper.getView(R.id.tvCheckState);
            LinearLayout llStateBg = helper.getView(R.id.llStateBg);
            llStateBg.setBackground(getContext().getResources().getDrawable(R.drawable.bg_clock_green_item));
            tvCheckState.setTextColor(getContext().getResources().getColor(R.color.color_green_check));
            helper.setText(R.id.tvCheckState, "核算中");

        }
        // noCheckType 1, 2 or 3 replaces whatever badge exceptionType set with an orange one, and
        // it shows llStateDetail with the reason. Other values leave the exceptionType badge and
        // the reason row hidden.
        if (item.getNoCheckType() == 1) {
            TextView tvCheckState = helper.getView(R.id.tvCheckState);
            LinearLayout llStateBg = helper.getView(R.id.llStateBg);
            llStateBg.setBackground(getContext().getResources().getDrawable(R.drawable.bg_clock_orange_item));
            tvCheckState.setTextColor(getContext().getResources().getColor(R.color.color_orange_check));
            helper.setText(R.id.tvCheckState, "请假");
            ((LinearLayout) helper.getView(R.id.llStateDetail)).setVisibility(View.VISIBLE);
            helper.setText(R.id.tvReason, "" + item.getNoCheckReason());
        } else if (item.getNoCheckType() == 2) {
            TextView tvCheckState = helper.getView(R.id.tvCheckState);
            LinearLayout llStateBg = helper.getView(R.id.llStateBg);
            llStateBg.setBackground(getContext().getResources().getDrawable(R.drawable.bg_clock_orange_item));
            tvCheckState.setTextColor(getContext().getResources().getColor(R.color.color_orange_check));
            helper.setText(R.id.tvCheckState, "出差");
            ((LinearLayout) helper.getView(R.id.llStateDetail)).setVisibility(View.VISIBLE);
            helper.setText(R.id.tvReason, "" + item.getNoCheckReason());
        } else if (item.getNoCheckType() == 3) {
            TextView tvCheckState = helper.getView(R.id.tvCheckState);
            LinearLayout llStateBg = helper.getView(R.id.llStateBg);
            llStateBg.setBackground(getContext().getResources().getDrawable(R.drawable.bg_clock_orange_item));
            tvCheckState.setTextColor(getContext().getResources().getColor(R.color.color_orange_check));
            helper.setText(R.id.tvCheckState, "居家办公");
            ((LinearLayout) helper.getView(R.id.llStateDetail)).setVisibility(View.VISIBLE);
            helper.setText(R.id.tvReason, "" + item.getNoCheckReason());
        }
    }

}
