/*
 * Shows a grid of selectable tags with cancel and confirm buttons. One constructor binds an
 * external TagSelectorAdapter. The other wraps a SectionBean list in the inner MyTagAdapter, which
 * toggles each bean's temporary selection flag on tap and caps selections at three using the
 * static counter SectionBean.selecteCountTemp. Views are found in onCreate, so the grid and
 * buttons exist only once the dialog is first shown. Each button calls the registered
 * IClickCallback, or just dismisses when none is set.
 */
package com.caldara.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.R;
import com.caldara.adapter.IschoolBaseAdapter;
import com.caldara.adapter.TagSelectorAdapter;
import com.caldara.bean.SectionBean;

import java.util.List;

public class SelectorTagDialog extends Dialog implements View.OnClickListener {
	private IClickCallback iClickCallback;
	private GridView gv_tag_set;
	private TagSelectorAdapter tagAdapter;
	private TextView btn_cancel, btn_ok;
	private List<SectionBean> data;
	private BaseAdapter adapter;
	Activity context;

	public SelectorTagDialog(Activity context, TagSelectorAdapter tagAdapter) {
		super(context, R.style.MyDialogStyle);
		this.tagAdapter = tagAdapter;
		this.context = context;
		// This constructor leaves adapter null, so the grid is bound to tagAdapter. Only the
		// (Context, List) constructor sets it.
		setCanceledOnTouchOutside(false);
	}
	/**
	 * Calling setCancelable(false) means the back key cannot close this dialog; only the buttons
	 * can.
	 */
	public SelectorTagDialog(Context context, List<SectionBean> data) {
		super(context, R.style.MyDialogStyle);
		setCancelable(false);
		this.data = data;
		adapter = new MyTagAdapter(context, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector_tag_dialog);
		initView();
	}

	private void initView() {
		gv_tag_set = (GridView) findViewById(R.id.gv_tag_set);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		// A list-backed adapter takes precedence over the external TagSelectorAdapter.
		if (adapter != null) gv_tag_set.setAdapter(adapter);
		else gv_tag_set.setAdapter(tagAdapter);
	}

	public void setClickCallback(IClickCallback iClickCallback) {
		this.iClickCallback = iClickCallback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_cancel:
			// When a callback is set, the dialog does not dismiss itself, so the callback is
			// responsible for closing it.
			if (iClickCallback != null) iClickCallback.onCancel();
			else dismiss();
			break;
		case R.id.btn_ok:
			if (iClickCallback != null) iClickCallback.onConfirm();
			else dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	public void dismiss() {
		// Makes dismiss a no-op when the dialog is not showing, so repeated or early calls do
		// nothing.
		if (isShowing()) super.dismiss();
	}

	class MyTagAdapter extends IschoolBaseAdapter<SectionBean> {

		public MyTagAdapter(Context context, List<SectionBean> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.selector_tag_item, parent, false);
				holder.selector_tag_name = (TextView) convertView.findViewById(R.id.selector_tag_name);
				holder.is_selected = (ImageView) convertView.findViewById(R.id.is_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SectionBean bean = data.get(position);
			// Color.parseColor throws IllegalArgumentException for colour strings it cannot parse.
			holder.selector_tag_name.setBackgroundColor(Color.parseColor(bean.getBgColor()));
			holder.selector_tag_name.setTextColor(Color.parseColor(bean.getTextColor()));
			holder.selector_tag_name.setText(bean.getSectionName());
			holder.is_selected.setVisibility(bean.isSlectedTemp() ? View.VISIBLE : View.GONE);
			// A new listener is attached on every bind, so a recycled view always reports its
			// current position.
			holder.selector_tag_name.setOnClickListener(new MyTouchClick(position));
			return convertView;
		}
	}

	class ViewHolder {
		ImageView is_selected;
		TextView selector_tag_name;
	}

	public interface IClickCallback {
		public void onConfirm();
		public void onCancel();
	}
	class MyTouchClick implements View.OnClickListener {
		/**
		 * The position is fixed at bind time and used to look up the bean when the tag is tapped.
		 */
		int temPosition;

		public MyTouchClick(int position) {
			temPosition = position;
		}

		@Override
		public void onClick(View view) {
			SectionBean bean = data.get(temPosition);
			// The counter is static, so it is shared across all beans and dialogs. With three
			// selected, tapping an unselected tag only shows a toast, while tapping a selected one
			// lowers the count to 2 and clears its flag.
			if (SectionBean.selecteCountTemp == 3 && !bean.isSlectedTemp()) Toast.makeText(getContext(), "最多只能选三项", Toast.LENGTH_SHORT).show();
			else {
				if (bean.isSlectedTemp()) SectionBean.selecteCountTemp--;
				else SectionBean.selecteCountTemp++;
				bean.setSlectedTemp(!bean.isSlectedTemp());
				// Redraws the grid so the check-mark visibility follows the new flag.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
