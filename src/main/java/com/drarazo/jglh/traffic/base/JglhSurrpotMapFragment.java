/*
 * A map fragment that calls an optional listener each time it resumes. Instances come from the
 * static factories. These let the library build a plain fragment from the given map options, then
 * copy that fragment's argument bundle onto a new instance of this subclass. The listener must be
 * set before a resume for it to be called then.
 */
package com.drarazo.jglh.traffic.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.SupportMapFragment;

public  class JglhSurrpotMapFragment extends SupportMapFragment   {
    public static  SupportMapFragment newInstance(AMapOptions options) {
        return newInstance_2(options) ;
    }
	public static JglhSurrpotMapFragment	newInstance_2(AMapOptions amapOption) {
		JglhSurrpotMapFragment instance = new JglhSurrpotMapFragment();
		SupportMapFragment  smf = SupportMapFragment.newInstance(amapOption) ;
		// Copying the arguments carries the map options over; the temporary fragment is not
		// attached here and is then discarded.
		instance.setArguments(smf.getArguments()) ;
		return instance;
	}
	
	public interface OnReadyListener {
		public void onReady(JglhSurrpotMapFragment mapFragment) ;
	}
	
	OnReadyListener readyListener ;
	public void setOnReadyListener(OnReadyListener  listener){
		this.readyListener = listener ;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState) ; 
		return v ; 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the listener can be called several times.
		if(this.readyListener != null){
			readyListener.onReady(this) ;
		}
	}
	
}
