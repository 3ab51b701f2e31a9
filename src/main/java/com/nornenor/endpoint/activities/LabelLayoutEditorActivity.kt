/*
 * Edits the label layout templates held by LayoutStore. A spinner picks one; boxes show its name,
 * width and height in mm, and each field gets a row with a shown checkbox and number boxes for X
 * %, Y % and font size. Edits change the template objects in the templates list in memory: field
 * rows apply on each keystroke or checkbox change, while name, width and height apply when their
 * box loses focus, and only Save writes the list to LayoutStore. index chooses current from
 * templates, and select, showTemplates and showTemplate keep the spinner and boxes in step with
 * it.
 */
package com.nornenor.endpoint.activities

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.LabelField
import com.nornenor.endpoint.common.LabelLayoutTemplate
import com.nornenor.endpoint.common.LayoutStore

/**
 * Label layout editor: pick a stored layout, edit its name, size (mm) and fields, save the
 * layouts, make one the active layout, create a custom one or delete one (LayoutStore).
 */
class LabelLayoutEditorActivity : AppCompatActivity() {

    companion object {
        @JvmStatic fun onBackClicked(act: LabelLayoutEditorActivity, view: View) = act.finish()

        @JvmStatic fun onSetActiveClicked(act: LabelLayoutEditorActivity, view: View) {
            // Marks the shown layout active by id; pending edits to it are not saved by this.
            LayoutStore.setActiveId(act, act.current.id)
            act.showActive()
        }

        @JvmStatic fun onSaveClicked(act: LabelLayoutEditorActivity, view: View) {
            // The boxes still holding the focus have not been applied yet.
            onDisplayNameFocusChanged(act, act.etName, false)
            onWidthFocusChanged(act, act.etWidth, false)
            onHeightFocusChanged(act, act.etHeight, false)
            // Writes every template in the list, not only the shown one.
            LayoutStore.save(act, act.templates)
            // Rebuilds the spinner so a changed display name appears in it.
            act.showTemplates()
            Toast.makeText(act, "Layout saved", Toast.LENGTH_SHORT).show()
        }

        @JvmStatic fun onNewTemplateClicked(act: LabelLayoutEditorActivity, view: View) {
            // The dialog's own boxes, separate from the editor boxes; read only when Create is
            // pressed.
            val etNewWidth = act.numberInput("Width (mm)")
            val etNewHeight = act.numberInput("Height (mm)")
            val box = LinearLayout(act).apply {
                orientation = LinearLayout.VERTICAL
                addView(etNewWidth)
                addView(etNewHeight)
            }
            AlertDialog.Builder(act, R.style.Theme_EndPoint_Dialog)
                .setTitle("New label layout")
                .setView(box)
                .setPositiveButton("Create") { d, which -> onCreateTemplateConfirmed(etNewWidth, etNewHeight, act, d, which) }
                .setNegativeButton("Cancel", null)
                .show()
        }

        @JvmStatic fun onDeleteTemplateClicked(act: LabelLayoutEditorActivity, view: View) {
            // Captured now, so Delete removes the layout that was shown when the dialog opened.
            val template = act.current
            AlertDialog.Builder(act, R.style.Theme_EndPoint_Dialog)
                .setTitle("Delete layout")
                .setMessage("Delete \"${template.displayName}\"?")
                .setPositiveButton("Delete") { d, which -> onDeleteTemplateConfirmed(act, template, d, which) }
                .setNegativeButton("Cancel", null)
                .show()
        }

        @JvmStatic fun onCreateTemplateConfirmed(etWidth: EditText, etHeight: EditText, act: LabelLayoutEditorActivity,
                                                 dialog: DialogInterface, which: Int) {
            // Empty or non-whole input gives null: "60" gives 60, while "6.5" or "" gives null.
            val width = etWidth.text.toString().trim().toIntOrNull()
            val height = etHeight.text.toString().trim().toIntOrNull()
            if (width == null || height == null) {
                // The dialog still closes on its positive button, so the user has to open it
                // again.
                Toast.makeText(act, "Enter the width and height in mm", Toast.LENGTH_SHORT).show()
                return
            }
            val template = LabelLayoutTemplate.custom(width, height)
            LayoutStore.addAndActivate(act, template)
            // Reloaded so the list holds the new template before select looks up its id.
            act.templates = LayoutStore.load(act)
            act.select(template.id)
        }

        @JvmStatic fun onDeleteTemplateConfirmed(act: LabelLayoutEditorActivity, template: LabelLayoutTemplate,
                                                 dialog: DialogInterface, which: Int) {
            LayoutStore.deleteById(act, template.id)
            // Reloaded after the deletion so the removed layout leaves the spinner.
            act.templates = LayoutStore.ensureDefaults(act)
            // Shows whatever the store reports as active; select falls back to the first layout if
            // that id is not in the list.
            act.select(LayoutStore.active(act).id)
        }

        @JvmStatic fun onWidthFocusChanged(act: LabelLayoutEditorActivity, view: View, hasFocus: Boolean) {
            // Applied only on focus loss; text that is not a whole number leaves the stored width
            // unchanged.
            if (!hasFocus) act.etWidth.text.toString().trim().toIntOrNull()?.let { act.current.widthMm = it }
        }

        @JvmStatic fun onHeightFocusChanged(act: LabelLayoutEditorActivity, view: View, hasFocus: Boolean) {
            if (!hasFocus) act.etHeight.text.toString().trim().toIntOrNull()?.let { act.current.heightMm = it }
        }

        @JvmStatic fun onDisplayNameFocusChanged(act: LabelLayoutEditorActivity, view: View, hasFocus: Boolean) {
            // A blank name keeps the previous name rather than clearing it.
            if (!hasFocus) act.current.displayName = act.etName.text.toString().trim().ifBlank { act.current.displayName }
        }

        @JvmStatic fun onFieldCheckedChanged(field: LabelField, button: CompoundButton, checked: Boolean) {
            // Applies at once in memory; only Save writes it.
            field.enabled = checked
        }

        // Called through LabelFieldFunction, a (Int) -> Unit whose invoke hands back what these return.
        @JvmStatic fun applyXPct(field: LabelField, value: Int): Any {
            field.xPct = value
            return Unit
        }

        @JvmStatic fun applyYPct(field: LabelField, value: Int): Any {
            field.yPct = value
            return Unit
        }

        @JvmStatic fun applyFontSize(field: LabelField, value: Int): Any {
            field.fontSize = value
            return Unit
        }
    }

