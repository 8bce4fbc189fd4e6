/*
 * Menu screen that binds five rows from activity_manage_ment and opens ManageMentDetailsActivity
 * for whichever row is tapped. initViews looks up the rows and initData then attaches a listener
 * to each, so initViews has to run first or the listener calls hit null fields. Every listener
 * builds the same Intent and differs only in the "title" extra, which the details screen both
 * compares against fixed strings and shows in its header. No presenter is created, and the success
 * and error callbacks do nothing.
 */
package com.lk.produce.function.management;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.example.mvpcore.BaseMvpActivity;
import com.example.mvpcore.BasePresenter;
import com.lk.produce.R;
import com.lk.produce.function.management.details.ManageMentDetailsActivity;

public class ManageMentActivity extends BaseMvpActivity {

    public LinearLayout attendanceLayout;
    public LinearLayout leaveLayout;
    public LinearLayout financeLayout;
    public LinearLayout purchaseLayout;
    public LinearLayout personnelLayout;

    @Override
    public void initViews() {
        attendanceLayout = findViewById(R.id.attendance_layout);
        leaveLayout = findViewById(R.id.leave_layout);
        financeLayout = findViewById(R.id.finance_layout);
        purchaseLayout = findViewById(R.id.purchase_layout);
        personnelLayout = findViewById(R.id.personnel_layout);
    }

    @Override
    public void initData() {
        // Each title string below must match one of the literals ManageMentDetailsActivity
        // compares against, character for character; any other text opens a details screen with no
        // tabs added.
        attendanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManageMentActivity.this, ManageMentDetailsActivity.class);
                intent.putExtra("title","考勤管理");
                startActivity(intent);
            }
        });
        leaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManageMentActivity.this, ManageMentDetailsActivity.class);
                intent.putExtra("title","假期管理");
                startActivity(intent);
            }
        });
        financeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManageMentActivity.this, ManageMentDetailsActivity.class);
                intent.putExtra("title","财务管理");
                startActivity(intent);
            }
        });
        purchaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManageMentActivity.this, ManageMentDetailsActivity.class);
                intent.putExtra("title","采购管理");
                startActivity(intent);
            }
        });
        personnelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManageMentActivity.this, ManageMentDetailsActivity.class);
                intent.putExtra("title","人事管理");
                startActivity(intent);

            }
        });
    }

    /**
     * Returning null leaves this screen without a presenter; it only navigates, so onSuccess and
     * onError have nothing to handle.
     */
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manage_ment;
    }

    @Override
    public void onSuccess(Object data) {

    }

    @Override
    public void onError(Object error) {

    }
}
