// Stands in for the AMap (Gaode) search SDK's POI search. The POI data lives on AMap's servers, which can't be
// reached, so every search answers on the main thread with no result and the non-zero code FAILED.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PoiSearch {
	private static final int FAILED = 1;

	private OnPoiSearchListener listener;

	/**
	 * The context and query are ignored here, whereas the AMap PoiSearch keeps the query in order
	 * to run the search.
	 */
	public PoiSearch(Context context, Query query) {
	}

	public void setOnPoiSearchListener(OnPoiSearchListener l) {
		listener = l;
	}

	public void searchPOIAsyn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onPoiSearched(null, FAILED);
			}
		});
	}

	public static class Query {
		private final String keyword;
		private final String type;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int n) {
			pageSize = n;
		}

		public void setPageNum(int n) {
			pageNum = n;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query))
				return false;
			Query q = (Query) o;
			return eq(keyword, q.keyword) && eq(type, q.type) && eq(city, q.city) && pageSize == q.pageSize && pageNum == q.pageNum;
		}

		@Override
		public int hashCode() {
			return (keyword == null ? 0 : keyword.hashCode()) * 31 + pageNum;
		}

		private static boolean eq(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}
