/*
 * Lets a listener on editable text be written as one subclass with a single method.
 */
package com.britelin.zhujiang.interfaces;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 只关心 onTextChanged 的 TextWatcher，其余两个回调为空实现
 */
public abstract class OnTextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Redeclared abstract so each concrete subclass must supply it.
     */
    @Override
    public abstract void onTextChanged(CharSequence s, int start, int before, int count);

    @Override
    public void afterTextChanged(Editable s) {
    }
}
