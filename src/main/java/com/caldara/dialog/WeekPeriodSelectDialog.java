/*
 * A full-screen dialog for picking days of the week as on/off toggles. The map selectedWeeks is
 * the one state that setWeeks, the day taps and the confirm button all share. setWeeks replaces
 * the map and repaints every day view through initData. Each tap flips one day in both the view
 * and the map. Confirm hands the map to the IWidgetClick listener, while cancel only notifies it;
 * both then dismiss. The listener is needed from the constructor on, because the buttons call it
 * without a null check.
 */
package com.caldara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldara.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * 周几选择器
 */
public class WeekPeriodSelectDialog extends Dialog implements View.OnClickListener {
    private TextView			tv_monday, tv_tuesday, tv_wednesday, tv_thursday, tv_friday, tv_saturday, tv_sunday;
    private Button				btn_ok, btn_cancel;
    
    /**
     * Receives the confirm and cancel events; the buttons call it directly, so it must be
     * non-null.
     */
    private IWidgetClick		iWidgetClick;
    
    /**
     * Holds only the days that were supplied by setWeeks or tapped, so a missing key and a false
     * value both mean "not selected".
     */
    private Map<Integer, Boolean> selectedWeeks = new TreeMap<Integer, Boolean>();	// 保存已经选了的周几 1 到 7 表示周一到周日
    
    public WeekPeriodSelectDialog(Context context, IWidgetClick iWidgetClick) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        
        setContentView(R.layout.week_chose);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.iWidgetClick = iWidgetClick;
        
