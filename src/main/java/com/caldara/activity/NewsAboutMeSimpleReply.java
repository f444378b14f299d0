package com.caldara.activity;

/**
 * Input for a reply to a chatter post or its comment; returns it to the caller.
 */
public class NewsAboutMeSimpleReply extends BaseActivity {
}
