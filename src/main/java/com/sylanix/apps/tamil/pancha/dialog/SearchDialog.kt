/*
 * A dialog with a title, a text field with a hint and one button; setDialog fills them in and
 * wires the button to hand the trimmed keyword to the callback.
 */
package com.sylanix.apps.tamil.pancha.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.sylanix.apps.tamil.pancha.R

/** Asks for a search keyword; a blank keyword is refused and the dialog stays. */
class SearchDialog(activity: Activity) : Dialog(activity) {

    init {
        setContentView(R.layout.dialog_search)
    }

    fun setDialog(title: String, hint: String, onKeyword: (String) -> Unit) {
        findViewById<TextView>(R.id.search_dialog_title).text = title
        val field = findViewById<EditText>(R.id.search_dialog_field)
        field.hint = hint
        findViewById<Button>(R.id.search_dialog_btn).setOnClickListener {
            val keyword = field.text.toString().trim()
            // Input of only spaces trims to empty, so it gets the field error too.
            if (keyword.isEmpty()) {
                field.error = "Enter a keyword"
            } else {
                // Dismissed before the callback, so the callback runs with the dialog already
                // closed.
                dismiss()
                onKeyword(keyword)
            }
        }
    }
}
