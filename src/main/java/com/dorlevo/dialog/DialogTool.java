/*
 * Builds and shows modal alert dialogs and toasts for a given Context. Each dialog method first
 * calls initDialog, which replaces the single static builder with a fresh non-cancelable one
 * carrying the fixed title. The method then sets the message and buttons on that builder and shows
 * it. The builder is shared state that every call overwrites, so setters must come after
 * initDialog. The overloads differ only in which button labels are defaults and which click
 * listeners the caller supplies.
 */
package com.dorlevo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DialogTool {

	private static final String title = "提示";
	private static final String ok = "确定";
	private static final String cancel = "取消";

	/**
	 * Recreated by every dialog method, so it never carries buttons or a message over from an
	 * earlier dialog.
	 */
	private static AlertDialog.Builder builder;

	private static void initDialog(Context context) {
		builder = new AlertDialog.Builder(context);
		// Back presses and outside taps cannot close these dialogs, so a button is the only way
		// out.
		builder.setCancelable(false);
		builder.setTitle(title);
	}

	public static void makeLongToast(Context currentContext, String message) {
		Toast.makeText(currentContext, message, Toast.LENGTH_LONG).show();
	}

	public static void makeShortToast(Context currentContext, String message) {
		Toast.makeText(currentContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 仅提示
	 * 
	 * @param context
	 * @param message
	 */
	public static void justHint(Context context, String message) {
		initDialog(context);
		builder.setMessage(message);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 2参数的方法,确定按钮的响应者是finish
	 * 
	 * @param context
	 * @param message
	 */
	public static void finishHint(final Context context, String message) {
		initDialog(context);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			// Finishes the hosting screen before dismissing; the cast needs the Context to be an
			// Activity, or the click throws ClassCastException.
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).finish();
				dialog.dismiss();
			}
		};
		builder.setMessage(message).setPositiveButton(ok, clickListener).show();
	}

	/**
	 * Same as the two-argument finishHint, with a caller-chosen label instead of the default OK
	 * text.
	 */
	public static void finishHint(final Context context, String message,
			String okTitle) {
		initDialog(context);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).finish();
				dialog.dismiss();
			}
		};
		builder.setMessage(message).setPositiveButton(okTitle, clickListener)
				.show();
	}

	/**
	 * 带取消按钮的提示框
	 * 
	 * @param context
	 * @param message
	 * @param positive
	 */
	public static void customPositive(Context context, String message,
			DialogInterface.OnClickListener positive) {
		initDialog(context);
		// Cancel gets a null listener, so clicking it only closes the dialog.
		builder.setMessage(message).setPositiveButton(ok, positive)
				.setNegativeButton(cancel, null).show();
	}

	/**
	 * 带取消按钮的提示框
	 * 
	 * @param context
	 * @param message
	 * @param okTitle
	 * @param positive
	 */
	public static void customPositive(Context context, String message,
			String okTitle, DialogInterface.OnClickListener positive) {
		initDialog(context);
		builder.setMessage(message).setPositiveButton(okTitle, positive)
				.setNegativeButton(cancel, null).show();
	}

	/**
	 * 每个按钮都有点击事件,而且按钮的名称都是默认值
	 * 
	 * @param context
	 * @param message
	 * @param clickListener1
	 * @param clickListener2
	 */
	public static void custom(Context context, String message,
			DialogInterface.OnClickListener clickListener1, DialogInterface.OnClickListener clickListener2) {
		initDialog(context);
		// clickListener1 handles the positive button and clickListener2 the negative one.
		builder.setMessage(message).setPositiveButton(ok, clickListener1)
				.setNegativeButton(cancel, clickListener2).show();
	}

	/**
	 * 每个按钮都有点击事件,参数都可定制,包括按钮文字
	 * 
	 * @param context
	 * @param message
	 * @param okTitle
	 * @param cancelTitle
	 * @param positive
	 * @param negative
	 */
	public static void custom(Context context, String message, String okTitle,
			String cancelTitle, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		initDialog(context);

		// Either listener may be null, and that button then just closes the dialog.
		builder.setMessage(message).setPositiveButton(okTitle, positive)
				.setNegativeButton(cancelTitle, negative).show();
	}

}
