package com.caldara.activity;

/**
 * Input for a comment (tid) or a reply to a comment (cid); returns it to the caller.
 */
public class CollegeTalkSimpleReply extends BaseActivity {
}
