/*
 * Declares a logic class tied to a PtaActivity and a view holder with no fields; both are
 * implicitly public and static because they are nested in an interface.
 */
package com.drarazo.pta.navi;

import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.app.UILogic;

interface FriendLocationSyncMaster {
	
	class FriendLocationSyncLogic extends UILogic<PtaActivity, FriendLocationSyncViewHolder> {

		public FriendLocationSyncLogic(PtaActivity t, FriendLocationSyncViewHolder v) {
			super(t, v);
		}

		public void httpSync(Point loc) {
		}
		
		
	}
	
	class FriendLocationSyncViewHolder {
		
		
	}

}
