/*
 * Lists topics as numbered rows with a name and a join count, and a click on any row opens one
 * shared list dialog with three actions. The dialog and its ListDialogAdapter are built once in
 * the constructor. Selecting an action only logs the chosen label and dismisses the dialog. The
 * topic list is held here; callers reach it through getTopicBeanList, and updataTopic replaces a
 * single entry.
 */
package com.caldara.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.caldara.R;
import com.caldara.activity.BaseActivity;
import com.caldara.bean.TopicBean;
import com.caldara.dialog.SimpleListDialog;
import com.caldara.util.VAR;
import com.caldara.view.HandyTextView;

import java.util.ArrayList;

public class topicManagementAdapter extends BaseAdapter
{
	private BaseActivity mActivity;
	private ArrayList<TopicBean> TopicDate;
	private LayoutInflater mInflater;
	private SimpleListDialog listDialog;
	private ListDialogAdapter listDialogAdapter;
	public TopicBean curtalk;
	/**
	 * Labels for the dialog, indexed by the position passed to onItemClick.
	 */
	private String[] item =
	{ "解散圈子", "圈子成员", "编辑圈子" };

	public topicManagementAdapter(BaseActivity mactivity)
	{
		mActivity = mactivity;
		TopicDate = new ArrayList<TopicBean>();
		mInflater = LayoutInflater.from(mActivity);
		initDialog();
	}
	private void initDialog()
	{
		listDialog = new SimpleListDialog(mActivity);
		listDialogAdapter = new ListDialogAdapter(mActivity, item);
		listDialog.setAdapter(listDialogAdapter);
		listDialog
				.serOnSimpleListItemClikListener(new SimpleListDialog.onSimpleListItemClickListener()
				{

					@Override
					public void onItemClick(int postion)
					{

						Log.i(VAR.LEVEL_INFO, "点击 了：" + item[postion]);
						listDialog.dismiss();
					}
				});
	}

	/**
	 * Empties the list without notifying, so notifyDataSetChanged must be called before the rows
	 * disappear.
	 */
	public void clear()
	{
		TopicDate.clear();
	}

	@Override
	public int getCount()
	{
		return TopicDate.size();
	}

	@Override
	public Object getItem(int position)
	{
		return TopicDate.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Returns the live list; changes made through it reach the rows only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<TopicBean> getTopicBeanList()
	{
		return TopicDate;
	}


	public void updataTopic(int postion, TopicBean t)
	{
		TopicDate.set(postion, t);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.is_topic_management_item,
					null);
			holder.tv_toppic_array = (HandyTextView) convertView
					.findViewById(R.id.tv_toppic_array);
			holder.tv_toppic_name = (HandyTextView) convertView
					.findViewById(R.id.tv_toppic_name);
			holder.tv_toppic_join_num = (HandyTextView) convertView
					.findViewById(R.id.tv_toppic_join_num);
			holder.rl_toppic_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_toppic_item);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final TopicBean tDate = TopicDate.get(position);
		// The addition runs before the concatenation, so position 0 shows "1" rather than "01".
		holder.tv_toppic_array.setText(position + 1 + "");
		holder.tv_toppic_name.setText(tDate.getTopicname());
		holder.tv_toppic_join_num.setText(tDate.getJoinnum() + "");
		// A new listener is made on each bind, but every one shows the same dialog and does not
		// use the topic that was tapped.
		View.OnClickListener Listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				listDialog.show();
			}

		};

		holder.rl_toppic_item.setOnClickListener(Listener);

		return convertView;
	}

	class ViewHolder
	{
		HandyTextView tv_toppic_array;
		HandyTextView tv_toppic_name;
		HandyTextView tv_toppic_join_num;
		RelativeLayout rl_toppic_item;
	}

}
