/*
 * Builds the pages of a ViewPager, one per ImageBean, where each page is a pull-to-refresh list
 * whose header shows the picture, its description and like, comment and view counts, and whose
 * rows are the picture's comments shown through a DiscussAdapter. instantiateItem inflates or
 * rebinds a page and files it in viewList by position, and destroyItem takes it out again; the
 * position getters read each page's Holder back from that map, so they work only for pages that
 * are currently instantiated. Refresh and load-more fetch comments on background threads and
 * report back through the shared Handler. Because getItemPosition answers POSITION_NONE, each
 * notifyDataSetChanged rebuilds all pages from the beans.
 */
package com.caldara.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.OriginalImage;
import com.caldara.bean.DiscussImageBean;
import com.caldara.bean.ImageBean;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;
import com.caldara.view.PullToRefreshListView;
import com.caldara.view.WaitingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @TODO 图片查看器适配器
 * @FILE NAME PicturesAdapter.java
 * 
 */
public class PicturesAdapter extends PagerAdapter {
	private int count;
	private int index = 0;
	/**
	 * One bean per page; getCount reads its size directly, so a null list fails there.
	 */
	private List<ImageBean> list;
	private Context mContext;
	private LayoutInflater inflater;
	private Drawable drawable;
	/**
	 * Receives the 10007, 10008, 1982 and 1983 messages and the posted load-more appends, and is
	 * also handed to every page's DiscussAdapter.
	 */
	private Handler handler;
	/**
	 * Passed unchanged to each page's DiscussAdapter.
	 */
	private boolean isself;
	/**
	 * Pages now instantiated, keyed by position: filled in instantiateItem, emptied in
	 * destroyItem, and read by every position getter below.
	 */
	private HashMap<Integer, View> viewList = new HashMap<Integer, View>();

	public PicturesAdapter(List<ImageBean> list, Context context,
			Handler handler, boolean isself) {
		this.list = list;
		this.mContext = context;
		this.isself = isself;
		inflater = LayoutInflater.from(mContext);
		this.handler = handler;
	}

	public List<ImageBean> getList() {
		return list;
	}

	public void setList(List<ImageBean> list) {
		this.list = list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Any exception is printed and swallowed, and the map entry is dropped only after
		// removeView has succeeded.
		try {
			((ViewPager) container).removeView((View) object);
			viewList.remove(Integer.valueOf(position));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		final ImageBean iShowBean = list.get(position);
		Holder holer = null;
		View imageLayout = null;
		// A missing entry makes viewList.get return null and getTag throw; the catch turns that
		// into a fresh inflate below.
		try {
			imageLayout = viewList.get(position);
			holer = (Holder) imageLayout.getTag();
		} catch (Exception e) {
			// 没有可复用的页面, 重新创建
			imageLayout = null;
		}
		// A new page is a list inflated from item_pager_image, with the piciute_detail_head view
		// added as its header, so the picture and its counts scroll together with the comments.
		if (imageLayout == null || holer == null) {
			holer = new Holder();
			View imageHead= inflater.inflate(R.layout.piciute_detail_head, null);
			imageLayout = inflater.inflate(R.layout.item_pager_image, null);
			holer.imageView = (ImageView) imageHead.findViewById(R.id.image);
			holer.iv_zoom=(ImageView) imageHead.findViewById(R.id.iv_zoom);
			holer.waitingbar=(WaitingBar) imageHead.findViewById(R.id.waitingbar);
			holer.ll_pic_disc=(LinearLayout) imageHead.findViewById(R.id.ll_pic_disc);
			// The image gets full width and a height of DrawInfo.sys_width pixels.
			holer.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, DrawInfo.sys_width));
			holer.spinner = (ProgressBar) imageHead.findViewById(R.id.loading);
			holer.tv_pic_description=(TextView) imageHead.findViewById(R.id.tv_pic_description);
			holer.tv_zan_times=(TextView) imageHead.findViewById(R.id.tv_zan_times);
			holer.tv_discuss_times=(TextView) imageHead.findViewById(R.id.tv_discuss_times);
			holer.tv_scan_times=(TextView) imageHead.findViewById(R.id.tv_scan_times);
			holer.ll_show_discuss=(LinearLayout) imageHead.findViewById(R.id.ll_show_discuss);
			holer.waitingbar_discuss=(WaitingBar) imageHead.findViewById(R.id.waitingbar_discuss);
			holer.lv_show_dis=(PullToRefreshListView) imageLayout.findViewById(R.id.lv_show_dis);
			holer.lv_show_dis.setPullRefreshEnable(true);
			holer.lv_show_dis.setPullLoadEnable(false);
			holer.ll_space=(LinearLayout) imageHead.findViewById(R.id.ll_space);
			holer.lv_show_dis.addHeaderView(imageHead);
			// The Holder rides on the page's tag, which is how reuse and the getters find it
			// again.
			imageLayout.setTag(holer);
		}
		
