/*
 * Forwards a compound button's checked-state changes to one of two static RfidSettingsActivity
 * handlers, passing the captured views and both t_2 references; kind 0 picks onBtSourceToggled,
 * and any other value picks onBtSourceChanged.
 */
package com.nornenor.endpoint.activities

import android.widget.CompoundButton
import android.widget.RadioButton
import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.t_2

class RfidCheckChangeListener(
    val radioButton: RadioButton,
    val view: View,
    val textView: TextView,
    val firstRef: t_2,
    val secondRef: t_2,
    val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> RfidSettingsActivity.onBtSourceToggled(radioButton, view, textView, firstRef, secondRef, button, isChecked)
            else -> RfidSettingsActivity.onBtSourceChanged(radioButton, view, textView, firstRef, secondRef, button, isChecked)
        }
    }
}
