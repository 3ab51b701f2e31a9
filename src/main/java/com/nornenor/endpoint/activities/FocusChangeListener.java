/*
 * Reacts to focus changes with one of three actions chosen by id, each casting the untyped first
 * field to the type that action needs. Id 0 passes the view and focus state to
 * PrintEncodeActivity, so first must hold a PrintEncodeActivity for that id, or the cast throws
 * ClassCastException.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int id;
    public final Object first;

    public FocusChangeListener(Object object, int n) {
        this.id = n;
        this.first = object;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.id) {
            default: {
                g0.k_2 delegate = (g0.k_2) this.first;
                delegate.l = hasFocus;
                delegate.p();
                if (!hasFocus) {
                    delegate.s(false);
                    delegate.m = false;
                }
                return;
            }
            case 1: {
                g0.c_2 delegate = (g0.c_2) this.first;
                delegate.s(delegate.t());
                return;
            }
            case 0: 
        }
        PrintEncodeActivity.onFieldFocusChange((PrintEncodeActivity) this.first, view, hasFocus);
    }
}
