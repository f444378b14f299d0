package com.caldara.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.caldara.adapter.CourseMemberAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：横向列表，将适配器中的条目依次加入LinearLayout
 */
public class MyHorizontalListView {
	private CourseMemberAdapter adapter;
	private List<View> list=new ArrayList<View>();
	private Context mContext;
	
    public MyHorizontalListView(Context context,int maxItem) {
    	mContext = context;
    	
    }
    public void setAdapter(CourseMemberAdapter adapter) {  
		this.adapter=adapter;
	}
    /**
     * setAdapter must be called before this. Every position is requested with a null convertView,
     * so the adapter builds a new view for each item. The caller shows the returned layout.
     */
    public LinearLayout CreateMyListView() {
    	Common.tip(mContext, "正在刷新小伙伴...");
    	int count=adapter.getCount();
    	LinearLayout ll=new LinearLayout(mContext);
    	for(int i=0;i<count;i++){
    		View v=null;
    		list.add(v);
    		ll.addView(adapter.getView(i,v, null));
    	}
    	return ll;
    }
    
}
