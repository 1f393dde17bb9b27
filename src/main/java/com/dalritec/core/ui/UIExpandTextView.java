package com.dalritec.core.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text folded to a few lines with an ellipsis; a tap unfolds it, another folds it again.
 */
public class UIExpandTextView extends AppCompatTextView {
    public static final int FOLDED_LINES = 4;
    public boolean expanded;

    public UIExpandTextView(Context context) {
        this(context, null);
    }

    public UIExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(FOLDED_LINES);
        setOnClickListener(v -> {
            expanded = !expanded;
            setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
        });
    }
}
