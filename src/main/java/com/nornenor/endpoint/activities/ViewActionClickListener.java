/*
 * One listener type shared by several screens and text-field helpers. The target is held as
 * Object, and its real type depends on the selector. onClick casts it before calling. Selectors 0
 * to 10 pass the target and the clicked view to static methods of various activities. Selector 12,
 * selector 13 and the default branch act directly on helper objects from the textfield package. A
 * selector paired with the wrong target type throws ClassCastException on click, not at
 * construction.
 */
package com.nornenor.endpoint.activities;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import textfield.FieldValidator;
import textfield.PasswordToggle;
import textfield.SearchFilter;

// Click listeners for several screens and text-field helpers; the selector picks the target type and action.
public final class ViewActionClickListener implements View.OnClickListener {
    public final int selector;

    /**
     * Must be the type the selector casts to. Nothing checks this when the listener is built.
     */
    public final Object target;

    public ViewActionClickListener(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                DetectTagActivity.onBackClick((DetectTagActivity) this.target, view);
                return;
            case 1:
                FileSelectionActivity.closeOnClick((FileSelectionActivity) this.target, view);
                return;
            case 2:
                InventoryToolsActivity.finishOnClick((InventoryToolsActivity) this.target, view);
                return;
            case 3:
                PasswordActivity.closeOnClick((PasswordActivity) this.target, view);
                return;
            case 4:
                PrintToolsActivity.closeOnClick((PrintToolsActivity) this.target, view);
                return;
            case 5:
                RfidSettingsActivity.onBackClicked((RfidSettingsActivity) this.target, view);
                return;
            case 6:
                SettingsMenuActivity.invokeClickAction((androidx.room.b_2) this.target, view);
                return;
            case 7:
                SpecialToolsActivity.closeOnClick((SpecialToolsActivity) this.target, view);
                return;
            case 8:
                SyncToolsActivity.closeOnClick((SyncToolsActivity) this.target, view);
                return;
            case 9:
                TerminalSettingsActivity.onBackClick((TerminalSettingsActivity) this.target, view);
                return;
            case 10:
                UhfToolsActivity.finishActivity((UhfToolsActivity) this.target, view);
                return;
            case 11:
                ((com.google.android.material.datepicker.s_2) this.target).a();
                throw null;
            case 12:
                // Clears the search field and then reapplies the filter, so the filtered list
                // reflects the empty query.
                SearchFilter searchFilter = (SearchFilter) this.target;
                EditText editText = searchFilter.editText;
                // If the field itself is null, neither clearing nor filtering happens. If only its
                // text is null, the filter still runs.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    searchFilter.applyFilter();
                    return;
                }
                return;
            case 13:
                ((FieldValidator) this.target).validate();
                return;
            default:
                // Toggles password visibility. If the current transformation is a
                // PasswordTransformationMethod, it is removed so the text shows. Otherwise a
                // password transformation is set and the text is masked.
                PasswordToggle passwordToggle = (PasswordToggle) this.target;
                TextView textView = passwordToggle.textView;
                if (textView != null) {
                    // Reads the cursor position before changing the transformation so the caret
                    // can be put back afterwards.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordToggle.textView;
                    if (textView2 != null && (textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordToggle.textView.setTransformationMethod(null);
                    } else {
                        passwordToggle.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // TextView.getSelectionEnd returns -1 when there is no selection or cursor, so
                    // the restore is skipped then. Example: with the caret at 5, setSelection(5)
                    // restores it after the toggle.
                    if (selectionEnd >= 0) {
                        passwordToggle.textView.setSelection(selectionEnd);
                    }
                    passwordToggle.applyFilter();
                    return;
                }
                // With no text view attached, the toggle does nothing and applyFilter is not
                // called.
                return;
        }
    }
}
