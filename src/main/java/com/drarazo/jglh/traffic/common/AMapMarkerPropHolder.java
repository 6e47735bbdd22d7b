/*
 * Pairs a map marker with the traffic message it stands for and the options it was built from, so
 * code holding the holder can reach all three. getMsgId needs a non-null message.
 */
package com.drarazo.jglh.traffic.common;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.drarazo.protocol.traffic.TrafficMessage;

public class AMapMarkerPropHolder {
	
	private Marker marker ;
	
	private TrafficMessage msg ;
	
	public MarkerOptions getMarkopt() {
		return markopt;
	}

	public void setMarkopt(MarkerOptions markopt) {
		this.markopt = markopt;
	}

	private MarkerOptions markopt ;
	
	public AMapMarkerPropHolder(Marker tmarker ,TrafficMessage msg , MarkerOptions markopt){
		this.marker = tmarker ;
		this.msg = msg ;
		this.markopt = markopt ;
	}
	
	public Marker getMarker(){
		return this.marker ;
	}

	public TrafficMessage getMsg(){
		return this.msg ;
	}
	
	public String getMsgId(){
		return this.msg.getId() ;
	}
	
}
