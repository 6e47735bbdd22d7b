/*
 * Holds one day's replay list as gson fills it from a response body. Gson sets the private fields
 * by reflection, so each field name must match its JSON key exactly, and the getters hand the
 * values out unchanged.
 */
package com.drarazo.fm.protocol.program;

import java.util.List;

/**
 * The replays of one day (ReplayProgramInfoHandler), read by gson: {error: {code, msg}, rst: [..]}.
 */
public class ReplayProgram {

	private ErrorResult error;
	/**
	 * Stays null when the body has no rst key, and getRst returns that null as is.
	 */
	private List<ProReplay> rst;

	public ErrorResult getError() {
		return error;
	}

	public List<ProReplay> getRst() {
		return rst;
	}

	/**
	 * One recorded programme: its times are the texts shown ("08:00").
	 */
	public static class ProReplay {
		/**
		 * Every value, the two times included, is kept as the raw string the body carried, with no
		 * parsing.
		 */
		private String program_id;
		private String name;
		private String play_url;
		private String start_time;
		private String end_time;

		public String getProgram_id() {
			return program_id;
		}

		public String getName() {
			return name;
		}

		public String getPlay_url() {
			return play_url;
		}

		public String getStart_time() {
			return start_time;
		}

		public String getEnd_time() {
			return end_time;
		}
	}
}
