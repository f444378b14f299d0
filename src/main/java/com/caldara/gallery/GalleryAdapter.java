package com.caldara.gallery;

import android.widget.BaseAdapter;

/**
 * Gallery3D 的卡片适配器的基类：改了间距、缩放或角度后 notifyDataSetChanged 让卡片重画
 */
public abstract class GalleryAdapter extends BaseAdapter {
}