    private lateinit var spTemplate: Spinner
    private lateinit var tvActive: TextView
    private lateinit var etName: EditText
    private lateinit var etWidth: EditText
    private lateinit var etHeight: EditText
    private lateinit var layoutFields: LinearLayout

    private var templates: List<LabelLayoutTemplate> = emptyList()
    /**
     * Position of the shown layout in both templates and the spinner; current reads templates at
     * this index.
     */
    private var index = 0
    private val current: LabelLayoutTemplate get() = templates[index]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_label_layout_editor)
        spTemplate   = findViewById(R.id.spLayoutTemplate)
        tvActive     = findViewById(R.id.tvActiveLayout)
        etName       = findViewById(R.id.etLayoutName)
        etWidth      = findViewById(R.id.etLayoutWidth)
        etHeight     = findViewById(R.id.etLayoutHeight)
        layoutFields = findViewById(R.id.layoutFields)

        etWidth.onFocusChangeListener  = LabelLayoutFocusListener(this, 0)
        etHeight.onFocusChangeListener = LabelLayoutFocusListener(this, 1)
        etName.onFocusChangeListener   = LabelLayoutFocusListener(this, 2)

        findViewById<Button>(R.id.btnBack).setOnClickListener(LabelLayoutClickListener(this, 0))
        findViewById<Button>(R.id.btnSetActive).setOnClickListener(LabelLayoutClickListener(this, 1))
        findViewById<Button>(R.id.btnSaveLayout).setOnClickListener(LabelLayoutClickListener(this, 2))
        findViewById<Button>(R.id.btnNewTemplate).setOnClickListener(LabelLayoutClickListener(this, 3))
        findViewById<Button>(R.id.btnDeleteTemplate).setOnClickListener(LabelLayoutClickListener(this, 4))

        spTemplate.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                // setSelection in showTemplates fires this for the position already shown; the
                // check skips rebuilding boxes that select has just filled.
                if (pos != index) {
                    index = pos
                    showTemplate()
                }
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }

        // Loaded before select, which looks ids up in templates.
        templates = LayoutStore.ensureDefaults(this)
        select(LayoutStore.active(this).id)
    }

    private fun select(id: String) {
        // An id that is not found gives -1, clamped to 0 so current still points at a layout.
        index = templates.indexOfFirst { it.id == id }.coerceAtLeast(0)
        showTemplates()
        showTemplate()
    }

    private fun showTemplates() {
        spTemplate.adapter = ArrayAdapter(this,
            android.R.layout.simple_spinner_dropdown_item, templates.map { it.displayName })
        // Re-applies the index on the new adapter so the spinner shows the selected layout.
        spTemplate.setSelection(index)
        showActive()
    }

    private fun showActive() {
        tvActive.text = "Active: ${LayoutStore.active(this).displayName}"
    }

    /** The selected layout into the boxes, one row per field: shown, X %, Y %, font size. */
    private fun showTemplate() {
        val t = current
        etName.setText(t.displayName)
        etWidth.setText(t.widthMm.toString())
        etHeight.setText(t.heightMm.toString())
        // Old rows are dropped, since each row's listeners write into the field it was built for.
        layoutFields.removeAllViews()
        for (field in t.fields) {
            val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            row.addView(CheckBox(this).apply {
                text = field.label.ifBlank { field.key }
                isChecked = field.enabled
                setOnCheckedChangeListener { button, checked -> onFieldCheckedChanged(field, button, checked) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f))
            // Writes into this row's field through LabelFieldFunction as the user types.
            row.addView(numberBox(field.xPct, LabelFieldFunction(field, 0)), weighted())
            row.addView(numberBox(field.yPct, LabelFieldFunction(field, 1)), weighted())
            row.addView(numberBox(field.fontSize, LabelFieldFunction(field, 2)), weighted())
            layoutFields.addView(row)
        }
    }

    private fun weighted() = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

    private fun numberInput(hint: String) = EditText(this).apply {
        this.hint = hint
        // Asks for digits only, with no sign or decimal flag.
        inputType = InputType.TYPE_CLASS_NUMBER
    }

    /** A number box that hands each whole number typed to [onChange]. */
    private fun numberBox(value: Int, onChange: (Int) -> Any?) = numberInput("").apply {
        // Set before the watcher is added, so showing the starting value does not call onChange.
        setText(value.toString())
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text that is not a whole number is ignored and the field keeps its last value:
                // deleting "12" one digit at a time passes 1, then the empty box is skipped,
                // leaving 1.
                s.toString().trim().toIntOrNull()?.let { onChange(it) }
            }
        })
    }
}
