package com.caldara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.Common;
import com.caldara.view.HandyTextView;

/**
 * A two-button prompt with an optional title and message, given at construction or set later.
 * Button clicks go to two separately registered listeners. The dialog does not close itself on a
 * click, so a listener must call dismiss. Both listeners need to be set before the matching button
 * is tapped, because onClick calls them without a check.
 */
public class TipDialog extends BaseDialog implements View.OnClickListener{
    private HandyTextView ht_content;
    private HandyTextView ht_title;
    private String mContent;
    private String mTitle;
    private onSimpleOnClicklListener mOnClickListener;
    private onSimpleOnCancelListener mOnCancelListener;
    private TextView cancel;
    private Button confim;
    private static  TipDialog  tipDialog;
    
    public interface onSimpleOnClicklListener{
    	public void onClick();
    }
    
    public interface onSimpleOnCancelListener{
    	public void onCancel();
    }

    public TipDialog(Context context) {
        super(context);
        init();
    }
    
    /**
     * The fields are set before init so init can push them into the views.
     */
    public TipDialog(Context context,String text) {
        super(context);
        this.mContent = text;
        init();
    }

    public TipDialog(Context context,String text,String title) {
        super(context);
        this.mContent = text;
        this.mTitle = title;
        init();
    }
    
    private void init(){
        setContentView(R.layout.confim_addorcanlce);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ht_title = (HandyTextView) findViewById(R.id.tv_message_title);
        ht_content = (HandyTextView) findViewById(R.id.tv_message_content);
        cancel = (TextView) findViewById(R.id.btn_cancel);
        confim = (Button) findViewById(R.id.btn_confim);
        cancel.setOnClickListener(this);
        confim.setOnClickListener(this);
        // Text is applied only when Common.empty reports it non-empty; otherwise the layout's own
        // text stays.
        if( !Common.empty(mContent) )
            setMsg(mContent);
        if( !Common.empty(mTitle))
            setTitle(mTitle);
    }
    public void setConfimButtonText(String text){
    	confim.setText(text);
    }
    public void setMsg(String text){
        this.mContent = text;
        ht_content.setText(mContent);
    }
    /**
     * Takes a String, so String arguments pick this overload over Dialog.setTitle(CharSequence)
     * and write the layout's title view, not the window title.
     */
    public void setTitle(String title){
        mTitle = title;
        ht_title.setText(mTitle);
    }
    
    public void setCancelBackgound(int id){
    	cancel.setBackgroundResource(id);
    }
    public void setConfimBackgound(int id){
    	confim.setBackgroundResource(id);
    }
    public void setOnConfimClickListener(onSimpleOnClicklListener listener){
    	this.mOnClickListener = listener;
    }
    
    public void setOnCancelListener(onSimpleOnCancelListener listener){
    	this.mOnCancelListener = listener;
    }

	@Override
	public void onClick(View v) {
		// Only routes the click; closing is left to the listener.
		switch (v.getId()) {
		case R.id.btn_cancel:
			mOnCancelListener.onCancel();
			break;
		case R.id.btn_confim:
			mOnClickListener.onClick();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void dismiss() {
		// Dismissing a dialog that is not showing does nothing.
		if(isShowing()){
			super.dismiss();
		}
	}

}