        // initView must run before initListener, because listeners are attached to the views it
        // looks up.
        initView();
        initListener();
    }
    
    private void initView() {
        tv_monday = (TextView) findViewById(R.id.tv_monday);
        tv_tuesday = (TextView) findViewById(R.id.tv_tuesday);
        tv_wednesday = (TextView) findViewById(R.id.tv_wednesday);
        tv_thursday = (TextView) findViewById(R.id.tv_thursday);
        tv_friday = (TextView) findViewById(R.id.tv_friday);
        tv_saturday = (TextView) findViewById(R.id.tv_saturday);
        tv_sunday = (TextView) findViewById(R.id.tv_sunday);
        
        btn_ok = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
    }
    
    /**
     * Repaints all seven day views from selectedWeeks, using keys 1 to 7. A missing key makes get
     * return null, and unboxing that null in the if throws. The catch turns that case into "not
     * selected", so a map holding only {3=true} shows only Wednesday as selected.
     */
    private void initData() {
        try {
            if (selectedWeeks.get(1)) {
                tv_monday.setSelected(true);
            } else {
                tv_monday.setSelected(false);
            }
        } catch (Exception e) {
            tv_monday.setSelected(false);
        }
        
        try {
            if (selectedWeeks.get(2)) {
                tv_tuesday.setSelected(true);
            } else {
                tv_tuesday.setSelected(false);
            }
        } catch (Exception e) {
            tv_tuesday.setSelected(false);
        }
        
        try {
            if (selectedWeeks.get(3)) {
                tv_wednesday.setSelected(true);
            } else {
                tv_wednesday.setSelected(false);
            }
        } catch (Exception e) {
            tv_wednesday.setSelected(false);
        }
        
        try {
            if (selectedWeeks.get(4)) {
                tv_thursday.setSelected(true);
            } else {
                tv_thursday.setSelected(false);
            }
        } catch (Exception e) {
            tv_thursday.setSelected(false);
        }
        
        try {
            if (selectedWeeks.get(5)) {
                tv_friday.setSelected(true);
            } else {
                tv_friday.setSelected(false);
            }
        } catch (Exception e) {
            tv_friday.setSelected(false);
        }
        
        try {
            if (selectedWeeks.get(6)) {
                tv_saturday.setSelected(true);
            } else {
                tv_saturday.setSelected(false);
            }
        } catch (Exception e) {
            tv_saturday.setSelected(false);
        }
        
        try {
            if (selectedWeeks.get(7)) {
                tv_sunday.setSelected(true);
            } else {
                tv_sunday.setSelected(false);
            }
        } catch (Exception e) {
            tv_sunday.setSelected(false);
        }
    }
    
    /**
     * The seven day views share this dialog's onClick, which tells them apart by view id. The two
     * buttons get their own listeners.
     */
    private void initListener() {
        tv_monday.setOnClickListener(this);
        tv_tuesday.setOnClickListener(this);
        tv_wednesday.setOnClickListener(this);
        tv_thursday.setOnClickListener(this);
        tv_friday.setOnClickListener(this);
        tv_saturday.setOnClickListener(this);
        tv_sunday.setOnClickListener(this);
        
        // 确定
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the dialog's own map, not a copy. Later taps in this dialog therefore
                // show through any reference the listener keeps.
                iWidgetClick.onConfirm(selectedWeeks);
                WeekPeriodSelectDialog.this.dismiss();
            }
        });
        // 取消
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iWidgetClick.onCancel();
                WeekPeriodSelectDialog.this.dismiss();
            }
        });
    }
    
    /**
     * Clears first, so days missing from weeks end up unselected rather than keeping old values.
     * Then it repaints. Only this method syncs the views from the map, and the constructor never
     * calls it.
     */
    public void setWeeks(Map<Integer, Boolean> weeks) {
        selectedWeeks.clear();
        selectedWeeks.putAll(weeks);
        initData();
    }
    
    /**
     * 周选择器的回调
     */
    public interface IWidgetClick {
        /**
         *
         * @param selectedWeeks	周选择器回传数据
         */
        void onConfirm(Map<Integer, Boolean> selectedWeeks);
        
        void onCancel();
    }
    
    /**
     * Toggles the tapped day. Boolean.TRUE.equals counts both an absent key and false as off, so
     * the first tap on a day that was never set selects it and stores true. A second tap stores
     * false. The view state and the map entry are always changed together.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_monday:
                if (Boolean.TRUE.equals(selectedWeeks.get(1))) {
                    tv_monday.setSelected(false);
                    selectedWeeks.put(1, false);
                } else {
                    tv_monday.setSelected(true);
                    selectedWeeks.put(1, true);
                }
                
                break;
            case R.id.tv_tuesday:
                if (Boolean.TRUE.equals(selectedWeeks.get(2))) {
                    tv_tuesday.setSelected(false);
                    selectedWeeks.put(2, false);
                } else {
                    tv_tuesday.setSelected(true);
                    selectedWeeks.put(2, true);
                }
                
                break;
            case R.id.tv_wednesday:
                if (Boolean.TRUE.equals(selectedWeeks.get(3))) {
                    tv_wednesday.setSelected(false);
                    selectedWeeks.put(3, false);
                } else {
                    tv_wednesday.setSelected(true);
                    selectedWeeks.put(3, true);
                }
                
                break;
            case R.id.tv_thursday:
                if (Boolean.TRUE.equals(selectedWeeks.get(4))) {
                    tv_thursday.setSelected(false);
                    selectedWeeks.put(4, false);
                } else {
                    tv_thursday.setSelected(true);
                    selectedWeeks.put(4, true);
                }
                
                break;
            case R.id.tv_friday:
                if (Boolean.TRUE.equals(selectedWeeks.get(5))) {
                    tv_friday.setSelected(false);
                    selectedWeeks.put(5, false);
                } else {
                    tv_friday.setSelected(true);
                    selectedWeeks.put(5, true);
                }
                
                break;
            case R.id.tv_saturday:
                if (Boolean.TRUE.equals(selectedWeeks.get(6))) {
                    tv_saturday.setSelected(false);
                    selectedWeeks.put(6, false);
                } else {
                    tv_saturday.setSelected(true);
                    selectedWeeks.put(6, true);
                }
                
                break;
            case R.id.tv_sunday:
                if (Boolean.TRUE.equals(selectedWeeks.get(7))) {
                    tv_sunday.setSelected(false);
                    selectedWeeks.put(7, false);
                } else {
                    tv_sunday.setSelected(true);
                    selectedWeeks.put(7, true);
                }
                
                break;
        }
    }
}
