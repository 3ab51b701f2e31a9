/*
 * Wraps RfidSettingsActivity.onReaderSelected as a two-argument function with captured views and
 * references; both arguments must be Strings, or the casts throw.
 */
package com.nornenor.endpoint.activities

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import kotlin.jvm.internal.t_2

class RfidSettingsCallback(
    val radioButton: RadioButton,
    val view: View,
    val textView: TextView,
    val firstRef: t_2,
    val secondRef: t_2
) : (Any?, Any?) -> Any? {

    override fun invoke(first: Any?, second: Any?): Any? {
        return RfidSettingsActivity.onReaderSelected(firstRef, secondRef, radioButton, view, textView, first as String, second as String)
    }
}
