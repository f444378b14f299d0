/*
 * Shows the device's photo folders in a grid and opens ImageGridActivity for the folder tapped.
 * onCreate first gives AlbumHelper the application context, then loads the folder list into the
 * shared static Bimp.dataListpat. It then builds the grid adapter from that list and attaches the
 * listeners. The order matters, because the adapter reads the list that initData has just filled.
 * The activity stores itself in the static instance only after all of this setup.
 */
package com.caldara.picuplod;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.activity.BaseActivity;

import java.util.List;

public class TestPicActivity extends BaseActivity {

    GridView gridView;
    ImageBucketAdapter adapter;
    AlbumHelper helper;
    /**
     * Decoded from the add-photo drawable each time initData runs; it is static, so other classes
     * can read it.
     */
    public static Bitmap bimap ;
    List<ImageBucket> dataList;
    private TextView top_title;// 内容的标题
    private ImageView  top_left;
    public static final String EXTRA_IMAGE_LIST = "imagelist";

    /**
     * Assigned at the end of onCreate, so it is null until the first instance has finished its
     * setup.
     */
    public static TestPicActivity  instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        // Registers this activity under the "logined" group through the BaseActivity helper.
        addActToGroup("logined", this);
        helper=AlbumHelper.getHelper();
        // Must run before initData, which asks the helper for the folder list.
        helper.init(getApplicationContext());

        initData();
        initView();
        setListener();
        instance=this;
    }

    // 初始化全部数据
    private void initData() {

        // getImagesBucketList receives true when Bimp.ft is 0 and false for any other value.
        if (Bimp.ft==0) {
            Bimp.dataListpat=helper.getImagesBucketList(true);
        } else {
            Bimp.dataListpat=helper.getImagesBucketList(false);
        }
        bimap=BitmapFactory.decodeResource(
                getResources(),
                R.drawable.btn_style_add_photo);
    }

    // 初始化窗口设置
    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        top_left = (ImageView) findViewById(R.id.top_left);
        top_title = (TextView) findViewById(R.id.top_title);
        top_left.setVisibility(View.VISIBLE);
        top_title.setVisibility(View.VISIBLE);
        top_title.setText("本地相册");
        // The adapter is built on the same list object that initData stored, so it shows whatever
        // Bimp.dataListpat holds at this point.
        adapter = new ImageBucketAdapter(this, Bimp.dataListpat);
        gridView.setAdapter(adapter);

    }

    // 初始化监听
    private void setListener() {

        // 返回按钮关闭页面
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
            		int position, long id) {

                Intent intent = new Intent(TestPicActivity.this,
                        ImageGridActivity.class);
                // The grid position is passed as the folder index, so the next screen can select
                // the matching entry of Bimp.dataListpat.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }
}
