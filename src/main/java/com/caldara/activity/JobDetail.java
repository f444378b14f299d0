package com.caldara.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldara.R;
import com.caldara.dialog.FlippingLoadingDialog;
import com.caldara.iface.MyWebViewInterface;
import com.caldara.util.Common;
import com.caldara.view.MyWebView;

/**
 * 兼职详情
 *
 */
public class JobDetail extends BaseActivity implements MyWebViewInterface {
    private Button btn_back;
    private Button btn_share;
    private TextView tv_title;
    private TextView load_status;
    private MyWebView webview;
    private String mainPage = "http://www.ptjob.example/";
    private String title = "兼职详情";
    private FlippingLoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_detail);
        addActToGroup("logined", this);
        String url = getIntent().getStringExtra("url");
        if (url != null && !url.isEmpty())
            mainPage = url;
        String ttl = getIntent().getStringExtra("title");
        if (ttl != null && !ttl.isEmpty())
            title = ttl;
        initview();
        setListener();
    }

    private void initview() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_share = (Button) findViewById(R.id.btn_share);
        tv_title = (TextView) findViewById(R.id.job_title);
        tv_title.setText(title);
        load_status = (TextView) findViewById(R.id.load_status);
        webview = (MyWebView) findViewById(R.id.job_detail);
        webview.init(this, null, mainPage);
    }

    private void setListener() {
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myfinish();
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Common.tip(JobDetail.this, "分享功能稍候就到...");
            }
        });
    }


    @Override
    public void onBackPressed() {
        myfinish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            webview.loadUrl(mainPage);
        } catch (Exception e) {
            Log.i("_____error_____", "load ptjob main page failed");
            e.printStackTrace();
        }
    }

    @Override
    public void WebViewLoadFailCallBack(String url) {
        load_status.setText("加载失败，点击重试");
        load_status.setVisibility(View.VISIBLE);
        if (dialog != null)
            dialog.dismiss();

    }


    @Override
    public void WebViewLoadFinishCallBack(String url) {
        load_status.setVisibility(View.GONE);
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void WebViewLoadStartCallBack(String url) {
        dialog = new FlippingLoadingDialog(this, "页面加载中...");
        dialog.show();
    }


    @Override
    public boolean WebViewRedirectNewActivity(String url) {
        return false;
    }


}
