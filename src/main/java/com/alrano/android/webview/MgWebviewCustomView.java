/*
 * Supplies the overlay container: it inflates a layout with a close button and sends clicks on
 * that button to the owning MgWebview, which clears the page and hides the overlay.
 */
package com.alrano.android.webview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alrano.unityandroidinteropmodule.R;

public class MgWebviewCustomView extends RelativeLayout {
    public MgWebview mgWebview;
    private Button btnClose;

    public MgWebviewCustomView(Context context) {
        super(context);
        inflate(context, R.layout.mg_webview_layout, this);
        initView(this);
    }

    public void SetCloseButtonVisibility(boolean visibility) {
        if (visibility) {
            btnClose.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            btnClose.setVisibility(View.INVISIBLE);
        }
    }


    void initView(View view) {
        btnClose = view.findViewById(R.id.btnClose);
        initViewEvent();
    }

    void initViewEvent() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(MgWebviewCustomView.class.getSimpleName(), "btnClose" + " onClick");
                // mgWebview must be set, as Init does, before the button can be clicked.
                mgWebview.onClick_closeBtn();
            }
        });
    }
}
