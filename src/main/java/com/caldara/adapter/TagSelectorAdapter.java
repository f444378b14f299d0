/*
 * Adapts a private copy of a list of SectionBean tags to rows built from the selector_tag_item
 * layout. The constructor copies the caller's list through Common.copyto, getTagDateList exposes
 * that copy, and clear empties it. getView inflates rows and reuses them through a ViewHolder kept
 * in the row's tag.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.bean.SectionBean;
import com.caldara.util.Common;

import java.util.ArrayList;

public class TagSelectorAdapter extends BaseAdapter{
    private ArrayList<SectionBean> tagData = new ArrayList<SectionBean>();
    private Activity mActivity;
    private LayoutInflater mInflater;
    int maxNum = 3, CheckNum = 0;

    public TagSelectorAdapter(Activity activity, ArrayList<SectionBean> array) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(this.mActivity);
        // A failed copy (a null array) is printed and swallowed, so the adapter is still built,
        // empty.
        try {
            Common.copyto(array,this.tagData);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return this.tagData != null ? this.tagData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.tagData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the internal list itself, so edits by the caller change what the adapter shows after
     * notifyDataSetChanged.
     */
    public ArrayList<SectionBean> getTagDateList() {
        return this.tagData;
    }

    /**
     * Empties the list without notifying observers; the caller must call notifyDataSetChanged for
     * the list view to redraw.
     */
    public void clear() {
        this.tagData.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated and its two child views are looked up only on first use; a recycled
        // convertView brings its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.selector_tag_item, null);
            holder.selector_tag_name = (TextView) convertView.findViewById(R.id.selector_tag_name);
            holder.is_selected = (ImageView) convertView.findViewById(R.id.is_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    class ViewHolder {
        TextView selector_tag_name;
        ImageView is_selected;
    }
}
