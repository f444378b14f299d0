/*
 * Backs a list of posts for an activity: getView inflates or reuses a row, picks the content
 * area's background from the post's Background type, fills its text and counters, and wires three
 * click handlers. Tapping the content or the comment area opens SparksDetailActivity for a result
 * and records the post in sparksMap by id, so replace can later swap a returned copy into the same
 * row. Tapping like marks the post as changing, records it, and runs LikeSparksAsyncHandle, which
 * asks the server for the opposite status and then updates the post's status and like count before
 * refreshing. The list-changing methods lock on the hosting activity.
 */
package com.caldara.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldara.MyApplication;
import com.caldara.R;
import com.caldara.activity.SparksDetailActivity;
import com.caldara.bean.Background;
import com.caldara.bean.Sparks;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.util.AsyncHandle;
import com.caldara.util.DrawInfo;
import com.caldara.util.DrawableUtils;
import com.caldara.view.RoundTextView;
import com.caldara.web.IsSyncApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SparksItemAdapter extends BaseAdapter {

    /**
     * The hosting activity: it inflates rows, starts the detail screen, and is the lock object for
     * replace, insert, add and getLastItemTimestamp.
     */
    private Activity                      context;
    /**
     * Rows in display order; getCount, getItem and getView index straight into this list.
     */
    private List<Sparks>                  sparksList;

    /**
     * Maps a post id to the object last opened or liked from a row; replace only works for ids
     * found here, and nothing in this class removes entries.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Sparks>          sparksMap;

    /**
     * Static, so it is shared by every adapter instance and decoded only by the first constructor
     * call; it is passed as both bitmap arguments when loading image backgrounds.
     */
    private static Bitmap                 defaultBackground;

    public SparksItemAdapter(Activity context) {
        this.sparksList = new ArrayList<Sparks>();
        this.sparksMap = new HashMap<Integer, Sparks>();
        this.context = context;
        if (defaultBackground == null) {
            defaultBackground = BitmapFactory.decodeResource(context.getResources(), R.color.transparent);
        }
    }

    /**
     * Finds the object recorded for data's id, then that object's position in the list, and puts
     * data in its place. For example, with rows [A, B, C] after B was opened, replace(B2) with B2
     * carrying B's id finds index 1 and gives [A, B2, C]. Sparks does not override equals, so
     * indexOf matches by identity. If the id was never recorded, or the recorded object is no
     * longer listed (for example after add with replace true), nothing changes and no refresh
     * happens.
     */
    public void replace(Sparks data) {
        synchronized (this.context) {
            if (data != null) {
                Sparks temp = sparksMap.get(data.getSparks_id());
                if (temp != null) {
                    int index = sparksList.indexOf(temp);
                    if (index >= 0) {
                        sparksList.remove(index);
                        sparksList.add(index, data);
                        this.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * position must be between 0 and the current size; anything else throws, the exception is
     * printed, and the list is left unchanged.
     */
    public void insert(Sparks data, int position) {
        synchronized (this.context) {
            if (data != null) {
                try {
                    sparksList.add(position, data);
                    this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With replace true the list is cleared first; a null or empty data still triggers a refresh,
     * so add(null, true) empties the view.
     */
    public void add(List<Sparks> data, boolean replace) {
        synchronized (this.context) {
            if (replace) {
                sparksList.clear();
            }
            if (data != null && data.size() > 0) {
                sparksList.addAll(data);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the creation timestamp of the last row, or 0 when the list is empty or reading it
     * throws.
     */
    public long getLastItemTimestamp() {
        synchronized (this.context) {
            try {
                if (sparksList.size() <= 0)
                    return 0;
                return sparksList.get(sparksList.size() - 1).getSparks_create_timestamp();
            } catch (Exception e) {
            }
            return 0;
        }
    }

    @Override
    public int getCount() {
        return sparksList.size();
    }

    @Override
    public Object getItem(int i) {
        return sparksList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes when rows are inserted before it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // Inflates and caches child views only for a fresh row; a recycled row reuses the holder
        // stored in its tag.
        ViewHoder holder;
        if (view == null) {
            holder = new ViewHoder();
            view = context.getLayoutInflater().inflate(R.layout.sparks_item, viewgroup, false);
            holder.tv_content = (RoundTextView) view.findViewById(R.id.tv_content);
            holder.ll_like = (LinearLayout) view.findViewById(R.id.ll_like);
            holder.ll_comments = (LinearLayout) view.findViewById(R.id.ll_comments);
            holder.iv_like = (ImageView) view.findViewById(R.id.iv_like);
            holder.tv_like = (TextView) view.findViewById(R.id.tv_like);
            holder.tv_comments = (TextView) view.findViewById(R.id.tv_comments);
            holder.tv_relation_ship = (TextView) view.findViewById(R.id.tv_relation_ship);
            view.setTag(holder);
        } else {
            holder = (ViewHoder) view.getTag();
        }
        final Sparks sparks = sparksList.get(i);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.tv_content.getLayoutParams();

        // Every bound post needs a non-null Background here, since its type is read directly.
        switch (sparks.getBackground().getType()) {
            case COLOR:
                // Color backgrounds let the content area wrap its text; if the color string fails
                // to parse, the exception is printed and the row keeps the background it had,
                // which on a recycled row is the previous post's.
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                holder.tv_content.setLayoutParams(lp);
                try {
                    holder.tv_content.setBackgroundDrawable(new ColorDrawable(Color.parseColor(sparks
                            .getBackground().getValue().getValue())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case NET_IMAGE:
            case LOCAL_IMAGE:
                // Image backgrounds get a fixed height from DrawInfo.sys_width instead of
                // wrapping, and the image is loaded through the application's shared FinalBitmap
                // from the address passed through getOriginalImage.
                lp.height = DrawInfo.sys_width;
                holder.tv_content.setLayoutParams(lp);
                MyApplication.finalbitmap.display(holder.tv_content, FinalBitmap.getOriginalImage(sparks
                        .getBackground().getValue().getValue()), defaultBackground, defaultBackground);
                break;
            case RESOURCE:
                // Resource backgrounds resolve the drawable by name through getResourceId and wrap
                // it with DrawableUtils.getRepeatDrawable; the VALUE mode is not consulted here.
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                holder.tv_content.setLayoutParams(lp);
                try {
                    holder.tv_content.setBackgroundDrawable(DrawableUtils.getRepeatDrawable(sparks
                            .getBackground().getValue().getResourceId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        holder.tv_relation_ship.setText(sparks.getRelation_ship());
        holder.tv_content.setText(sparks.getSparks_content());
        try {
            // One parsed color is applied to both the content and the relationship text; an
            // unparseable string leaves both with their previous colors.
            int color = Color.parseColor(sparks.getSparks_content_text_color());
            holder.tv_content.setTextColor(color);
            holder.tv_relation_ship.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a like status of 1 shows the liked icon.
        holder.iv_like.setImageResource(sparks.getLike_status() == 1 ? R.drawable.ic_liked : R.drawable.ic_like);
        holder.tv_like.setText(String.valueOf(sparks.getSparks_likes()));
        holder.tv_comments.setText(String.valueOf(sparks.getSparks_comments()));

        // Resets the scroll offset so a reused row does not open scrolled to where the previous
        // post was left.
        holder.tv_content.scrollTo(0, 0);

        // Listeners are set again on every bind so each one captures the post at this position
        // rather than the one the recycled row last showed.
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SparksDetailActivity.class);
                intent.putExtra("SPARKS", sparks);
                // Recording the post before starting the detail screen is what lets replace find
                // this row by id afterwards.
                sparksMap.put(sparks.getSparks_id(), sparks);
                context.startActivityForResult(intent, 0);
            }
        });

        holder.ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The changing flag stays set until handleData clears it after the request
                // finishes.
                synchronized (this) {
                    sparks.setLike_status_changing(true);
                    sparksMap.put(sparks.getSparks_id(), sparks);
                    new LikeSparksAsyncHandle(sparks).init(null).execute();
                }
            }
        });

        holder.ll_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SparksDetailActivity.class);
                intent.putExtra("SPARKS", sparks);
                sparksMap.put(sparks.getSparks_id(), sparks);
                context.startActivityForResult(intent, 0);
            }
        });

        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHoder {
        RoundTextView     tv_content;
        LinearLayout      ll_like;
        LinearLayout      ll_comments;
        ImageView         iv_like;
        TextView          tv_like;
        TextView          tv_comments;
        TextView          tv_relation_ship;
    }

    /**
     * 点赞操作
     */
    private class LikeSparksAsyncHandle extends AsyncHandle {

        Sparks sparks;

        public LikeSparksAsyncHandle(Sparks sparks) {
            this.sparks = sparks;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            try {
                // A code of 0 means success, and "msg" carries the new status. For example, with
                // status 0 and 5 likes the task sends 1; a reply of code 0 and msg 1 gives status
                // 1 and 6 likes. An unlike lowers the count, but never below 0. Any other code
                // leaves status and count as they were, yet the changing flag is still cleared and
                // the list refreshed.
                if (json.getInt("code") == 0) {
                    sparks.setLike_status(json.getInt("msg"));
                    if (sparks.getLike_status() == 1) {
                        sparks.incSparks_likes();
                    } else {
                        sparks.decSparks_likes();
                    }
                }
                sparks.setLike_status_changing(false);
                SparksItemAdapter.this.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) throws Exception {
            // A status of 0 requests 1; any other status requests 0.
            return IsSyncApi.likeSparks(sparks.getSparks_id(), sparks.getLike_status() == 0 ? 1 : 0);
        }
    }
}
