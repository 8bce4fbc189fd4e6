/*
 * A ConstraintLayout subclass that only forwards the three standard view constructors and adds no
 * behaviour of its own.
 */
package com.example.commonsdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class HideKeyBoardView extends ConstraintLayout {

    public HideKeyBoardView(@NonNull  Context context) {
        super(context);
    }

    public HideKeyBoardView(@NonNull  Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);
    }

    public HideKeyBoardView(@NonNull  Context context, @Nullable  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
