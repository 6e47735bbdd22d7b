/*
 * Converts traffic report type codes into a title text, list icons and map icons, and builds map
 * markers for reports. tmsg2markopt chooses the per-type icon for a single message or a fixed
 * "more" icon for a cluster. It scales the icon to a seventh of the main root view width. When the
 * chat count is positive, it draws a red badge with the count onto the icon.
 */
package com.drarazo.jglh.traffic.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.misc.DisplayUtil;
import com.drarazo.jglh.misc.GraphicUtils;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.protocol.traffic.Road;
import com.drarazo.protocol.traffic.TrafficMessage;
import com.drarazo.pta.R;

public class TrafficUtils {
	public static final String TAG = TrafficUtils.class.getSimpleName();

	public static int MUTIL_DRAWABLE_ID = R.drawable.ic_report_more;

	/**
	 * Builds "name direction typeText" with a trailing space after each road part. For example,
	 * road "A", direction "B" and type 3 give "A B 交通事故". With no road, only the type text is
	 * returned.
	 */
	public static String getMessageTitle(final TrafficMessage trafficMessage) {
		StringBuilder builder = new StringBuilder();
		Road roadInformation = trafficMessage.getRoad();
		if (roadInformation == null) {
			builder.append("");
		} else {
			builder.append(trafficMessage.getRoad().getName());
			builder.append(" ");
			builder.append(trafficMessage.getRoad().getDirection());
			builder.append(" ");
		}
		builder.append(getTypeText(trafficMessage.getType()));
		return builder.toString();
	}

	/**
	 * Indexed directly by type code; codes 0, 5, 8, 9 and 10 give an empty string. A code outside
	 * 0..10 makes getTypeText throw ArrayIndexOutOfBoundsException.
	 */
	public static String[] typeText = new String[] { "", "道路畅通", "道路拥堵", "交通事故", "道路施工", "", "设施故障", "交通管制",
	"", "", "", };

	public static String getTypeText(int trafficType) {
		return typeText[trafficType];
	}

	/**
	 * Codes 1 to 8 each get their own drawable; any other code keeps ic_map_jam_serious.
	 */
	public static int initMsgIcon(int trafficType) {
		int drawId = R.drawable.ic_map_jam_serious;
		switch (trafficType) {
		case 1:
			drawId = R.drawable.share_road_unobstructed;
			break;
		case 2:
			drawId = R.drawable.share_road_congestion;
			break;
		case 3:
			drawId = R.drawable.share_road_accident;
			break;
		case 4:
			drawId = R.drawable.share_road_construction;
			break;
		case 5:
			drawId = R.drawable.traffic_tupian;
			break;
		case 6:
			drawId = R.drawable.share_brokedown_unclick;
			break;
		case 7:
			drawId = R.drawable.share_road_control;
			break;
		case 8:
			drawId = R.drawable.traffic_yuyin;
			break;
		default:
			break;
		}
		return drawId;

	}

	/**
	 * The two branches map the codes identically, so the result depends only on state. Codes other
	 * than 1 to 8 get ic_report_more, the same drawable as MUTIL_DRAWABLE_ID.
	 */
	public static int getDrawable4Map(int state, TrafficMessage message) {

		int resId;
		if (UserTypeHolder.isFm1041(message.getSender())) {
			if (state == 6) {
				resId = R.drawable.ic_map_signal;
			} else if (state == 7) {
				resId = R.drawable.ic_map_control;
			} else if (state == 3) {
				resId = R.drawable.ic_map_accidents;
			} else if (state == 4) {
				resId = R.drawable.ic_map_construction;
			} else if (state == 5) {
				resId = R.drawable.ic_map_question;
			} else if (state == 8) {
				resId = R.drawable.ic_map_offense;
			} else if (state == 1) {
				resId = R.drawable.ic_map_jam_flowing;
			} else if (state == 2) {
				resId = R.drawable.ic_map_jam_serious;
			} else {
				resId = R.drawable.ic_report_more;
			}

		} else {
			if (state == 6) {
				resId = R.drawable.ic_map_signal;
			} else if (state == 7) {
				resId = R.drawable.ic_map_control;
			} else if (state == 3) {
				resId = R.drawable.ic_map_accidents;
			} else if (state == 4) {
				resId = R.drawable.ic_map_construction;
			} else if (state == 5) {
				resId = R.drawable.ic_map_question;
			} else if (state == 8) {
				resId = R.drawable.ic_map_offense;
			} else if (state == 1) {
				resId = R.drawable.ic_map_jam_flowing;
			} else if (state == 2) {
				resId = R.drawable.ic_map_jam_serious;
			} else {
				resId = R.drawable.ic_report_more;
			}
		}
		return resId;
	}

	public static MarkerOptions tmsg2markopt(MarkPoiType markPoiType,
			TrafficMessage info, Integer count) {
		// Marker types other than single and multiple message keep this drawable.
		int drawableId = R.drawable.ic_translate1x1;
		if (markPoiType.index == MarkPoiType.TRAFFIC_SIGLE_MESSAGE.index) {
			drawableId = TrafficUtils
					.getDrawable4Map(info.getType(), info);
		} else if (markPoiType.index == MarkPoiType.TRAFFIC_MUTIL_MESSAGE.index) {
			drawableId = MUTIL_DRAWABLE_ID;
		}

		LatLng pos = TrafficMapView.extractLatLng(info);
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(pos);
		markerOption.perspective(true);
		markerOption.draggable(false);
		Bitmap bm = BitmapDescriptorFactory.fromResource(drawableId).getBitmap();

		// Falls back to 100 px when there is no main activity; otherwise it is a seventh of the
		// root width, e.g. 1080 / 7 = 154 px square.
		int widht = 100;
		if (MainActivity.getInstance() != null) {
			widht = MainActivity.getInstance().getRootView().getWidth();
			widht /= 7;
		}
		bm = GraphicUtils.changeMapSize(bm, widht, widht);

		// A non-null count replaces the message's own chat count; zero or less draws no badge.
		int cnt = info.getChatCount();
		if (count != null)
			cnt = count;

		if (cnt > 0) {
			Canvas canvas = new Canvas(bm);
			Paint paint = new Paint();
			int w = bm.getWidth();

			paint.setAntiAlias(true);// 抗锯齿
			paint.setFilterBitmap(true);
			paint.setDither(true);

			paint.setColor(Color.RED);
			canvas.drawARGB(0, 0, 0, 0);

			// The red circle of radius 8 dp touches the top and right edges. At density 2, radi =
			// 16 and w = 154, giving a centre of (138, 16) and a text size of 21.
			int radi = DisplayUtil.dip2px(MainActivity.getInstance(), 8.0F);
			int x = w - radi;
			int y = radi;
			canvas.drawCircle(x, y, radi, paint);

			paint.setColor(Color.WHITE);
			paint.setTextSize((radi * 4) / 3);

			// Single digits start at w - 21 (133 in that example). For 10 or more the start moves
			// to w - 29 (125) so the wider text stays inside the circle. The baseline is at y =
			// 24.
			x = w - (radi * 4) / 3;
			if (cnt >= 10)
				x = w - (radi * 20) / 11;

			y = (radi * 3) / 2;
			canvas.drawText(cnt + "", x, y, paint);
		}
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(bm));
		return markerOption;
	}

}
