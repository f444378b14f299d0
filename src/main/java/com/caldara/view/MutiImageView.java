/*
 * Lays out up to nine image cells as a 3x3 grid of three horizontal rows, each cell a square a
 * quarter of DrawInfo.sys_width wide, and loads URIs into them through MyApplication.finalbitmap.
 * Construction builds every cell and row up front and hides all rows; display(List) then shows as
 * many rows as the list needs and fills or clears each cell. Cells are created and images set
 * through Common.invokeMethod with names built from a number, so the numbered public methods
 * initImageView1..9 and setImage1..9 must keep their exact names and parameter types.
 */
package com.caldara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldara.MyApplication;
import com.caldara.util.Common;
import com.caldara.util.DrawInfo;

import java.util.List;

public class MutiImageView extends LinearLayout{

	/**
	 * Each created view takes the next id and advances it, giving cells 0x1000 to 0x1008 and rows
	 * 0x1009 to 0x100B in construction order.
	 */
	private int baseWidgetId = 0x1000;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout3;
	
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;
	private ImageView img7;
	private ImageView img8;
	private ImageView img9;
	private List<String> imageList;
	
	/**
	 * Row numbers handled by initImageViewGroup; any other value creates nothing.
	 */
	private static final int VIEW_GROUP_1 = 1;
	private static final int VIEW_GROUP_2 = 2;
	private static final int VIEW_GROUP_3 = 3;
	
	private Context context;
	
	public MutiImageView(Context context) {
		super(context);
		this.context = context;
		initView();
	}	
	
	public MutiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public MutiImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	/**
	 * Reached only by name through initImageView(1, lp); initImageView2 to 9 follow the same
	 * pattern for their own field.
	 */
	public void initImageView1(LinearLayout.LayoutParams lp) {
		this.img1 = new ImageView(context);
		this.img1.setId(this.baseWidgetId++);
		this.img1.setLayoutParams(lp);
	}
	
	public void initImageView2(LinearLayout.LayoutParams lp) {
		this.img2 = new ImageView(context);
		this.img2.setId(this.baseWidgetId++);
		this.img2.setLayoutParams(lp);
	}
	
	public void initImageView3(LinearLayout.LayoutParams lp) {
		this.img3 = new ImageView(context);
		this.img3.setId(this.baseWidgetId++);
		this.img3.setLayoutParams(lp);
	}

	public void initImageView4(LinearLayout.LayoutParams lp) {
		this.img4 = new ImageView(context);
		this.img4.setId(this.baseWidgetId++);
		this.img4.setLayoutParams(lp);
	}
	
	public void initImageView5(LinearLayout.LayoutParams lp) {
		this.img5= new ImageView(context);
		this.img5.setId(this.baseWidgetId++);
		this.img5.setLayoutParams(lp);
	}
	
	public void initImageView6(LinearLayout.LayoutParams lp) {
		this.img6 = new ImageView(context);
		this.img6.setId(this.baseWidgetId++);
		this.img6.setLayoutParams(lp);
	}

	public void initImageView7(LinearLayout.LayoutParams lp) {
		this.img7 = new ImageView(context);
		this.img7.setId(this.baseWidgetId++);
		this.img7.setLayoutParams(lp);
	}
	
	public void initImageView8(LinearLayout.LayoutParams lp) {
		this.img8 = new ImageView(context);
		this.img8.setId(this.baseWidgetId++);
		this.img8.setLayoutParams(lp);
	}
	
	public void initImageView9(LinearLayout.LayoutParams lp) {
		this.img9 = new ImageView(context);
		this.img9.setId(this.baseWidgetId++);
		this.img9.setLayoutParams(lp);
	}
	
