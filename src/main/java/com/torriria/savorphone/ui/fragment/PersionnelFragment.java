/*
 * Inflates the personal tab's layout and opens StoreActivity when the my_store view is tapped. The
 * fragment registers itself as the click listener on that single view.
 */
package com.torriria.savorphone.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torriria.savorphone.R;
import com.torriria.savorphone.ui.BaseFragment;
import com.torriria.savorphone.ui.activity.StoreActivity;

/**
 * 个人：我的收藏入口
 */
public class PersionnelFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personnel, container, false);
		view.findViewById(R.id.my_store).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// No id check is made, because my_store is the only view this fragment listens to.
		startActivity(new Intent(getActivity(), StoreActivity.class));
	}
}
