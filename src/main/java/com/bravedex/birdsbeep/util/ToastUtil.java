/*
 * Each of the three entry points turns text or a string resource into a long or short toast, and
 * show centres it before showing it.
 */
package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts shown in the middle of the screen.
 */
public class ToastUtil {

	public static void ToastCenter(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void ToastCenter(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static void ToastShort(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	private static void show(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
