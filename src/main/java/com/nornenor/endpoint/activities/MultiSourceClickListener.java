/*
 * Handles clicks for four screens by calling an instance method on whichever stored object is the
 * activity, with the other two cast to views or a list. The activity's position changes by id:
 * third for 0 and the default, first for 2, and second for 1.
 */
package com.nornenor.endpoint.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public final class MultiSourceClickListener implements View.OnClickListener {
    public final int id;
    public final KeyEvent.Callback first;
    public final KeyEvent.Callback second;
    public final Object third;

    public MultiSourceClickListener(int id, KeyEvent.Callback first, KeyEvent.Callback second, Object third) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            default: {
                ((WriteTagActivity) this.third).onWriteClick((EditText) this.first, (TextView) this.second);
                return;
            }
            // Id 2 passes the stored radio button's view id rather than the clicked view, along
            // with the list held in third.
            case 2: {
                ((TagFinderSelectActivity) this.first).onSearchTypeChanged(((RadioButton) this.second).getId(), (ArrayList) this.third);
                return;
            }
            case 1: {
                ((RfidSettingsActivity) this.second).addSpecialDPrefix((EditText) this.first, (EditText) this.third);
                return;
            }
            case 0: 
        }
        ((LicenseActivity) this.third).onLicenseKeyClick((EditText) this.first, (TextView) this.second);
    }
}
