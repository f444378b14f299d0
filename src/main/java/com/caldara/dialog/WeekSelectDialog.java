/*
 * A full-screen dialog for choosing teaching weeks on a CoursePeriodGridView. Two selections are
 * kept: the grid's working selection, which taps and the preset buttons edit, and the committed
 * map selectedlist. show() copies the committed map into the grid. Confirm copies the grid back
 * into the map and notifies the listener, while cancel resets the grid. Callers read the result
 * through getSelectedList after onConfirm, since the callback carries no data.
 */
package com.caldara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.caldara.R;
import com.caldara.view.CoursePeriodGridView;

import java.util.TreeMap;

public class WeekSelectDialog extends Dialog {
    private CoursePeriodGridView gridview;
    private Button btnConfirm;
    private Button btnCancel;
    private Button btnSingle;
    private Button btnDouble;
    private Button btnAll;
    /**
     * The committed selection. It changes only when confirm is pressed.
     */
    private TreeMap<Integer, Boolean> selectedlist = new TreeMap<Integer, Boolean>();
    
    private IWidgetClick iWidgetClick;
    
    public interface IWidgetClick {
        /**
         * Carries no data; callers fetch the result with getSelectedList.
         */
        void onConfirm();
        void onCancel();
    }
    
    /**
     * Reloads the grid from the committed map before every show. Edits left behind by a back press
     * or an outside touch, which skip the cancel button, are then dropped the next time the dialog
     * opens.
     */
    @Override
    public void show() {
        gridview.setSelectList(selectedlist);
        super.show();
    }
    
    public WeekSelectDialog(Context context, IWidgetClick iWidgetClick) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        this.iWidgetClick = iWidgetClick;
        
        setContentView(R.layout.course_period_select);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        
        initView();
        initListener();
    }
    
    private void initView() {
        gridview = (CoursePeriodGridView) findViewById(R.id.select_grid_view);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnSingle = (Button) findViewById(R.id.btn_single);
        btnDouble = (Button) findViewById(R.id.btn_double);
        btnAll = (Button) findViewById(R.id.btn_all);
    }
    
    private void initListener() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears first, so weeks that were deselected in the grid do not linger in the
                // committed map.
                selectedlist.clear();
                selectedlist.putAll(gridview.getSelectedList());
                iWidgetClick.onConfirm();
                WeekSelectDialog.this.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the working edits at once by restoring the committed selection.
                gridview.setSelectList(selectedlist);
                iWidgetClick.onCancel();
                WeekSelectDialog.this.dismiss();
            }
        });
        
        btnSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSingleWeeks();
            }
        });
        btnDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDoubleWeeks();
            }
        });
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllWeeks();
            }
        });
    }
    
    /**
     * Selects the odd weeks 1, 3, …, 29 (15 entries) on the grid only. The local map shadows the
     * field, so the committed selection stays unchanged until confirm.
     */
    private void setSingleWeeks() {
        TreeMap<Integer, Boolean> selectedlist = new TreeMap<Integer, Boolean>();
        for(int i = 1; i <= 30; i += 2) {
            selectedlist.put(i, true);
        }
        
        gridview.setSelectList(selectedlist);
    }
    
    /**
     * Selects the even weeks 2, 4, …, 30 (15 entries), again only on the grid.
     */
    private void setDoubleWeeks() {
        TreeMap<Integer, Boolean> selectedlist = new TreeMap<Integer, Boolean>();
        for(int i = 2; i <= 30; i += 2) {
            selectedlist.put(i, true);
        }
    
        gridview.setSelectList(selectedlist);
    }
    
    /**
     * Selects weeks 1 to 30 on the grid without committing them.
     */
    private void setAllWeeks() {
        TreeMap<Integer, Boolean> selectedlist = new TreeMap<Integer, Boolean>();
        for(int i = 1; i <= 30; i++) {
            selectedlist.put(i, true);
        }
    
        gridview.setSelectList(selectedlist);
    }
    
    /**
     * Returns the live committed map itself. Changes made by the caller affect what the next
     * show() loads into the grid.
     */
    public TreeMap<Integer, Boolean> getSelectedList() {
        return selectedlist;
    }
}
