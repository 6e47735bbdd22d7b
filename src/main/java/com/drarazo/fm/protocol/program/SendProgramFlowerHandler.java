/*
 * Reuses SendHostFlowerHandler's threaded post and its callbacks and changes only the path. The
 * programme id, user id and type string go into URI_PROGRAM in that order.
 */
package com.drarazo.fm.protocol.program;

import android.os.Looper;

import com.drarazo.protocol.CommonGeneralListener;

import java.util.Locale;

/**
 * Praises (type "1") or treads (type "2") a programme; the body is a ReviewsResult.
 */
public class SendProgramFlowerHandler extends SendHostFlowerHandler {
	/**
	 * For example, SendProgramFlower("12","99","1") gives
	 * /great/commons_great/program?pid=12&uid=99&type=1.
	 */
	static final String URI_PROGRAM = "/great/commons_great/program?pid=%s&uid=%s&type=%s";

	public SendProgramFlowerHandler(CommonGeneralListener<String> listener, Looper looper) {
		super(listener, looper);
	}

	public void SendProgramFlower(String programId, String uid, String type) {
		post(String.format(Locale.CHINA, URI_PROGRAM, programId, uid, type));
	}
}