		// The pager shows the high-quality thumbnail form of the URL; the original URL only goes
		// to OriginalImage on a tap.
		String url = iShowBean.getUrl();
		MyApplication.finalbitmap.display(holer.imageView,
				FinalBitmap.getHighQualityThumbImg(url));	
		//加载评论
		holer.discussImageBeans = iShowBean.getlDiscussImageBeans();
		holer.position = position;
		holer.discussImageBeans = iShowBean.getlDiscussImageBeans();
		// The adapter shares the bean's own comment list, so load-more changes the bean's data in
		// place; a refresh gives the bean a new list.
		holer.adapter = new DiscussAdapter(mContext,
				holer.discussImageBeans,handler,this, position,isself,iShowBean.getOwneruid());
		holer.lv_show_dis.setAdapter(holer.adapter);
			// With comments, the count shows their number (3 comments give "3"), ll_show_discuss
			// is hidden and the ll_space spacer is shown; with a null or empty list the count
			// reads "0" and ll_show_discuss is shown instead. The comment waiting bar is hidden
			// either way.
			if(iShowBean.getlDiscussImageBeans()!=null&&iShowBean.getlDiscussImageBeans().size()>0){
				holer.tv_discuss_times.setText(new StringBuilder(iShowBean.getlDiscussImageBeans().size()+"").toString());
				holer.ll_show_discuss.setVisibility(View.GONE);
				holer.ll_space.setVisibility(View.VISIBLE);
				holer.waitingbar_discuss.setVisibility(View.GONE);
		}else{
			holer.tv_discuss_times.setText("0");
			holer.ll_show_discuss.setVisibility(View.VISIBLE);
			holer.ll_space.setVisibility(View.GONE);
			holer.waitingbar_discuss.setVisibility(View.GONE);
		}
			// Twenty or more loaded comments, the same threshold that onLoadMore uses for a full
			// batch, set the list's not-more flag: 20 comments set it true, 19 set it false.
			if(holer.discussImageBeans!=null&&holer.discussImageBeans.size()>=20){
			holer.lv_show_dis.setNotMore(true);
			}else{
			holer.lv_show_dis.setNotMore(false);	
			}
	
