/*
 * Shows short text messages through two reused static Toast objects: one for plain messages and
 * one shared by the default, success and fail variants. Each of show, showDefault, showSuccess and
 * showFail wraps its work in a MessageManager.Runner and passes it to syncRun, so the Toast is
 * built and shown inside that runner's call. The first message of each kind creates its Toast from
 * the App's application context. Later messages change that Toast's text and duration and show it
 * again. createView separately inflates a layout with a lazily cached LayoutInflater.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.yourking.App;

/**
 * 自定义Toast类，避免开发者需要自己管理一个Toast对象
 */
public final class BaseToast {

    private static final int DEFAULT_TOAST = 0;
    private static final int SUCCESS_TOAST = 1;
    private static final int FAIL_TOAST = 2;
    /**
     * Shared by showDefault, showSuccess and showFail; null until the first of those messages.
     */
    private static Toast specialToast;
    /**
     * Shared by both show overloads; null until the first plain message.
     */
    private static Toast toast;
    /**
     * Taken from the Context of the first createView call; later calls reuse it whatever context
     * they pass.
     */
    private static LayoutInflater inflater;

    // 避免外部使用
    private BaseToast() {
    }

    /**
     * 使用一般Toast来提示
     */
    public static void show(final String content) {
        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                showToast(content);
            }
        });
    }

    public static void showDebug(final String content) {
        // Forwards to show, so debug messages look and behave exactly like plain ones.
        show(content);
    }

    private static void showToast(String content) {
        // 判断当前Toast域是否存在
        if (toast != null) {
            // A new message replaces the text of the existing Toast instead of creating another
            // Toast object.
            toast.setText(content);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } else {
            // Uses the application context, so callers never have to supply a Context.
            toast = Toast.makeText(App.getInstance()
                    .getApplicationContext(), content, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * 使用一般Toast来提示
     */
    public static void show(final int resId) {
        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                showToast(resId);
            }
        });
    }

    private static void showToast(int resId) {
        // 判断当前Toast域是否存在
        if (toast != null) {
            // This overload looks up the text from a string resource id instead of taking it
            // directly.
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } else {
            toast = Toast.makeText(App.getInstance()
                    .getApplicationContext(), resId, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private static void showSpecialToast(String content, int type) {
        if (specialToast != null) {
            specialToast.setText(content);
            specialToast.setDuration(Toast.LENGTH_LONG);
        } else {
            specialToast = Toast.makeText(App.getInstance()
                    .getApplicationContext(), content, Toast.LENGTH_LONG);
        }
        // Runs in both branches, so a reused Toast and a newly made one are shown the same way.
        specialToast.show();
    }

    public static View createView(Context context, int layout) {
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // With a null parent, the returned view is not attached to anything, and the caller must
        // add it to a container.
        return inflater.inflate(layout, null);
    }

    /**
     * 使用默认类型的特殊Toast来提示
     */
    public static void showDefault(final String content) {
        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                showSpecialToast(content, DEFAULT_TOAST);
            }
        });
    }

    /**
     * 使用成功类型的特殊Toast来提示
     */
    public static void showSuccess(final String content) {
        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                showSpecialToast(content, SUCCESS_TOAST);
            }
        });
    }

    /**
     * 使用失败类型的特殊Toast来提示
     */
    public static void showFail(final String content) {
        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                showSpecialToast(content, FAIL_TOAST);
            }
        });
    }
}
