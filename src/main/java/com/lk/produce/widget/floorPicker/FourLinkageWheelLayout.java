/*
 * Four chained wheel pickers whose lists come from a FourLinkageProvider, where the list of each
 * lower wheel depends on the indices chosen above it. The four index fields are the shared state:
 * a selection on one wheel resets every lower index to 0, reloads the lower wheels from the
 * provider, and then reports all four current items to the layout's listener. setData installs the
 * provider, applies its level visibility and turns any values kept by an earlier setSelectedValues
 * into indices before it loads all the wheels. While one wheel reports a non-zero scroll state,
 * the other three are disabled.
 */
package com.lk.produce.widget.floorPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.gzuliyujiang.wheelpicker.widget.BaseWheelLayout;
import com.github.gzuliyujiang.wheelview.widget.WheelView;
import com.lk.produce.R;

import linkage.FourLinkageProvider;
import linkage.OnFourLinkageSelectedListener;

import java.util.Arrays;
import java.util.List;

public class FourLinkageWheelLayout extends BaseWheelLayout {

    public WheelView firstWheel;
    public WheelView secondWheel;
    public WheelView thirdWheel;
    public WheelView fourWheel;

    public TextView firstLabel;
    public TextView secondLabel;
    public TextView thirdLabel;
    public TextView fourLabel;
    public ProgressBar loadingView;

    /**
     * Selections given to setSelectedValues before any provider exists; setData turns them into
     * indices, and they are not cleared afterwards.
     */
    public Object firstValue;
    public Object secondValue;
    public Object thirdValue;
    public Object fourValue;

    /**
     * Each index is relative to those above it: secondIndex points into
     * linkageSecondData(firstIndex), and thirdIndex points into linkageThirdData(firstIndex,
     * secondIndex), and so on down.
     */
    public int firstIndex;
    public int secondIndex;
    public int thirdIndex;
    public int fourIndex;

    public FourLinkageProvider dataProvider;
    /**
     * Separate from the picker dialog's listener, and notified after every wheel selection.
     */
    public OnFourLinkageSelectedListener linkageListener;

    public FourLinkageWheelLayout(Context context) {
        super(context);
    }

    public FourLinkageWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FourLinkageWheelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int provideLayoutRes() {
        return R.layout.four_view_wheel_linkage_picker;
    }

    @CallSuper
    @Override
    public void onInit(@NonNull Context context) {
        firstWheel = findViewById(R.id.wheel_linkage_picker_first);
        secondWheel = findViewById(R.id.wheel_linkage_picker_second);
        thirdWheel = findViewById(R.id.wheel_linkage_picker_third);
        fourWheel = findViewById(R.id.wheel_linkage_picker_four);
        firstLabel = findViewById(R.id.wheel_linkage_picker_first_label);
        secondLabel = findViewById(R.id.wheel_linkage_picker_second_label);
        thirdLabel = findViewById(R.id.wheel_linkage_picker_third_label);
        fourLabel = findViewById(R.id.wheel_linkage_picker_four_label);
        loadingView = findViewById(R.id.wheel_linkage_picker_loading);
    }

    @CallSuper
    @Override
    public void onAttributeSet(@NonNull Context context, @Nullable AttributeSet attrs) {
        // This needs the views found in onInit. Attribute indices 0, 3, 4 and 2 are the labels for the
        // first to fourth wheel. Indices 1 and 5 set the visibility of the first and third wheel.
        // The fourth wheel's visibility is not read here; setData sets it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FourLinkageWheelLayout);
        setFirstVisible(ta.getBoolean(1, true));
        setThirdVisible(ta.getBoolean(5, true));
        String firstLabelValue = ta.getString(0);
        String secondLabelValue = ta.getString(3);
        String thirdLabelValue = ta.getString(4);
        String fourLabelValue = ta.getString(2);
        ta.recycle();
        setLabels(firstLabelValue, secondLabelValue, thirdLabelValue,fourLabelValue);
    }

    @CallSuper
    @Override
    public List<WheelView> provideWheelViews() {
        return Arrays.asList(firstWheel, secondWheel, thirdWheel,fourWheel);
    }

