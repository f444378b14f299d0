package com.caldara.activity;

/**
 * The gossip tab: entrance to the gossip sections.
 */
public class BaguaMainActivity extends BaseActivity {
}
