package com.caldara.activity;

/**
 * The nearby tab: schoolmates and courses nearby, filtered by range and time.
 */
public class SurroundActivity extends BaseActivity {
	public void schoolmateselete(int limit, int time) {
	}

	public void courseselete(int limit, int time) {
	}
}
