package com.caldara.activity;

/**
 * Publishes a gossip post in the section of extra witchChannel.
 */
public class PublishBaGuaNew extends BaseActivity {
}
