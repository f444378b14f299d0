package com.caldara.activity;

/**
 * Opened by "push to friends" in the settings screen.
 */
public class TestActivity extends BaseActivity {
}