	/**
	 * Builds the method name, for example 7 gives "initImageView7". A failed lookup is only
	 * printed and leaves that cell field null.
	 */
	private void initImageView(int imageVeiw, LinearLayout.LayoutParams lp) {
		String method = "initImageView" + imageVeiw;
		
		try {
			Common.invokeMethod(this, method, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A row adds the img fields as they are at call time, so the cells must be created before
	 * their row.
	 */
	private void initImageViewGroup(int group, LinearLayout.LayoutParams lp) {
		
		switch(group) {
			case VIEW_GROUP_1:
				this.linearLayout1 = new LinearLayout(context);
				this.linearLayout1.setId(this.baseWidgetId++);
				this.linearLayout1.setLayoutParams(lp);
				this.linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
				this.linearLayout1.addView(img1);
				this.linearLayout1.addView(img2);
				this.linearLayout1.addView(img3);
				
				break;
				
			case VIEW_GROUP_2:
				this.linearLayout2 = new LinearLayout(context);
				this.linearLayout2.setId(this.baseWidgetId++);
				this.linearLayout2.setLayoutParams(lp);
				
				this.linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
				this.linearLayout2.addView(img4);
				this.linearLayout2.addView(img5);
				this.linearLayout2.addView(img6);
				
				break;
				
			case VIEW_GROUP_3:
				this.linearLayout3 = new LinearLayout(context);
				this.linearLayout3.setId(this.baseWidgetId++);
				this.linearLayout3.setLayoutParams(lp);
				
				this.linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
				this.linearLayout3.addView(img7);
				this.linearLayout3.addView(img8);
				this.linearLayout3.addView(img9);
				
				break;
		}
	}

	
	public void initView() {
		
		// All nine cells share one LayoutParams instance; a sys_width of 1080 gives 270x270 cells.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DrawInfo.sys_width / 4, DrawInfo.sys_width / 4);
		
		this.initImageView(1, lp);
		this.initImageView(2, lp);
		this.initImageView(3, lp);
		this.initImageView(4, lp);
		this.initImageView(5, lp);
		this.initImageView(6, lp);
		this.initImageView(7, lp);
		this.initImageView(8, lp);
		this.initImageView(9, lp);
		
		// Rows fill the width and wrap to the cell height.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.initImageViewGroup(1, lp1);
		this.initImageViewGroup(2, lp1);
		this.initImageViewGroup(3, lp1);
		this.addView(linearLayout1);
		this.addView(linearLayout2);
		this.addView(linearLayout3);
	
		// Rows stay hidden until display decides how many to show.
		linearLayout1.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.GONE);
		linearLayout3.setVisibility(View.GONE);
	}
	
	//外面调用
	
	public void display(List<String> imageList) {
		
		// Kept for the private display(), which fills cells from it; a null list hides the view
		// and leaves the cells untouched.
		this.imageList = imageList;
		
		int imageCount = 0;
		
		if(imageList != null) {
			imageCount = imageList.size();
		}
		
		// Row count is ceil(count / 3.0): 0 images give 0 and hide the view, 4 give ceil(1.33) = 2
		// rows, 9 give 3. A list longer than nine gives 4 or more, which no case handles, so
		// visibility stays as the previous call left it.
		int needgroup = (int) Math.ceil(imageCount / 3.0);
		
		switch(needgroup) {
			case 0:
				this.setVisibility(View.GONE);
				break;
				
			case 1:
				this.setVisibility(View.VISIBLE);
				
				linearLayout1.setVisibility(View.VISIBLE);
				linearLayout2.setVisibility(View.GONE);
				linearLayout3.setVisibility(View.GONE);
				
				break;
				
			case 2:
				this.setVisibility(View.VISIBLE);
				
				linearLayout1.setVisibility(View.VISIBLE);
				linearLayout2.setVisibility(View.VISIBLE);
				linearLayout3.setVisibility(View.GONE);
				
				break;
				
			case 3:
				this.setVisibility(View.VISIBLE);
				
				linearLayout1.setVisibility(View.VISIBLE);
				linearLayout2.setVisibility(View.VISIBLE);
				linearLayout3.setVisibility(View.VISIBLE);
				
				break;
		}
		
		this.display();
	}
	
	private void display() {
		
		if(imageList == null) {
			return;
		}
		
		// At most nine images are shown and extra entries are ignored. Cells past the list size
		// are cleared.
		for(int i = 0; i < 9 && i < imageList.size(); i++) {
			this.setImage(i + 1, imageList.get(i));
		}
		// Clearing starts at the list size, so with 4 images i runs from 4 to 8. Cell i sits in
		// row i / 3 at position i % 3, so i = 4 is img5 in the second row. With nine or more
		// images nothing is cleared.
		for(int i = imageList.size(); i < 9; i++) {
			LinearLayout row = i < 3 ? linearLayout1 : (i < 6 ? linearLayout2 : linearLayout3);
			((ImageView) row.getChildAt(i % 3)).setImageDrawable(null);
		}
	}
	
	/**
	 * Each setImageN passes its own cell and the URI to the shared loader; reached by name from
	 * setImage.
	 */
	public void setImage1(String uri) {
		MyApplication.finalbitmap.display(img1, uri);
	}
	
	public void setImage2(String uri) {
		MyApplication.finalbitmap.display(img2, uri);
	}
	
	public void setImage3(String uri) {
		MyApplication.finalbitmap.display(img3, uri);
	}
	
	public void setImage4(String uri) {
		MyApplication.finalbitmap.display(img4, uri);
	}
	
	public void setImage5(String uri) {
		MyApplication.finalbitmap.display(img5, uri);
	}
	
	public void setImage6(String uri) {
		MyApplication.finalbitmap.display(img6, uri);
	}
	
	public void setImage7(String uri) {
		MyApplication.finalbitmap.display(img7, uri);
	}
	
	public void setImage8(String uri) {
		MyApplication.finalbitmap.display(img8, uri);
	}
	
	public void setImage9(String uri) {
		MyApplication.finalbitmap.display(img9, uri);
	}
	
	/**
	 * num must be 1 to 9 to match a method; any other value fails the lookup, which is only
	 * printed.
	 */
	public void setImage(int num,String uri) {
		
		String method = "setImage" + num;
		
		try {
			Common.invokeMethod(this, method, uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
