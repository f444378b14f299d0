package com.caldara.activity;

/**
 * Crops the picture at extra "path" for a head image; returns it to the caller.
 */
public class ImageFilterCropActivity extends BaseActivity {
}