		// Both branches show the description row and hide its waiting bar; only a non-empty
		// description writes new text, so an empty one leaves the TextView's current text in
		// place.
		if(!TextUtils.isEmpty(list.get(position).getDescription())){
			holer.tv_pic_description.setVisibility(View.VISIBLE);
			holer.ll_pic_disc.setVisibility(View.VISIBLE);
			holer.waitingbar.setVisibility(View.INVISIBLE);
			holer.tv_pic_description.setText(new StringBuilder(iShowBean.getDescription()).toString());
		}else{
			holer.tv_pic_description.setVisibility(View.VISIBLE);
			holer.ll_pic_disc.setVisibility(View.VISIBLE);
			holer.waitingbar.setVisibility(View.INVISIBLE);
		}
		holer.tv_zan_times.setText(String.valueOf(iShowBean.getTotallike()));
		holer.tv_scan_times.setText(String.valueOf(iShowBean.getScantimes()));
		// Tapping the picture or the zoom icon opens OriginalImage, with the thumbnail URL under
		// "display" and the full URL under "OriginalImageUrl".
		holer.imageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 Intent intent=new Intent(v.getContext(),OriginalImage.class);
				 intent.putExtra("display", FinalBitmap.getHighQualityThumbImg(iShowBean.getUrl()));
				 intent.putExtra("OriginalImageUrl",iShowBean.getUrl());
				 v.getContext().startActivity(intent);
			}
		});
		holer.iv_zoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent=new Intent(v.getContext(),OriginalImage.class);
				 intent.putExtra("display", FinalBitmap.getHighQualityThumbImg(iShowBean.getUrl()));
				 intent.putExtra("OriginalImageUrl",iShowBean.getUrl());
				 v.getContext().startActivity(intent);
			}
		});
		// A final copy, so the listener's anonymous classes can reach this page's Holder.
		final Holder holder=holer;
		holer.lv_show_dis.setXListViewListener(new PullToRefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// If starting the thread throws, the listener is detached from the list.
				try {
					new Thread() {
						public void run() {
							try {
								// A new list is filled here and set on the bean; 10008 rebuilds
								// the pages from it on the UI thread, so the list that the shown
								// DiscussAdapter holds is not changed from this thread.
								Common.getPictureComment(iShowBean.getId(),mContext,new ArrayList<DiscussImageBean>(),iShowBean);
							} catch (Exception e) {
								e.printStackTrace();
								// On failure 10007 is sent, and then 10008 as well, because the
								// send after the try runs in both cases.
								handler.sendEmptyMessage(10007);
							}
							handler.sendEmptyMessage(10008);
						};
					}.start();
				} catch (Exception e) {
					holder.lv_show_dis.setXListViewListener(null);
				}
			}
			@Override
			public void onLoadMore() {
				new Thread() {
					public void run() {
						try {
							// The anchor is the createtime of the last comment held. With a null
							// or empty list this lookup throws, the catch below only prints it,
							// and no message is sent.
							final List<DiscussImageBean> lDiscussImageBeans = Common.getPictureMoreComment(
									iShowBean.getId(),
									holder.discussImageBeans.get(holder.discussImageBeans.size()-1).getCreatetime(),mContext);
							Message msg=Message.obtain();
							// The list view travels in msg.obj, so the handler knows which page's
							// list to update.
							msg.obj=holder.lv_show_dis;
							if(lDiscussImageBeans.size()>0){
								// Added on the UI thread, where the list's adapter is told of it.
								handler.post(new Runnable() {
									public void run() {
										holder.discussImageBeans.addAll(lDiscussImageBeans);
										holder.adapter.notifyDataSetChanged();
									}
								});
								// 1982 marks a full batch of 20 or more, and 1983 a shorter or
								// empty one: 20 fetched comments give 1982, 7 give 1983.
								if(lDiscussImageBeans.size()>=20){
									msg.what=1982;
									handler.sendMessage(msg);
								}else{
									msg.what=1983;
									handler.sendMessage(msg);
								}
							}else{
								msg.what=1983;
								handler.sendMessage(msg);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					};
				}.start();
			}
		});
				  // The page is filed before addView, so it is in viewList even if adding it to
				  // the pager throws.
				  viewList.put(position, imageLayout);
					try {
						((ViewPager) view).addView(imageLayout, 0);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Returns the page view itself as the key object, which isViewFromObject
					// matches by identity.
					return viewList.get(position);
				
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-create every page on each
		// notifyDataSetChanged, which is how a bean's refreshed comment list reaches the screen.
		return POSITION_NONE;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so restoreState has nothing to apply.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	public Bitmap getBitmap(int position) {
		Bitmap bitmap = null;
		try {
			// The bitmap is whatever the image view carries as its tag. A missing page, a missing
			// Holder or a tag that is not a Bitmap all fall into the catch and give null.
			Holder holer = (Holder) viewList.get(position).getTag();
			bitmap = (Bitmap) holer.imageView.getTag();
		} catch (Exception e) {
		}
		return bitmap;
	}
	//得到当前图片的评论适配器
	public DiscussAdapter getDiscussAdapter(int position) {
		// Like the getters below, this assumes a page exists at this position; otherwise
		// viewList.get returns null and getTag throws.
		Holder holer = (Holder) viewList.get(position).getTag();
		return holer.adapter;
	}
	//得到当前图片的帖子textView
	public TextView getTextView(int position){
		Holder holer = (Holder) viewList.get(position).getTag();
		return holer.tv_discuss_times;
	}
	//得到当前图片的评论集合
	public List<DiscussImageBean> getdDiscussImageBeans(int position){
		Holder holer = (Holder) viewList.get(position).getTag();
		// A list created here is stored only on the Holder, not on the bean or on the page's
		// DiscussAdapter.
		if(holer.discussImageBeans==null){
			holer.discussImageBeans=new ArrayList<DiscussImageBean>();
		}
		return holer.discussImageBeans;
	}
	//得到当前图片的holer对象
	public Holder getHoler(int position){
		return (Holder) viewList.get(position).getTag();
	}
	//得到当前图片的评论Linear
	public LinearLayout getTv_Discuss(int position){
		Holder holer = (Holder) viewList.get(position).getTag();
		return holer.ll_show_discuss;
	}
	//得到当前图片的评论旋转等待bar
	public WaitingBar getTv_WaitingBar(int position){
		Holder holer = (Holder) viewList.get(position).getTag();
		return holer.waitingbar_discuss;
	}
	
	//得到当前图片的旋转等待bar
	public WaitingBar getBar(int position){
		Holder holer = (Holder) viewList.get(position).getTag();
		return holer.waitingbar;
	}
	
	//得到当前图片的描述的Linear
	public LinearLayout getLinearLayout(int position){
		Holder holer = (Holder) viewList.get(position).getTag();
		return holer.ll_pic_disc;
	}
	
	//得到当前图片的描述的textView
	public TextView getOTextView(int position){
		Holder holer = (Holder) viewList.get(position).getTag();
		return holer.tv_pic_description;
	}
	
	// 每页的控件与评论数据
	class Holder {
		/**
		 * Rewritten on every bind.
		 */
		int position;
		TextView tv_pic_description; 
		ImageView imageView;
	    LinearLayout ll_pic_disc;
	    LinearLayout ll_show_discuss;
		LinearLayout ll_space;
		ProgressBar spinner;
		TextView tv_zan_times;
		TextView tv_discuss_times; 
		TextView tv_scan_times; 
		ImageView iv_zoom;
		WaitingBar waitingbar_discuss;
		WaitingBar waitingbar;
		String desc;
		PullToRefreshListView lv_show_dis;
		DiscussAdapter adapter;
		/**
		 * The bean's own comment list, also held by this page's DiscussAdapter; load-more appends
		 * to it in place.
		 */
		List<DiscussImageBean> discussImageBeans;
	}

}