    @CallSuper
    @Override
    public void onWheelScrollStateChanged(WheelView view, int position) {
        // Any non-zero state on the reporting wheel disables the other three wheels, and a state
        // of 0 enables them again.
        if (view.getId() == R.id.wheel_linkage_picker_first) {
            secondWheel.setEnabled(position == 0);
            thirdWheel.setEnabled(position == 0);
            fourWheel.setEnabled(position == 0);
        } else if (view.getId() == R.id.wheel_linkage_picker_second) {
            firstWheel.setEnabled(position == 0);
            thirdWheel.setEnabled(position == 0);
            fourWheel.setEnabled(position == 0);
        } else if (view.getId() == R.id.wheel_linkage_picker_third) {
            firstWheel.setEnabled(position == 0);
            secondWheel.setEnabled(position == 0);
            fourWheel.setEnabled(position == 0);
        } else if (view.getId() == R.id.wheel_linkage_picker_four) {
            firstWheel.setEnabled(position == 0);
            secondWheel.setEnabled(position == 0);
            thirdWheel.setEnabled(position == 0);
        }
    }

    @CallSuper
    @Override
    public void onWheelSelected(WheelView view, int position) {
        // Example: moving the first wheel to 2 sets the indices to 2, 0, 0, 0 and reloads wheels
        // two to four with linkageSecondData(2), linkageThirdData(2, 0) and linkageFourData(2, 0,
        // 0).
        if (view.getId() == R.id.wheel_linkage_picker_first) {
            firstIndex = position;
            secondIndex = 0;
            thirdIndex = 0;
            fourIndex = 0;
            setSecondData();
            setThirdData();
            setFourData();
            notifyLinkageSelected();
        } else if (view.getId() == R.id.wheel_linkage_picker_second) {
            // firstIndex is kept, so the third and fourth lists are keyed on it together with the
            // new second index.
            secondIndex = position;
            thirdIndex = 0;
            fourIndex = 0;
            setThirdData();
            setFourData();
            notifyLinkageSelected();
        } else if (view.getId() == R.id.wheel_linkage_picker_third) {
            thirdIndex = position;
            fourIndex = 0;
            setFourData();
            notifyLinkageSelected();
        } else if (view.getId() == R.id.wheel_linkage_picker_four) {
            // Nothing lies below the fourth wheel, so only its index is stored before the listener
            // is notified.
            fourIndex = position;
            notifyLinkageSelected();
        }
    }

    public final void setFirstData() {
        // dataProvider is set only in setData. Before that, every loader here, and onWheelSelected through them,
        // throws on the null provider.
        firstWheel.setData(dataProvider.provideFirstData());
        // setDefaultPosition selects the stored index in the newly set list; every loader reads
        // the index fields, not the current items of the wheels.
        firstWheel.setDefaultPosition(firstIndex);
    }

    public final void setSecondData() {
        secondWheel.setData(dataProvider.linkageSecondData(firstIndex));
        secondWheel.setDefaultPosition(secondIndex);
    }

    public final void setThirdData() {
        // When the provider hides the third level, the third wheel keeps its old list, but
        // thirdIndex, which selections above reset to 0, is still passed to the fourth level's
        // lookup.
        if (!dataProvider.thirdLevelVisible()) {
            return;
        }
        thirdWheel.setData(dataProvider.linkageThirdData(firstIndex, secondIndex));
        thirdWheel.setDefaultPosition(thirdIndex);
    }

    public final void setFourData() {
        // A hidden fourth level leaves the fourth wheel's list untouched.
        if (!dataProvider.fourLevelVisible()) {
            return;
        }
        fourWheel.setData(dataProvider.linkageFourData(firstIndex, secondIndex, thirdIndex));
        fourWheel.setDefaultPosition(fourIndex);
    }

    public void setData(@NonNull FourLinkageProvider provider) {
        // Provider visibility overrides the first and third wheel visibility read from XML
        // attributes; the second wheel has no visibility setter in this class.
        setFirstVisible(provider.firstLevelVisible());
        setThirdVisible(provider.thirdLevelVisible());
        setFourVisible(provider.fourLevelVisible());
        // The lookups run in this order because each one uses the indices just found; a null
        // stored value leaves that index as it was, which is 0 unless it was set earlier.
        if (firstValue != null) {
            firstIndex = provider.findFirstIndex(firstValue);
        }
        if (secondValue != null) {
            secondIndex = provider.findSecondIndex(firstIndex, secondValue);
        }
        if (thirdValue != null) {
            thirdIndex = provider.findThirdIndex(firstIndex, secondIndex, thirdValue);
        }
        if (fourValue != null) {
            fourIndex = provider.findFourIndex(firstIndex, secondIndex, thirdIndex,fourValue);
        }
        // The provider has to be stored before the loaders run, since each of them reads
        // dataProvider.
        dataProvider = provider;
        setFirstData();
        setSecondData();
        setThirdData();
        setFourData();
    }

