/*
 * An hour and minute picker built from two cyclic wheels, 00–23 and 00–59. The layout and
 * listeners are set up in the constructor, so setTime can run before show. The confirm button
 * sends the two wheel positions to the IWidgetClick callback, and the cancel button calls
 * onCancel, each then dismissing. Back or an outside touch also closes the dialog but calls
 * neither callback method.
 */
package com.caldara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.adapter.NumericWheelAdapter;
import com.caldara.view.WheelView;

public class TimeSelectDialog extends Dialog {
    private WheelView  hour;
    private WheelView  minute;
    private TextView   title;
    private Button     btn_ok;
    private Button     btn_cancel;
    private IWidgetClick  iWidgetClick;

    public interface IWidgetClick {
        public void onCancel();

        public void onConfirm(int hour,int minute);
    }

    public TimeSelectDialog(Context context,IWidgetClick iWidgetClick){
        super(context,R.style.Theme_Light_FullScreenDialogAct);
        setContentView(R.layout.hour_minute);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.iWidgetClick = iWidgetClick;
        initView();
        initListener();
    }
    private void initView(){
        title  = (TextView)findViewById(R.id.wheel_hm_title);
        hour   = (WheelView)findViewById(R.id.wheel_hour);
        minute = (WheelView)findViewById(R.id.wheel_minute);
        btn_ok = (Button)findViewById(R.id.btn_confirm);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
    }

    private void initListener(){
        // With the range starting at 0, the item index equals the hour shown. setTime and
        // onConfirm both rely on that.
        hour.setAdapter(new NumericWheelAdapter(0,23,"%02d"));
        hour.setCyclic(true);
        minute.setAdapter(new NumericWheelAdapter(0,59,"%02d"));
        minute.setCyclic(true);

        btn_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                iWidgetClick.onConfirm(hour.getCurrentItem(),minute.getCurrentItem());
                dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                iWidgetClick.onCancel();
                dismiss();
            }
        });
    }

    /**
     * Parses "H:M" into wheel positions, for example "08:30" splits to "08" and "30" and selects 8
     * and 30. An empty string, a null (which throws on the first check), a missing colon or a
     * non-number all end at the 8:30 default.
     */
    public void setTime(String time){
    	try {
    		if(time.equals("")||time==null){
				hour.setCurrentItem(8);
				minute.setCurrentItem(30);
			}else{
	    		String[] s = time.split("\\:");
	    		hour.setCurrentItem(Integer.parseInt(s[0]));
	    		minute.setCurrentItem(Integer.parseInt(s[1]));
			}
		} catch (Exception e) {
			hour.setCurrentItem(8);
			minute.setCurrentItem(30);
		}
    }
}
