package com.caldara.picuplod;

import com.caldara.activity.BaseActivity;

/**
 * Shows the photos of the local album folder at extra "position".
 */
public class ImageGridActivity extends BaseActivity {
}