    public void setFirstVisible(boolean visible) {
        // The wheel and its label are shown or removed together, and GONE also frees their space.
        if (visible) {
            firstWheel.setVisibility(VISIBLE);
            firstLabel.setVisibility(VISIBLE);
        } else {
            firstWheel.setVisibility(GONE);
            firstLabel.setVisibility(GONE);
        }
    }

    public void setThirdVisible(boolean visible) {
        if (visible) {
            thirdWheel.setVisibility(VISIBLE);
            thirdLabel.setVisibility(VISIBLE);
        } else {
            thirdWheel.setVisibility(GONE);
            thirdLabel.setVisibility(GONE);
        }
    }

    public void setFourVisible(boolean visible) {
        if (visible) {
            fourWheel.setVisibility(VISIBLE);
            fourLabel.setVisibility(VISIBLE);
        } else {
            fourWheel.setVisibility(GONE);
            fourLabel.setVisibility(GONE);
        }
    }

    public void setOnLinkageSelectedListener(OnFourLinkageSelectedListener listener) {
        this.linkageListener = listener;
    }

    public final void notifyLinkageSelected() {
        if (linkageListener == null) {
            return;
        }
        // Posting defers reading the four current items until after the reload in onWheelSelected
        // has returned.
        thirdWheel.post(new Runnable() {
            @Override
            public void run() {
                Object firstItem = firstWheel.getCurrentItem();
                Object secondItem = secondWheel.getCurrentItem();
                Object thirdItem = thirdWheel.getCurrentItem();
                Object fourItem = fourWheel.getCurrentItem();
                linkageListener.onLinkageSelected(firstItem, secondItem, thirdItem,fourItem);
            }
        });
    }

    public void setSelectedValues(Object first, Object second, Object third,Object fourth) {
        // With a provider, the indices are looked up in order and all four wheels reload at once,
        // without notifying the listener; without one, the values are only stored. Example:
        // calling setSelectedValues(a, b, c, d) before setData leaves the indices untouched until
        // setData maps a, then b under the index found for a, and so on.
        if (dataProvider != null) {
            firstIndex = dataProvider.findFirstIndex(first);
            secondIndex = dataProvider.findSecondIndex(firstIndex, second);
            thirdIndex = dataProvider.findThirdIndex(firstIndex, secondIndex, third);
            fourIndex = dataProvider.findFourIndex(firstIndex, secondIndex, thirdIndex,fourth);
            setFirstData();
            setSecondData();
            setThirdData();
            setFourData();
        } else {
            firstValue = first;
            secondValue = second;
            thirdValue = third;
            fourValue = fourth;
        }
    }


    public void setLabels(CharSequence firstText, CharSequence secondText, CharSequence thirdText,CharSequence fourText) {
        // All four labels are set together; onAttributeSet passes null for any attribute missing
        // from the XML, and TextView shows null as empty text.
        firstLabel.setText(firstText);
        secondLabel.setText(secondText);
        thirdLabel.setText(thirdText);
        fourLabel.setText(fourText);
    }

    public final TextView getFirstLabelView() {
        return firstLabel;
    }

    public final TextView getSecondLabelView() {
        return secondLabel;
    }

    public final TextView getThirdLabelView() {
        return thirdLabel;
    }

    public final TextView getFourLabelView() {
        return fourLabel;
    }

    public final ProgressBar getLoadingView() {
        return loadingView;
    }

    /**
     * The wheel getters return the views bound in onInit; the picker dialog reads their current
     * items when OK is pressed.
     */
    public final WheelView getFirstWheelView() {
        return firstWheel;
    }

    public final WheelView getSecondWheelView() {
        return secondWheel;
    }

    public final WheelView getThirdWheelView() {
        return thirdWheel;
    }

    public final WheelView getFourWheelView() {
        return fourWheel;
    }
}
