/*
 * Enables a button only when three things hold: every bound text view has non-blank text, every
 * listed checkbox is checked, and isInputValid agrees. Each bound view gets a ClearTextWatcher
 * that shows its optional clear icon while it has text and recomputes the button state on each
 * edit. Checkboxes count only if placed in checkBoxes and given this controller as their change
 * listener. setButton stores the button and computes its state at once.
 */
package app.common2;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClearButtonController implements CompoundButton.OnCheckedChangeListener {

    // 输入框和删除图标的映射关系
    public Map<TextView, View> clearViewMap = new HashMap<>();
    // 控制按钮
    public Button button;
    // 控制按钮的多个 CheckBox 组件
    public List<CheckBox> checkBoxes;

    public ClearButtonController bindTextView(@NonNull TextView textView) {
        // The text view still counts toward the all-filled check even without a clear icon.
        return bindTextViewWithClear(textView, null);
    }

    public ClearButtonController bindTextViewWithClear(@NonNull TextView textView, @Nullable View clearView) {
        textView.addTextChangedListener(new ClearTextWatcher(textView));

        if (clearView != null) {
            // The icon starts hidden. Clicking it sets null text, which fires the watcher, hides
            // the icon again and recomputes the button.
            clearView.setVisibility(View.GONE);
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setText(null);
                }
            });
        }

        clearViewMap.put(textView, clearView);
        return this;
    }

    public final void updateButtonState() {
        // 检查所有输入框是否有内容
        boolean allTextFilled = true;

        for (Map.Entry<TextView, View> entry : clearViewMap.entrySet()) {
            TextView textView = entry.getKey();
            // Trimming makes whitespace-only text count as empty, so a field holding "  " keeps
            // the button disabled.
            if (textView != null && TextUtils.isEmpty(textView.getText().toString().trim())) {
                allTextFilled = false;
                break;
            }
        }

        // 检查所有选择框是否被选中
        boolean allChecked = true;
        if (checkBoxes != null && checkBoxes.size() > 0) {

            for (CheckBox checkBox : checkBoxes) {
                if (checkBox != null && !checkBox.isChecked()) {
                    allChecked = false;
                    break;
                }
            }
        }

        // 检查输入合法性
        boolean isInputValid = isInputValid();

        if (button != null) {
            button.setEnabled(allTextFilled && allChecked && isInputValid);
        }
    }

    public boolean isInputValid() {
        throw null;
    }

    // 编辑框输入变化监听器
    public class ClearTextWatcher implements TextWatcher {
        public TextView textView;

        public ClearTextWatcher(TextView editText) {
            this.textView = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            View view = clearViewMap.get(textView);
            if (view != null) {
                // Uses the raw length, so a field holding only spaces shows its icon even though
                // it still counts as empty for the button.
                if (s.length() > 0) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
            updateButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * The state is computed right away, so the button reflects fields that were filled before it
     * was set.
     */
    public void setButton(Button btn) {
        this.button = btn;
        updateButtonState();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateButtonState();
    }
}
