package com.pribetro.android.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * EditText for one paragraph that wraps over several lines: the keyboard's action key closes it
 * instead of starting a new line, and a listener hears when Back closes the keyboard.
 */
public class MultilineSingleTextEditText extends EditText {

    private OnCloseImeOnBack mImeCloseOnBackListener;

    public interface OnCloseImeOnBack {
        void onImeClosedOnBackPress();
    }

    public MultilineSingleTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        setHorizontallyScrolling(false);
        setMaxLines(Integer.MAX_VALUE);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public void setImeCloseOnBackListener(OnCloseImeOnBack listener) {
        mImeCloseOnBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mImeCloseOnBackListener != null) {
            mImeCloseOnBackListener.onImeClosedOnBackPress();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
