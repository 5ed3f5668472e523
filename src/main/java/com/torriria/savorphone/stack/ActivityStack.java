package com.torriria.savorphone.stack;

import android.support.v4.app.FragmentActivity;

public class ActivityStack extends Stack<FragmentActivity> {

	/**
	 * Clear the list and finish all.
	 */
	public void finishAll() {
		// Pops the top first, so activities finish newest to oldest.
		while (!isEmpty()) {
			pop().finish();
		}
	}
	
	/**
	 * Unlike finishAll, finishes nothing; references are just dropped.
	 */
	public void cleanup() {
		clear();
	}

}
