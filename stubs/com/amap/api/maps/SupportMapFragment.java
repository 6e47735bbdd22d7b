// Stands in for the AMap (Gaode) map SDK: a support-library Fragment whose view is the stand-in map (see AMap).
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private static final String OPTIONS = "MapOptions";

	private AMap map;

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance(AMapOptions options) {
		SupportMapFragment f = new SupportMapFragment();
		Bundle args = new Bundle();
		args.putSerializable(OPTIONS, options);
		f.setArguments(args);
		return f;
	}

	/** Null until the fragment's view exists. */
	public AMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		map = new AMap(inflater.getContext(), args == null ? null : (AMapOptions) args.getSerializable(OPTIONS));
		return map.surface;
	}

	@Override
	public void onDestroyView() {
		if (map != null) {
			map.deactivateSource();
			map = null;
		}
		super.onDestroyView();
	}
}
