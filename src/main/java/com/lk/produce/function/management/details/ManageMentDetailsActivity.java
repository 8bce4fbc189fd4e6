/*
 * Details screen that reads the "title" extra, adds tabs to the TabLayout according to which of
 * five fixed titles it got, and shows the title with 详情 appended in the header. initViews must
 * bind titleView and tabLayout before initData uses them. The checks are separate ifs on distinct
 * literals, so at most one branch adds tabs; an unknown title adds none but still sets the header.
 */
package com.lk.produce.function.management.details;

import android.content.Intent;
import android.widget.TextView;

import com.example.mvpcore.BaseMvpActivity;
import com.example.mvpcore.BasePresenter;
import com.google.android.material.tabs.TabLayout;
import com.lk.produce.R;

public class ManageMentDetailsActivity extends BaseMvpActivity {

    public TextView titleView;
    public TabLayout tabLayout;

    @Override
    public void initViews() {
        titleView = findViewById(R.id.title);
        tabLayout = findViewById(R.id.tabLayout);
    }

    @Override
    public void initData() {
        // The extra must be present: title.equals is called on it directly, so an Intent without
        // "title" throws NullPointerException here.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (title.equals("考勤管理")){
            tabLayout.addTab(tabLayout.newTab().setText("上下班规定"));
            tabLayout.addTab(tabLayout.newTab().setText("出差/外出规定"));
            tabLayout.addTab(tabLayout.newTab().setText("加班规定"));
        }
        if (title.equals("假期管理")){
            tabLayout.addTab(tabLayout.newTab().setText("假期规定"));
            tabLayout.addTab(tabLayout.newTab().setText("旷工规定"));
        }
        if (title.equals("财务管理")){
            tabLayout.addTab(tabLayout.newTab().setText("假期规定"));
            tabLayout.addTab(tabLayout.newTab().setText("旷工规定"));
        }
        if (title.equals("采购管理")){
            tabLayout.addTab(tabLayout.newTab().setText("假期规定"));
            tabLayout.addTab(tabLayout.newTab().setText("旷工规定"));
        }
        if (title.equals("人事管理")){
            tabLayout.addTab(tabLayout.newTab().setText("假期规定"));
            tabLayout.addTab(tabLayout.newTab().setText("旷工规定"));
        }

        titleView.setText(title+"详情");
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manage_ment_details;
    }

    @Override
    public void onSuccess(Object data) {

    }

    @Override
    public void onError(Object error) {

    }
}
