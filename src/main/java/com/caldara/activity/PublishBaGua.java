package com.caldara.activity;

/**
 * Publish screen for the entrance in extra Entrancetype ("chatter" post or "Feedback").
 */
public class PublishBaGua extends BaseActivity {
}
