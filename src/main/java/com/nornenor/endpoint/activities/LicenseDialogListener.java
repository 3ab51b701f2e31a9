/*
 * Handles a dialog button for three different confirmations, keeping the needed objects in untyped
 * fields and casting them back on click. The five-argument constructor lets the caller choose the
 * id and what first and second hold, while the four-argument one fixes the layout for the licence
 * key case.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class LicenseDialogListener implements DialogInterface.OnClickListener {
    public final int id;
    public final AppCompatActivity activity;
    /**
     * What first and second hold depends on id: an EditText in first for 0, a String and a
     * TextView for 1, and two Function0 values for other ids.
     */
    public final Object first;
    public final Object second;
    public final EditText text;

    /**
     * The argument order differs from the field order: the EditText comes first here and the
     * activity third.
     */
    public LicenseDialogListener(EditText editText, Object object, AppCompatActivity appCompatActivity, Object object2, int n) {
        this.id = n;
        this.text = editText;
        this.first = object;
        this.activity = appCompatActivity;
        this.second = object2;
    }

    public LicenseDialogListener(LicenseActivity licenseActivity, String string, TextView textView, EditText editText) {
        // Always id 1. first holds the key and second the TextView for the licence Activate confirmation.
        this.id = 1;
        this.activity = licenseActivity;
        this.first = string;
        this.second = textView;
        this.text = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // A field whose runtime type does not match its id throws ClassCastException at the cast
        // in that branch.
        switch (this.id) {
            default: {
                // Any id other than 0 or 1 expects a UserRightsActivity and an Function0 in both
                // first and second.
                ((UserRightsActivity)this.activity).onAdminLoginOk(this.text, (Function0)this.first, (Function0)this.second);
                return;
            }
            case 1: {
                ((LicenseActivity)this.activity).onActivateKeyConfirmed((String)this.first, (TextView)this.second, this.text);
                return;
            }
            case 0: 
        }
        ((LicenseActivity)this.activity).onLicenseDialogClick(this.text, (EditText)this.first);
    }
}
