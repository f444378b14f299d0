/*
 * Builds the rows of a tag picker from parallel name and count arrays, showing each tag as "name
 * (count)" and highlighting the tag that matches CheckName. deleteNullTag filters the arrays into
 * tagName and tagNum at construction and on every refreshTags call. CheckrefreshViem changes only
 * the highlight and leaves the tags as they are.
 */
package com.caldara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldara.R;

import java.util.ArrayList;

public class picAndFilmModePopAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;
	private String[] mName;
	private String[] mNum;
	String CheckName = "";
	ArrayList<String> tagName = new ArrayList<String>();
	ArrayList<String> tagNum = new ArrayList<String>();
	Context context;

	public picAndFilmModePopAdapter(Context context, String[] name,
			String[] num, String checkName)
	{
		mInflater = LayoutInflater.from(context);
		mName = name;
		mNum = num;
		CheckName = checkName;
		this.context = context;
		deleteNullTag();
	
	}

	@Override
	public int getCount()
	{
		return tagName.size();

	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for every row, so callers work from positions.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void CheckrefreshViem(String CheckName)
	{
		this.CheckName = CheckName;
		this.notifyDataSetChanged();

	}
	public  void refreshTags(String[] name,String[] num ,String CheckName){
		mName=name;
		mNum=num;
		this.CheckName=CheckName;
		deleteNullTag();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		if (convertView == null)
		{
			convertView = mInflater.inflate(
					R.layout.pic_film_mode_popuwindow_item, null);
			holder = new ViewHolder();
			holder.icon = (TextView) convertView
					.findViewById(R.id.mode_pop_icon);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
	
		// tagNum can be shorter than tagName, so rows past its end show the bare name: names
		// {A,B,C} with counts {"2","0"} give the rows "A (2)" and "C".
		if (tagNum.size() > position)
			holder.icon.setText(tagName.get(position) + " (" + tagNum.get(position) + ")");
		else
			holder.icon.setText(tagName.get(position));
		
		// && binds tighter than ||, so a row is highlighted when its name equals CheckName, or
		// when CheckName is empty and the row is the first one.
		if (CheckName.equals(tagName.get(position)) || "".equals(CheckName)
				&& position == 0)
		{
			holder.icon.setBackgroundColor(context.getResources().getColor(
					R.color.blue));
		} else
		{
			holder.icon.setBackgroundResource(R.drawable.pic_film_bt_modebg);
		}

		return convertView;
	}

	// Drops tags whose count is "0"; names without a count are kept
	private void deleteNullTag()
	{
		tagName.clear();
		tagNum.clear();
		// With no count array both lists stay empty and getCount returns 0.
		if (mNum == null || tagNum == null)
			return;
		for (int i = 0; i < mName.length; i++)
		{
			if (mNum.length > i)
			{
				if (!"0".equals(mNum[i]))
				{
					
					tagName.add(mName[i]);
					tagNum.add(mNum[i]);
				}
			} else
			{
				tagName.add(mName[i]);
			}
		}
	}

	class ViewHolder
	{
		TextView icon;
	}

}
