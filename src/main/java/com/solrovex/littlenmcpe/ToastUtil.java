/*
 * Keeps one shared Toast and reuses it for every call. Each call overwrites the text and duration
 * of that single instance and shows it again.
 */
package com.solrovex.littlenmcpe;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Created on first use from the application context, so the shared instance never holds a
     * reference to an Activity.
     */
    private static Toast mToast;




    /** 根据参数显示Toast，字符，可设显示时间长短 **/
    public static void showToast(Context cx, String text, int time) {
        // time is passed straight to Toast as the duration, normally LENGTH_SHORT or LENGTH_LONG.
        if (mToast == null) {
            mToast = Toast.makeText(cx.getApplicationContext(), text, time);
        }else {
            mToast.setText(text);
            mToast.setDuration(time);
        }
        mToast.show();
    }

    /** 根据参数显示Toast，字符，显示时间长 **/
    public static void showToastLong(Context cx, String text) {
        if (mToast == null) {
            mToast = Toast.makeText(cx.getApplicationContext(), text, Toast.LENGTH_LONG);
        }else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    /** 根据参数显示Toast，字符，显示时间短 **/
    public static void showToastShort(Context cx, String text) {
        if (mToast == null) {
            mToast = Toast.makeText(cx.getApplicationContext(), text, Toast.LENGTH_SHORT);
        }else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }


    /** 根据参数显示Toast，资源id，显示时间长 **/

    public static void showToastLong(Context cx, int text) {
        // The int overloads take a string resource id, which makeText and setText resolve to text.
        if (mToast == null) {
            mToast = Toast.makeText(cx.getApplicationContext(), text, Toast.LENGTH_LONG);
        }else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    /** 根据参数显示Toast，资源id，显示时间短 **/
    public static void showToastShort(Context cx, int text) {
        if (mToast == null) {
            mToast = Toast.makeText(cx.getApplicationContext(), text, Toast.LENGTH_SHORT);
        }else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
}
