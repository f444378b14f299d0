/*
 * Lists stored web history records as numbered rows and turns touches on a row into either showing
 * its delete button or opening JobDetail for that entry's url. getView binds a record to a
 * recycled row through its Holder. A touch listener on each row compares the press and release x
 * positions, which are held in fields that every row shares. CurrentDeleteBtn remembers the last
 * revealed delete button, so a later short tap hides it instead of opening JobDetail. The delete
 * button removes the record through DBWebHistory, drops it from the list and refreshes the view.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.JobDetail;
import com.caldara.db.DBWebHistory;
import com.caldara.util.VAR;

import java.util.List;

public class WebHistoryAdapter extends BaseAdapter
{
	private Context context = null;
	private Activity activity = null;
	List<DBWebHistory> historyList = null;
	public Button CurrentDeleteBtn;
	/**
	 * Press and release x coordinates, written by whichever row is currently being touched.
	 */
	private float x, ux;

	public WebHistoryAdapter(Activity a, Context c,
			List<DBWebHistory> historyList)
	{
		super();
		context = c;
		activity = a;
		this.historyList = historyList;
	}

	@Override
	public int getCount()
	{
		// A null list is treated as empty, so the ListView shows no rows.
		return historyList != null ? historyList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return historyList != null ? historyList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final DBWebHistory dbw;
		Holder holder;
		if (convertView == null)
		{
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.web_history_item, parent, false);
			holder.Num = (TextView) convertView.findViewById(R.id.item_num);
			holder.Title = (TextView) convertView.findViewById(R.id.item_name);
			holder.Delete = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		dbw = historyList.get(position);
		holder.Num.setText(String.valueOf(position + 1));
		holder.Title.setText(dbw.title);
		// The url is kept on the holder because the touch listener reads it back from the touched
		// view's tag when the finger is lifted.
		holder.Url = dbw.url;
		// Each bind hides the delete button, so a recycled row never keeps a button that was
		// revealed for another record.
		holder.Delete.setVisibility(View.GONE);
		convertView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Holder h = (Holder) v.getTag();
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					x = event.getX();
					Log.i(VAR.LEVEL_INFO, "ACTION_DOWN");
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					Log.i(VAR.LEVEL_INFO, "ACTION_UP");
					ux = event.getX();
					if (h.Delete != null)
					{
						// 出现删除btn
						if (Math.abs(x - ux) > 100)
						{
							CurrentDeleteBtn = h.Delete;
							h.Delete.setVisibility(View.VISIBLE);
						}
						else
						{
							// 删除按钮已经显示，则隐藏
							if (CurrentDeleteBtn != null
									&& CurrentDeleteBtn.getVisibility() == View.VISIBLE)
							{
								CurrentDeleteBtn.setVisibility(View.GONE);
							}
							// 否则打开JobDetail activity
							else
							{
								Intent intent = new Intent(context,
										JobDetail.class);
								Bundle bundle = new Bundle();
								Log.i(VAR.LEVEL_INFO, "goto: " + h.Url);
								bundle.putString("url", h.Url);
								bundle.putString("title", h.Title.getText()
										.toString().trim());
								intent.putExtras(bundle);
								context.startActivity(intent);
								activity.overridePendingTransition(
										R.anim.roll_up, R.anim.roll);
							}
						}
					}
				}
				// Returning true consumes every event, so the row handles taps itself rather than
				// through the ListView's item clicks.
				return true;
			}
		});

		holder.Delete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Deletes the stored record first, then removes position from the shared list and
				// redraws, so the numbers of later rows shift down by one.
				dbw.delHistory(context);
				historyList.remove(position);
				WebHistoryAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class Holder
	{
		public TextView Num;
		public TextView Title;
		public String Url;
		public Button Delete;
	}
}
