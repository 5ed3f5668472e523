/*
 * Stack of support Fragments whose cleanup method only empties the list by calling clear.
 */
package com.torriria.savorphone.stack;

import android.support.v4.app.Fragment;

public class FragmentStack extends Stack<Fragment> {
	
	public void cleanup() {
		clear();
	}

}
