/*
 * Shows the comments of one Sparks post as list rows grouped into tagged sections. Row order lives
 * in a list of TagSparksComment entries that carry only a comment id and a section tag, while the
 * comment data sits in a map keyed by that id. Every id in the list must therefore be present in
 * the map. insertNew and add change both structures while holding a lock on the activity, and
 * getView reads them to draw section headers, floor numbers, likes and avatars. Tapping a row
 * opens SparksCommentActivity for a result; tapping the like count starts
 * LikeSparksCommentAsyncHandle, which toggles the like and refreshes the list.
 */
package com.caldara.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.SparksCommentActivity;
import com.caldara.bean.Sparks;
import com.caldara.bean.SparksComment;
import com.caldara.bean.TagSparksComment;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.util.AsyncHandle;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class SparksCommentsAdapter extends BaseAdapter {

	/**
	 * Row order; each entry holds a comment id and its section tag under the key "TAG_NEW_OR_HOT".
	 */
	private List<TagSparksComment> sparksCommentList = new ArrayList<TagSparksComment>();
	/**
	 * Comment data by id; it has to be updated together with the list so that each row's lookup
	 * succeeds.
	 */
	private Map<Integer, SparksComment> scMap = new HashMap<Integer, SparksComment>();

	private Sparks sparks;
	private Activity context;

	public SparksCommentsAdapter(Sparks sparks, Activity c) {
		super();
		this.sparks = sparks;
		this.context = c;
	}

	public void insertNew(SparksComment sparksComment) {
		// The lock is the hosting activity, the same monitor used by add and getLastIndex.
		synchronized (context) {
			if (sparksComment != null) {
				TagSparksComment tsc = new TagSparksComment();
				tsc.setComment_id(sparksComment.getSparks_comment_id());
				tsc.setTag("TAG_NEW_OR_HOT", "最新评论");
				scMap.put(sparksComment.getSparks_comment_id(),sparksComment);
				// The scan stops at the first row carrying the same tag, and the new comment goes
				// in front of it. For example, with tags [A, A, 最新评论, 最新评论] p ends at 2 and the
				// comment becomes row 2. If no row has that tag, p reaches size and the comment is
				// appended, opening the section at the end.
				if (sparksCommentList.size() > 0) {
					// insert at the head of the "newest" section
					int p = 0;
					while(p < sparksCommentList.size() 
							&& !sparksCommentList.get(p).getTag("TAG_NEW_OR_HOT").equals(tsc.getTag("TAG_NEW_OR_HOT"))){
						p++;
					}
					sparksCommentList.add(p,tsc);
				}else{
					sparksCommentList.add(tsc);
				}
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * With clear true both structures are emptied first. Maps are merged with putAll, so a
	 * repeated id overwrites the stored comment, while list entries are appended with no duplicate
	 * check.
	 */
	public void add(List<TagSparksComment> sparksCommentList, Map<Integer, SparksComment> scMap, boolean clear) {
		synchronized (context) {
			if (clear) {
				this.sparksCommentList.clear();
				this.scMap.clear();
			}
			if (scMap != null && scMap.size() > 0) {
				this.scMap.putAll(scMap);
			}
			if (sparksCommentList != null && sparksCommentList.size() > 0) {
				this.sparksCommentList.addAll(sparksCommentList);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the floor number of the comment in the last row, or 0 when there are no rows; it
	 * relies on that row's id being in the map.
	 */
	public int getLastIndex() {
		synchronized (context) {
			int index = 0;
			if (sparksCommentList.size() > 0) {
				index = scMap.get(sparksCommentList.get(sparksCommentList.size() - 1).getComment_id())
						.getSparks_comment_index();
			}
			return index;
		}
	}

	@Override
	public int getCount() {
		return sparksCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return sparksCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = context.getLayoutInflater().inflate(R.layout.sparks_comment_item, parent, false);
			holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
			holder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.iv_headimg = (ImageView) convertView.findViewById(R.id.iv_headimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SparksComment comment = scMap.get(sparksCommentList.get(position).getComment_id());

		String tag = sparksCommentList.get(position).getTag("TAG_NEW_OR_HOT").toString();
		// Sections whose tag starts with "精华" get a white background and all others gray; this is
		// set on every bind because rows are recycled.
		if (tag.startsWith("精华")) {
			convertView.setBackgroundResource(R.color.white);
		} else {
			convertView.setBackgroundResource(R.color.gray);
		}
		// A header is shown only on the first row of a run of equal tags. For example, tags [X, X,
		// Y] put headers on rows 0 and 2.
		if (position == 0 || !sparksCommentList.get(position-1).getTag("TAG_NEW_OR_HOT").toString().equals(tag)) {
			holder.tv_tag.setText(tag);
			holder.tv_tag.setVisibility(View.VISIBLE);
		} else {
			holder.tv_tag.setVisibility(View.GONE);
		}

		// Zero likes shows an empty label, and the selected state marks a comment the user has
		// liked (status 1).
		holder.tv_like.setText(comment.getSparks_comment_likes() > 0 ? String.valueOf(comment.getSparks_comment_likes()) : "");
		holder.tv_like.setSelected(comment.getLike_status() == 1);

		// A reply is prefixed with its parent comment's floor number.
		if (comment.getSparks_parent_comment_index() > 0) {
			holder.tv_comment.setText("回复" + comment.getSparks_parent_comment_index() + "楼："
					+ comment.getSparks_comment_content());
		} else {
			holder.tv_comment.setText(comment.getSparks_comment_content());
		}

		holder.tv_index.setText(comment.getSparks_comment_index() + "楼");

		// Anonymous comments use a local image from getRandomImage; other comments load their head
		// image through the shared loader.
		if (comment.getSparks_comment_anonymous() == 1) {
			holder.iv_headimg.setImageResource(comment.getRandomImage());
		} else {
			MyApplication.finalbitmap.display(holder.iv_headimg,
					FinalBitmap.getOriginalImage(comment.getHeadimg()));
		}

		holder.rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SparksCommentActivity.class);
				intent.putExtra("SPARKS_COMMENT", comment);
				intent.putExtra("SPARKS", sparks);
				context.startActivityForResult(intent, 0);
			}
		});
		holder.tv_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comment's changing flag lets only one like request run per comment;
				// handleData clears it once the response arrives.
				synchronized (this) {
					if (!comment.isLike_status_changing()) {
						comment.setLike_status_changing(true);
						new LikeSparksCommentAsyncHandle(comment).init(null).execute();
					}
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rl_item;
		TextView tv_tag;
		TextView tv_index;
		TextView tv_like;
		TextView tv_comment;
		ImageView iv_headimg;
	}

	/**
	 * Requests the opposite of the current state (1 when not liked, 0 otherwise), and the server's
	 * reply sets the final state.
	 */
	private class LikeSparksCommentAsyncHandle extends AsyncHandle {
		SparksComment comment;

		public LikeSparksCommentAsyncHandle(SparksComment comment) {
			this.comment = comment;
		}

		@Override
		protected String runTask(Map<String, Object> params) throws Exception {
			return IsSyncApi.likeSparksComment(comment.getSparks_comment_id(),
					comment.getLike_status() == 0 ? 1 : 0);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> params) throws JSONException {
			try {
				// Code 0 means msg holds the new status, and the counter moves with it. For
				// example, status 0 with 3 likes sends 1, and a reply of msg 1 makes it 4 likes.
				// Any other code leaves the comment unchanged, but the flag is still cleared.
				if (json.getInt("code") == 0) {
					comment.setLike_status(json.getInt("msg"));
					if (comment.getLike_status() == 1) {
						comment.incSparks_comment_likes();
					} else {
						comment.decSparks_comment_likes();
					}
					notifyDataSetChanged();
				}
				comment.setLike_status_changing(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
