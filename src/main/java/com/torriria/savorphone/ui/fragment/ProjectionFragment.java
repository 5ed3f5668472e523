/*
 * Inflates the screen-sharing tab and sends taps on its two entries to the photo or video sharing
 * activity. onCreateView makes the fragment the listener for both photo_share and tv_share_video,
 * and onClick tells the two apart by view id.
 */
package com.torriria.savorphone.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torriria.savorphone.R;
import com.torriria.savorphone.ui.BaseFragment;
import com.torriria.savorphone.ui.activity.PhotoShareActivity;
import com.torriria.savorphone.ui.activity.VideoShareActivity;

/**
 * 同屏：照片投屏和视频投屏入口
 */
public class ProjectionFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_projection, container, false);
		view.findViewById(R.id.photo_share).setOnClickListener(this);
		view.findViewById(R.id.tv_share_video).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Any other id falls through the switch and does nothing. A new entry therefore needs both
		// a listener in onCreateView and a case here.
		switch (v.getId()) {
		case R.id.photo_share:
			startActivity(new Intent(getActivity(), PhotoShareActivity.class));
			break;
		case R.id.tv_share_video:
			startActivity(new Intent(getActivity(), VideoShareActivity.class));
			break;
		}
	}
}
