/*
 * Shows or hides the soft keyboard through the system InputMethodManager, either for a whole
 * window by its token or for one EditText through an extension function.
 */
package co.miririo.android.zuperforms.callback

import android.content.Context
import android.os.IBinder
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardHelper {

    fun hideKeyboard(context: Context, windowToken: IBinder) {
        val inputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // Flag 0 asks for a plain hide with no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    fun EditText.requestKeyboardFocus() {
        val inputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.showSoftInput(this, 0)
    }
}
