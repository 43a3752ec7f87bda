package com.dorlevo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevo.ui.R;

/**
 * Loading dialog with one line of text. The public constructor always applies loadingDialogStyle.
 */
public class LoadingDialog extends Dialog {
    private String mTheme;

    public LoadingDialog(Context context, String theme) {
        super(context, R.style.loadingDialogStyle);
        mTheme = theme;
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
        // mTheme is the displayed text, not a style. It is applied when the dialog is first
        // created.
        tv.setText(mTheme);
        LinearLayout linearLayout=(LinearLayout) findViewById(R.id.LinearLayout);
        // 210 of 255 makes the background about 82% opaque.
        linearLayout.getBackground().setAlpha(210);
    }

}
