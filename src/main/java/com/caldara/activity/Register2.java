package com.caldara.activity;

/**
 * Step 2 of phone registration: the verification code sent to extra "phone".
 */
public class Register2 extends BaseActivity {
}
