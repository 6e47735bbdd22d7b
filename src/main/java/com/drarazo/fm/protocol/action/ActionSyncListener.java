/*
 * Callbacks for activity sync results or error codes, each tagged with the request's orient.
 */
package com.drarazo.fm.protocol.action;

import java.util.List;

public interface ActionSyncListener {

	public void syncActionSuccess(int orient, List<Action> actions);

	public void syncActionFailed(int orient, int errorcode);

}
