/*
 * Builds a themed dialog from common_dialog_normal_layout. A Builder collects a title, a message
 * and up to two button texts with their listeners. create() then inflates the layout, fills its
 * text views, wires each button through setButton and sets the layout as the content view.
 * create() reads the builder's fields only once, so calling a setter afterwards has no effect on a
 * dialog that is already built.
 */
package com.dorlevo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorlevo.ui.R;

/**
 * 通用提示对话框：标题、内容，以及可选的确定和取消按钮
 */
public class CustomDialog extends Dialog {

	/**
	 * Builder always passes R.style.Dialog as the theme.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		/**
		 * Every field starts as null. A null title or message leaves that text view empty, and a
		 * null button text hides that button.
		 */
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * A button shows only when it was given a text; pressing it calls its listener with
		 * BUTTON_POSITIVE or BUTTON_NEGATIVE, and the listener decides whether to dismiss.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// The layout is inflated with no parent, so the root's layout attributes from the XML
			// are not applied and the dialog window sizes the view.
			View layout = LayoutInflater.from(context).inflate(R.layout.common_dialog_normal_layout, null);
			((TextView) layout.findViewById(R.id.dialogTittleTxt)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides the button; an empty string still shows an empty button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// A click never dismisses the dialog by itself. With a null listener the button stays
			// visible, and pressing it does nothing.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
