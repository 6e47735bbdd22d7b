/*
 * Shared constants: a size limit of ten and Refresh values PUSH=1, PULL=0.
 */
package com.drarazo.fm;

public interface Params {

	public static int MAX_SIZE = 10;

	public static enum Refresh {
		PUSH(1), PULL(0);
		public int index;

		Refresh(int index) {
			this.index = index;
		}
	}

}
