/*
 * Gives gson a shape to fill for the reviews body. The outer object only wraps Rst, and Rst holds
 * the two counts plus the per-host list, so a reader goes getRst() first and then down.
 */
package com.drarazo.fm.protocol.program;

import java.util.List;

/**
 * A programme's praise and tread counts and the flowers of each host (GetReviewsInfoHandler), read
 * by gson: {rst: {good_count, bad_count, djGreats: [{dj_id, dj_count}]}}.
 */
public class ReviewsInfoResult {

	private Rst rst;

	public Rst getRst() {
		return rst;
	}

	public static class Rst {
		/**
		 * A missing key leaves the count at 0, because gson keeps the default of an absent
		 * primitive field.
		 */
		private int good_count;
		private int bad_count;
		/**
		 * Null, not empty, when the body has no djGreats key.
		 */
		private List<DgReviews> djGreats;

		public int getGood_count() {
			return good_count;
		}

		public int getBad_count() {
			return bad_count;
		}

		public List<DgReviews> getDjGreats() {
			return djGreats;
		}
	}

	public static class DgReviews {
		private String dj_id;
		private int dj_count;

		public String getDj_id() {
			return dj_id;
		}

		public int getDj_count() {
			return dj_count;
		}
	}
}
