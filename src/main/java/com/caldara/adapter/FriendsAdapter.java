/*
 * Shows a sectioned friends list whose data lives in the shared static FriendsData. mFriendsList
 * gives the row count, mFriendsSections holds the section keys, mFriendsPositions holds each
 * section's starting row, and mFriendsMap maps a section key to its friends. A row is found by
 * binary-searching the section starts for its section, then indexing into that section's list by
 * its offset from the section start. The SectionIndexer and pinned-header methods let a
 * PinnedHeaderListView show and push up the current section header while scrolling. The action
 * value decides what a tap does: outside ACTION_AT_FRIENDS mode it opens a profile or chat; in
 * that mode it returns the chosen friend to the caller and finishes the activity. Subclasses must
 * supply the two data callbacks, which getCount fires.
 */
package com.caldara.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.caldara.FriendsData;
import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.ChatActivity;
import com.caldara.activity.UserHomePage2;
import com.caldara.activity.widget.RoundAngleImageView;
import com.caldara.bean.FriendsBean;
import com.caldara.util.Common;
import com.caldara.util.ErrorCode;
import com.caldara.util.VAR;
import com.caldara.view.PinnedHeaderListView;

import java.util.Arrays;

public abstract class FriendsAdapter extends BaseAdapter implements SectionIndexer,PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
    private Activity mActivity;
    private Context mContext;
    /**
     * A static placeholder decoded from R.drawable.user_head each time an adapter is built. It is
     * passed as both fallback images when avatars load.
     */
    private static Bitmap Loadfail;

    /**
     * When mLocation is true and mLocationPosition equals the queried position,
     * getPinnedHeaderState reports a hidden header. Any query that gets past that check resets
     * both fields.
     */
    private boolean mLocation;
    private int mLocationPosition = -1;
    /**
     * Mode flag compared with VAR.ACTION_AT_FRIENDS in getView and in the row click handler.
     */
    private int action=0;
    
    public FriendsAdapter(MyApplication application, Context context,Activity activity,int action) {
    	mContext = context;
    	mActivity=activity;
    	this.action=action;
    	
    	
        Loadfail=BitmapFactory.decodeResource(activity.getResources(),R.drawable.user_head);
    }
    
    public abstract void hasDataCallback();
    
    public abstract void noneDataCallback();

    @Override
    public int getCount() {
        // One of the callbacks fires on every call, and a list may ask for the count many times,
        // so subclasses should keep both callbacks cheap and safe to repeat.
        int i=FriendsData.mFriendsList.size();
        if(i>0){
        	hasDataCallback();
        }else{
        	noneDataCallback();
        }
        return i;
    }

    @Override
    public Object getItem(int position) {
        return FriendsData.mFriendsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    // For display view --- START
    /**
     * 显示所需的组件.
     */
    class ViewHolder{
        TextView mHeaderText;
        RelativeLayout mInfo;
        RoundAngleImageView mAvatarDisply;
        RoundAngleImageView mAvatar;
        TextView mName;
        ImageView line;
        /**
         * 学院、系别.
         */
        TextView mDesc;
        TextView mFindFriends;
    }
    // For display view --- END

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.friends_item, null);
            holder= new ViewHolder();
            holder.mHeaderText = (TextView)convertView.findViewById(R.id.friends_item_header_text);
            holder.mInfo = (RelativeLayout)convertView.findViewById(R.id.friends_item_info);
            holder.mAvatarDisply = (RoundAngleImageView)convertView.findViewById(R.id.friends_item_avatar);
            holder.mAvatar=(RoundAngleImageView)convertView.findViewById(R.id.friends_item_avatar_tran);
            holder.mName = (TextView)convertView.findViewById(R.id.friends_item_name);
            holder.line = (ImageView)convertView.findViewById(R.id.iv_line);
            holder.mDesc = (TextView)convertView.findViewById(R.id.friends_item_desc);
            convertView.setTag(holder);
        } else {
            holder= (ViewHolder)convertView.getTag();
            // Binding below only ever hides the divider, so a recycled row has it made visible
            // again first. Without this, a row that was once last in its section would lose its
            // divider for good.
            resetViewHolder(holder);
        }
        
        // 填充
        final int section =  getSectionForPosition(position);
        final FriendsBean one=FriendsData.mFriendsMap.get(FriendsData.mFriendsSections.get(section)).get(position -  getPositionForSection(section));
        // The section's first and last friends are compared with this row by fuid to decide header
        // and divider visibility.
        int lastIndex = FriendsData.mFriendsMap.get(FriendsData.mFriendsSections.get(section)).size()-1;
        FriendsBean temp = FriendsData.mFriendsMap.get(FriendsData.mFriendsSections.get(section)).get(0);
        FriendsBean temp1 = FriendsData.mFriendsMap.get(FriendsData.mFriendsSections.get(section)).get(lastIndex);
        
		// The header shows only on a section's first row, and the divider is hidden on its last
		// row. A single-row section gets both at once: header visible, divider hidden.
		if(lastIndex == 0){//这个section只有一个块
        	holder.mHeaderText.setVisibility(View.VISIBLE);
        	holder.line.setVisibility(View.GONE);
        }else if(lastIndex ==1){//有两个item
        	if(one.fuid == temp.fuid){
        		holder.mHeaderText.setVisibility(View.VISIBLE);
        	}else{
        		holder.line.setVisibility(View.GONE);
        		holder.mHeaderText.setVisibility(View.GONE);
        	}
        }else{//有两个以上的item
        	 if(one.fuid == temp.fuid){
        		holder.mHeaderText.setVisibility(View.VISIBLE);
        	}else if(one.fuid == temp1.fuid){
        		holder.mHeaderText.setVisibility(View.GONE);
        		holder.line.setVisibility(View.GONE);
        	}else{
        		holder.mHeaderText.setVisibility(View.GONE);
        	}
		} 
        
        // The avatar is loaded through the shared finalbitmap loader from the URL that
        // Common.getUserHeadImg builds, with Loadfail as both fallbacks.
        MyApplication.finalbitmap.display(holder.mAvatarDisply, Common.getUserHeadImg(one.headimg),Loadfail,Loadfail);
        holder.mName.setText(one.uname);
        String desc = "";
        // The college name is skipped when it is null or the literal text "null". The faculty is
        // appended only after a college, so "Arts" and "History" give "Arts History", while a
        // missing college gives an empty line even if a faculty exists.
        if(one.cname!=null&&!one.cname.equals("null")){
        	desc += one.cname;
        	if(one.fname!=null&&!one.fname.equals("null")){
        		desc += (" " + one.fname);
        	}
        }
        
        holder.mDesc.setText(desc);
        // The header always shows the section key in upper case, even on rows where it is hidden.
        holder.mHeaderText.setText(FriendsData.mFriendsSections.get(section).toUpperCase());

       // ACTION_AT_FRIENDS is picking mode. The avatar does not open a profile, and tapping the row
       // returns the chosen friend to the caller.
       if(action!=VAR.ACTION_AT_FRIENDS){
    	   // The listener is bound on every call so a recycled row opens the friend it now shows.
    	   // The extras carry uid, name, avatar and college, faculty and major names.
    	   holder.mAvatar.setOnClickListener(new View.OnClickListener(){
  		   	@Override
    		public void onClick(View arg0) {
    			Intent intent = new Intent(mContext,UserHomePage2.class);
    				Bundle b = new Bundle();
    				b.putInt("uid", one.fuid);
    				b.putString("name", one.uname);
    				b.putString("headimg", one.headimg);
    				b.putString("college", one.cname);
    				b.putString("faculty", one.fname);
    				b.putString("major", one.mname);
    				intent.putExtras(b);
    				mActivity.startActivity(intent);
    				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    		}
    	});
       }
       
        
        // Both branches put the same six extras. In picking mode they go back as the activity
        // result with ErrorCode.ACTIVITY_RESULT_OK, and the activity finishes.
        holder.mInfo.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
				// 切换聊天对象
				if(action!=VAR.ACTION_AT_FRIENDS){
					Intent intent = new Intent(mContext,ChatActivity.class);
					Bundle b = new Bundle();
					b.putInt("uid", one.fuid);
					b.putString("name", one.uname);
					b.putString("headimg", one.headimg);
					b.putString("college", one.cname);
					b.putString("faculty", one.fname);
					b.putString("major", one.mname);
					intent.putExtras(b);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					// 设置朋友对象
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putInt("uid", one.fuid);
					b.putString("name", one.uname);
					b.putString("headimg", one.headimg);
					b.putString("college", one.cname);
					b.putString("faculty", one.fname);
					b.putString("major", one.mname);
					intent.putExtras(b);
					mActivity.setResult(ErrorCode.ACTIVITY_RESULT_OK, intent);
					mActivity.finish();
					mActivity.overridePendingTransition(R.anim.push_right_in2,R.anim.push_right_to2);
				}
				
				
			}
        });
        
        return convertView;
    }

    /**
     * 重置.
     * @param holder the holder being reused.
     */
    protected void resetViewHolder(ViewHolder holder){
    	// Protected so a subclass can restore more state on recycled rows. It runs only for reused
    	// views, before the row is bound.
    	holder.line.setVisibility(View.VISIBLE);
    }
    
    // For scroll --- START
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Passes the first visible row to the list so it can redraw or move its pinned header.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
        }
    }
    
    // 0: header hidden, 1: header visible, 2: header pushed up
    @Override
    public int getPinnedHeaderState(int position) {
    	// With section starts [0, 3, 7]: position 0 returns 0 (hidden), position 2 is the last row
    	// before section 1 at 3 so it returns 2 (pushed up), and position 4 returns 1. In the
    	// final section getPositionForSection returns -1, so rows there never return 2.
    	int realPosition =  position;
		if (realPosition == 0 || (mLocation && mLocationPosition != -1 && mLocationPosition ==  realPosition)) {
			return 0;
		}

		mLocation = false;
		mLocationPosition = -1;
		
		int section =  getSectionForPosition(realPosition);
		int nextSection = section + 1;
		int nextSectionPosition =  getPositionForSection(nextSection);

		if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
			return 2;
		}

		return 1;
    }
    
    @Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}

    @Override
    public Object[] getSections() {
        // The section keys as an array, in their stored order.
        return FriendsData.mFriendsSections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections return -1, which getPinnedHeaderState reads as having no next
        // section.
        return ((section >= 0) && (section < FriendsData.mFriendsSections.size()))?FriendsData.mFriendsPositions.get(section):-1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if ((position >= 0) && (position < FriendsData.mFriendsList.size())) {
            // This requires mFriendsPositions in ascending order. An exact hit is a section start.
            // Otherwise binarySearch returns -(insertionPoint) - 1, and -index - 2 gives
            // insertionPoint - 1, the section that began before the row. For [0, 3, 7] and
            // position 5, the insertion point is 2, index is -3, and the result is section 1.
            int index = Arrays.binarySearch(FriendsData.mFriendsPositions.toArray(), position);
            return index < 0 ? -index - 2 : index;
        }
        return -1;
    }
    // For scroll --- END
}
