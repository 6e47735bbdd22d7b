// Stands in for the AMap (Gaode) map SDK: a marker placed on the map; the map (its Host) keeps it and draws it.
package com.amap.api.maps.model;

import java.util.concurrent.atomic.AtomicInteger;

public final class Marker {
	private static final AtomicInteger COUNT = new AtomicInteger();

	private final String id = "Marker" + COUNT.incrementAndGet();
	private final Host host;
	private final MarkerOptions options;
	private boolean visible = true;

	/** Made by the map in com.amap.api.maps, which is the Host. */
	public Marker(Host host, MarkerOptions options) {
		this.host = host;
		this.options = options;
	}

	public void remove() {
		host.remove(this);
	}

	public void destroy() {
		host.remove(this);
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		host.hideInfoWindow(this);
	}

	/** A hidden marker stays on the map but is neither drawn nor tapped. */
	public void setVisible(boolean b) {
		visible = b;
		host.changed(this);
	}

	public boolean isVisible() {
		return visible;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public interface Host {
		void remove(Marker m);

		void showInfoWindow(Marker m);

		void hideInfoWindow(Marker m);

		void changed(Marker m);
	}
}
