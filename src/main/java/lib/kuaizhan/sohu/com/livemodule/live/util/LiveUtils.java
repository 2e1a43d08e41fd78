/*
 * Hides the soft keyboard tied to a given view's window through the system input method service.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class LiveUtils {

    /**
     * 收起软键盘
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token picks the window whose keyboard is closed; flag 0 sets no extra hide
        // conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
