package com.caldara.activity;

/**
 * Invite friends (from discovery, task detail and reward code screens).
 */
public class FindInviteFriends extends BaseActivity {
}
