/*
 * Gives web page script a small set of native calls for a loading spinner, alert boxes and short
 * tips, via the @JavascriptInterface methods. Loading and Loaded share the fld field: Loading
 * creates and shows the spinner, and Loaded dismisses it and may show a follow-up tip. Loaded does
 * nothing, not even the tip, if Loading never ran.
 */
package com.caldara.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.caldara.util.Common;

public class WebNotify {
    private Context context;
    private FlippingLoadingDialog fld = null;
    public WebNotify(Context context){
        this.context = context;
    }

    @JavascriptInterface
    public void Loading(String msg){
        // A null or empty message falls back to the default loading text.
        if(msg == null || msg.equals("")){
            msg = "正在加载...";
        }

        fld = new FlippingLoadingDialog(context,msg);
        fld.show();
    }

    @JavascriptInterface
    public void Loaded(String msg){
        if(fld != null){
            fld.dismiss();

            // A tip is shown only when Loaded is given non-empty text.
            if(msg != null && !msg.equals("")){
                Common.tip(context,msg);
            }
        }
    }

    @JavascriptInterface
    public void alert(String msg){
    	// Empty or null text shows nothing. Otherwise a titled box appears whose OK button has no
    	// listener and simply closes it.
    	if(msg != null && !msg.equals("")){
	        new AlertDialog.Builder(context)
	        .setTitle("提示信息:").setMessage(msg)
	        .setPositiveButton("确定", null).show();
    	}
    }

    @JavascriptInterface
    public void tips(String msg){
	    if(msg != null && !msg.equals("")){
	    	Common.tip(context, msg);
	    }
    }
}
