/*
 * RecyclerView subclass that caps its measured height at the given height minus a fixed tab
 * height. The one-argument constructor passes a null attribute set to the two-argument one.
 */
package com.lk.produce.function.sale;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lk.produce.R;
import com.lk.produce.widget.StateRecyclerView;

public class SalaryRecyclerView extends StateRecyclerView {
    public SalaryRecyclerView(@NonNull Context context) {
        this(context,null);
    }

    public SalaryRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SalaryRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // getDimensionPixelSize already returns an int, so adding 0.5f and casting back leaves
        // that same value.
        int tabHeight = (int)(getResources().getDimensionPixelSize(R.dimen.iov_50px)+0.5f);
        int height = MeasureSpec.getSize(heightSpec)-tabHeight;
        // AT_MOST lets the content be shorter than the cap. For example, a 1000px spec with a
        // dimension that resolves to 50px allows at most 950px.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }
}
