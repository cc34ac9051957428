// Stand-in for PinView: a row of six one-digit boxes; typing moves to the next box, and filling the
// last one tells the OnPinCompletedListener the whole pin. getText/setText read and set the whole pin.
package com.gne.www.lib;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PinView extends LinearLayout {
    private static final int BOXES = 6;
    private final EditText[] boxes = new EditText[BOXES];
    private OnPinCompletedListener listener;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < BOXES; i++) {
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.setEms(1);
            final int next = i + 1;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) return;
                    if (next < BOXES) boxes[next].requestFocus();
                    else if (listener != null && getText().length() == BOXES) listener.onPinCompleted(getText());
                }
            });
            boxes[i] = box;
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnPinCompletionListener(OnPinCompletedListener listener) {
        this.listener = listener;
    }

    public String getText() {
        StringBuilder pin = new StringBuilder();
        for (EditText box : boxes) pin.append(box.getText());
        return pin.toString();
    }

    public void setText(String pin) {
        for (int i = 0; i < BOXES; i++) boxes[i].setText(i < pin.length() ? pin.substring(i, i + 1) : "");
        boxes[Math.min(pin.length(), BOXES - 1)].requestFocus();
    }
}
