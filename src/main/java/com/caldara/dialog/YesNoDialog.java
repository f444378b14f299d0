/*
 * A confirm/cancel message dialog with an optional cancel button and a message that can hold
 * clickable spans. The constructors store the text before calling init, so init can show it right
 * away. Button taps go either to an IClickCallback or, when none is set, straight to dismiss.
 * dismiss is guarded so that calling it again, or before the dialog is shown, does nothing.
 */
package com.caldara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.util.MySpan;
import com.caldara.util.Sys;
import com.caldara.view.HandyTextView;

/**
 * 自定义AlertDialog
 */
public class YesNoDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private HandyTextView ht_content;// 自定义文本
    /**
     * Kept in sync with the shown text by setMsg.
     */
    private String mContent;
    private Button confim;// 确定
    private TextView cancel;// 取消
    private IClickCallback iClickCallback;
    
    public YesNoDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        this.context = context;
        init(true);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
    
    public YesNoDialog(Context context, String text) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContent = text;
        this.context = context;
        init(true);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
    
    /**
     * When needCandelBtn is false the cancel view is hidden, leaving a single confirm button.
     */
    public YesNoDialog(Context context, String text, boolean needCandelBtn) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContent = text;
        this.context = context;
        init(needCandelBtn);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
    
    /**
     * Takes an Android Gravity value and applies it to the message text.
     */
    public void setTextGrivaty(int i) {
        ht_content.setGravity(i);
    }
    
    /**
     * Appends after the current message rather than replacing it. The LinkMovementMethod set in
     * init is what lets the appended span react to taps.
     */
    public void appendSpan(String content, String viewid) {
        ht_content.append(MySpan.getSpannableString(this.context, content, viewid));
    }
    
    /**
     * 初始化
     */
    private void init(boolean needCancelBtn) {
        setContentView(R.layout.yes_no_dialog);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Leaves a 20dp margin on each side of the screen. For example, with sys_width 1080 and
        // Dp2Px returning 60, the dialog is 960 px wide.
        lp.width = DrawInfo.sys_width - 2 * Sys.Dp2Px(context, 20);
        this.getWindow().setAttributes(lp);
        
        ht_content = (HandyTextView) findViewById(R.id.tv_message_content);
        ht_content.setMovementMethod(LinkMovementMethod.getInstance());
        cancel = (TextView) findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);
        // The view is hidden, not removed, so setCancelButtonText still works on it.
        if (!needCancelBtn) {
            cancel.setVisibility(View.GONE);
        }
        confim = (Button) findViewById(R.id.btn_ok);
        confim.setOnClickListener(this);
        // The one-argument constructor leaves mContent unset, so the message stays as the layout
        // defines it until setMsg is called.
        if (!Common.empty(mContent)) {
            setMsg(mContent);
        }
        
    }
    
    public void setConfimButtonText(String s) {
        confim.setText(s);
    }

    public void setCancelButtonText(String s) {
        cancel.setText(s);
    }
    /**
     * 设置给内容
     *
     * @param mText
     */
    public void setMsg(String mText) {
        mContent = mText;
        ht_content.setText(mContent);
    }
    
    public void setClickCallback(IClickCallback iClickCallback) {
        this.iClickCallback = iClickCallback;
    }
    
    /**
     * 对话框各组件的点击事件
     */
    @Override
    public void onClick(View v) {
        // Once a callback is set, neither button closes the dialog; the callback must call dismiss
        // itself. Without a callback, both buttons just dismiss.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (iClickCallback != null) {
                    iClickCallback.onCancel();
                } else {
                    dismiss();
                }
                break;
            case R.id.btn_ok:
                if (iClickCallback != null) {
                    iClickCallback.onConfirm();
                } else {
                    dismiss();
                }
                break;
        }
    }
    
    @Override
    public void dismiss() {
        if (this.isShowing()) {
            super.dismiss();
        }
    }
    
    /**
     * 抛出点击事件
     */
    public interface IClickCallback {
        void onConfirm();//点击成功之后需要执行的各逻辑
        void onCancel();//点击失败执行的逻辑
    }
}
