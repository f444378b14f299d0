/*
 * A bridge that lets page JavaScript open a native EditBox and receive the edited text back
 * through a setText call. open builds the EditBox with this object as its callback. When it is
 * confirmed, EditBoxConfirmCallBack reads EditBox's static content, escapes it into a JavaScript
 * string literal, and posts a loadUrl to the Handler's thread. The Handler is bound to the thread
 * that constructed this object, which is the thread that must touch the WebView.
 */
package com.caldara.dialog;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.caldara.iface.MyInterface;
import com.caldara.util.VAR;

public class openDialogOnWeb implements MyInterface {
    private Context context;
    private WebView wv;
    private Handler mHandler = new Handler();
    public openDialogOnWeb(Context context, WebView wv) {
        this.context = context;
        this.wv = wv;
    }
    @JavascriptInterface
    public void open(String tagname, String text, int lenth, String viewid) {
        EditBox eb = new EditBox(context, tagname, text, 20, this, viewid);
        eb.show();
    }
    
    @Override
    @JavascriptInterface
    public void EditBoxConfirmCallBack(String viewid) {
        // 转义反斜杠和单引号，避免内容破坏 js 字符串
        String content = EditBox.getContent().replace("\\", "\\\\").replace("'", "\\'");
        // The newline replacement writes a backslash and r into the script, which JavaScript reads
        // as a carriage return. String.valueOf turns a null viewid into "null" before it is
        // escaped.
        final String js = "javascript:setText('" + escapeJsString(String.valueOf(viewid)) + "','" + content.replaceAll("\n","\\\\r") + "')";
        Log.i(VAR.LEVEL_INFO, "Bingo，该去执行js啦: " + js);
        // JavascriptInterface methods run off the UI thread, so the loadUrl is posted to the
        // Handler and not called here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl(js);
            }
        });
        
    }
    
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) && c < 128 || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
    
}
