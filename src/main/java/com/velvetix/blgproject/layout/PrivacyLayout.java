/*
 * Shows the terms dialog and closes it only through its two buttons. Agreeing calls
 * tipCloseAndReturn(1) and the back icon calls tipCloseAndReturn(0), while the clause text opens
 * WebActivity.
 */
package com.velvetix.blgproject.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvetix.blgproject.R;
import com.velvetix.blgproject.WebActivity;
import com.velvetix.blgproject.widget.TipDialog;

/**
 * 条款页面控制
 */
public class PrivacyLayout extends TipDialog {

    ImageView backIV;   //返回按钮
    TextView privacyTV; //条款点击跳转
    Button confirmBTN;  //同意按钮

    public PrivacyLayout(Context context) {
        super(context, R.layout.layout_privacy,1);
        this.context = context;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode){
                    case KeyEvent.KEYCODE_BACK://返回键
                        // Returning true consumes the back key, so the hardware back button does
                        // nothing here.
                        return true;
                }
                return false;
            }
        });
        init();
    }

    private void init(){
        privacyTV = (TextView) dialog.findViewById(R.id.tv_privacy);
        privacyTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                context.startActivity(intent);
            }
        });
        confirmBTN = (Button) dialog.findViewById(R.id.btn_confirm);
        confirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing closes the dialog with result 1.
                tipCloseAndReturn(1);
            }
        });
        backIV = (ImageView) dialog.findViewById(R.id.iv_back);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog with result 0, the same result ConfigLayout passes when it
                // closes.
                tipCloseAndReturn(0);
            }
        });
    }
}
