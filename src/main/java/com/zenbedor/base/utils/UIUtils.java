/*
 * Shows or hides the soft keyboard through the InputMethodManager of a view's context. Hiding
 * works through the view's window token, so the activity overload picks the focused view, or the
 * decor view when nothing has focus.
 */
package com.zenbedor.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示/隐藏
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * Shows the soft keyboard for the view, which the caller has given the focus.
     */
    public static void showKeyboard(View view) {
        getInputMethodManager(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        // Hiding goes by the window token, so any view in the same window works, not only the one
        // that has the keyboard.
        getInputMethodManager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of whatever view in the activity has the focus.
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still carries the activity's window token.
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
