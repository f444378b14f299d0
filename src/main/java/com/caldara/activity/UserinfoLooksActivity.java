/*
 * Lets the user edit three appearance values (height, weight and body shape) and hands them back
 * to the calling screen. onCreate finds the views, prefills them from the "holder" extra, attaches
 * listeners and then builds the top bar. Height and weight are picked from single-choice dialogs
 * and shape from a radio group. The three String fields hold the current picks and are shared by
 * the dialogs, the radio listener and the confirm button. The right-hand top button returns the
 * values as "weight", "stature" and "shape" extras with RESULT_OK, but only when all three are
 * non-empty.
 */
package com.caldara.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.util.Common;

public class UserinfoLooksActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView select_weight,select_stature;
	private RadioButton choose_1,choose_2,choose_3,choose_4,choose_5,choose_6;
	private RadioGroup radio_shape;
	
	private Context context;
	private ImageView top_left,top_right;
	private TextView top_title;
	
	/**
	 * An empty string means not chosen yet. Weight and stature keep their unit suffix, e.g. "60
	 * Kg" and "175 cm", which the dialogs later strip to find the list position.
	 */
	private String shape_value = "", weight_value = "", stature_value = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfolooks);
		context = this;
		
		// initView must run before initBundle, which writes into the views it finds. initListener
		// runs after it, so the button checked during prefill does not go through checkListener;
		// initBundle sets shape_value directly instead.
		initView();
		initBundle();
		initListener();
		initTopView();
	}
	
	
	private void initTopView() {

		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right = (ImageView) findViewById(R.id.top_right);
		
		top_left.setVisibility(View.VISIBLE);
		top_title.setVisibility(View.VISIBLE);
		top_right.setVisibility(View.VISIBLE);
		
		top_title.setText("修改外貌");
		top_left.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                myfinish();
            }});
		
		top_right.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
				if (!shape_value.equals("")
						&& !weight_value.equals("")
						&& !stature_value.equals("")) {

					Intent intent = new Intent();
					intent.putExtra("weight", weight_value);
					intent.putExtra("stature", stature_value);
					intent.putExtra("shape", shape_value);
					setResult(RESULT_OK, intent);
					myfinish();

				} else {
					Common.tip(context, "请完善各项资料");
				}
            }});
	}
	
	private void initBundle(){
		
		Intent intent = getIntent();
		//stature/weight/shape
		String data_holder = intent.getStringExtra("holder");
		
		//动态赋值
		java.lang.String datacut[] = data_holder.split("/");
		System.out.println("获取到的信息：" + datacut.length);
		// Prefill happens only with exactly three parts, e.g. "175 cm/60 Kg/X". String.split drops
		// trailing empty parts, so "175 cm/60 Kg/" yields two and all three values stay empty.
		if(datacut.length == 3){
			//已经保存的信息 1.身高 2.体重 3.体型
			stature_value = datacut[0];
			weight_value = datacut[1];
			shape_value = datacut[2];
			
			select_stature.setText(datacut[0]);
			select_weight.setText(datacut[1]);

			RadioButton buttons[] = {choose_1,choose_2,choose_3,choose_4,choose_5,choose_6};
			// The saved shape is matched against each button's label. If none matches, no button
			// is checked, yet shape_value still holds the saved text and passes the confirm check.
			for(int i = 0; i < buttons.length; i ++){
				if(datacut[2].toString().equals(buttons[i].getText().toString())){
					buttons[i].setChecked(true);
				}
			}
		}else{
			return;
		}
		
		
		
		
	}
	
	private void initListener(){
		select_weight.setOnClickListener(this);
		select_stature.setOnClickListener(this);
		
		radio_shape.setOnCheckedChangeListener(checkListener);
	}
	
	private void initView(){
		select_weight = (TextView) findViewById(R.id.select_weight);
		select_stature = (TextView) findViewById(R.id.select_stature);
		radio_shape = (RadioGroup) findViewById(R.id.radio_shape);
		choose_1 = (RadioButton) findViewById(R.id.choose_1);
		choose_2 = (RadioButton) findViewById(R.id.choose_2);
		choose_3 = (RadioButton) findViewById(R.id.choose_3);
		choose_4 = (RadioButton) findViewById(R.id.choose_4);
		choose_5 = (RadioButton) findViewById(R.id.choose_5);
		choose_6 = (RadioButton) findViewById(R.id.choose_6);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.select_weight:
			
			// 126 entries cover 25 to 150 Kg, and entry i-25 holds "i Kg".
			String[] weight = new String[126];
			for(int i = 25; i <= 150; i ++){
				weight[i - 25] = i + " Kg";

			}
			//默认位置：输入最后一位则两个单位需要一并替换
			int weight_index = 20;
			// Removing the space and unit gives the number and its position, e.g. "60 Kg" to "60"
			// to index 35. With no weight yet, the dialog opens on index 20, which is 45 Kg.
			String weight_int = weight_value.replace(" ", "").replace("Kg", "");
			if(!weight_int.equals("")){
				weight_index = Integer.parseInt(weight_int) - 25;
			}
			
			new AlertDialog.Builder(context)
			.setTitle("体重")
			.setSingleChoiceItems(weight, weight_index, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The stored value keeps the "N Kg" form so that reopening the dialog can
					// parse it back to the same index.
					weight_value = weight[which];
					select_weight.setText(weight[which] + "");
					dialog.dismiss();
				}
				
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		case R.id.select_stature:
			
			// 131 entries cover 100 to 230 cm, and entry i-100 holds "i cm".
			String[] stature = new String[131];
			for(int i = 100; i <= 230; i ++){
				stature[i - 100] = i + " cm";

			}
			//默认位置：输入最后一位则两个单位需要一并替换
			int stature_index = 70;
			// For example, "175 cm" becomes "175" and then index 75. The default index 70
			// preselects 170 cm.
			String stature_int = stature_value.replace(" ", "").replace("cm", "");
			if(!stature_int.equals("")){
				stature_index = Integer.parseInt(stature_int) - 100;
				System.out.println("身高值 = " + stature_index);
			}
			
			new AlertDialog.Builder(context)
			.setTitle("身高")
			.setSingleChoiceItems(stature, stature_index, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The value keeps the "N cm" form so that reopening the dialog finds the same
					// position.
					stature_value = stature[which];
					select_stature.setText(stature[which] + "");
					dialog.dismiss();
				}
				
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Keeps shape_value equal to the label of the checked button, which it gets by looking up
	 * checkedId in the activity's views.
	 */
	RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			group.getCheckedRadioButtonId();
			RadioButton rb = (RadioButton)UserinfoLooksActivity.this.findViewById(checkedId);
			shape_value = rb.getText().toString();
		}
	};


}
