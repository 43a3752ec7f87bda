/*
 * A styled dialog that shows a message in a fixed layout. The message is stored at construction
 * and written into the layout's text view in onCreate, and the layout's root background is drawn
 * partly transparent.
 */
package com.dorlevo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevo.ui.R;

public class LoadingDialog extends Dialog {
    private String mMessage;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.loadingDialogStyle);
        mMessage = message;
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_loading_dialog);
        tv = (TextView) findViewById(R.id.tv);
        // The text is applied when the dialog is first created.
        tv.setText(mMessage);
        LinearLayout linearLayout=(LinearLayout) findViewById(R.id.LinearLayout);
        // Alpha runs from 0 to 255, so 210 leaves the background about 82 percent opaque.
        linearLayout.getBackground().setAlpha(210);
    }

}
