/*
 * Turns an EditText into a number-only field capped at six characters that hands the listener the
 * whole code each time the text reaches that length. init must be called after construction to set
 * the input type, length filter and watcher; the constructors alone leave a plain edit text.
 */
package com.lk.produce.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Code input: a number field of CODE_LENGTH digits that reports the code once all digits are in.
 */
public class VerCodeInputView extends AppCompatEditText {

    private static final int CODE_LENGTH = 6;

    private OnCompleteListener onCompleteListener;

    public VerCodeInputView(Context context) {
        super(context);
    }

    public VerCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit that leaves exactly six characters, so changing a digit in a
                // full field reports the code again; with no listener set, nothing happens.
                if (s.length() == CODE_LENGTH && onCompleteListener != null) {
                    onCompleteListener.onComplete(s.toString());
                }
            }
        });
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public interface OnCompleteListener {
        void onComplete(String content);
    }
}
