/*
 * Text watcher that shows the given clear button while its field holds text and hides it when the
 * field is empty; only afterTextChanged does anything.
 */
package com.valteza.teacher.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入框有内容时显示清除按钮,为空时隐藏
 */
public class ClearBtnTextWatcher implements TextWatcher {
    private View clearBtn;

    public ClearBtnTextWatcher(View clearBtn) {
        this.clearBtn = clearBtn;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as
        // text comes and goes.
        clearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
