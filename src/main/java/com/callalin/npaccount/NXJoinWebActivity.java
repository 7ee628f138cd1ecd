package com.callalin.npaccount;

/**
 * The join page under the name NPGooglePlus starts it by.
 */
public class NXJoinWebActivity extends kr.co.callalin.npaccount.NPNXJoinWebActivity {
}
