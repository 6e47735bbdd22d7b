/*
 * Declares storage for Action records: lookup by raw SQL with bound parameters, all rows, or one
 * id, plus bulk save and clear.
 */
package com.drarazo.jglh.persistence;

import com.drarazo.fm.protocol.action.Action;

import java.util.List;

public interface IActionPersistence {
	public List<Action> getActionsBySql(final String sql,final String[] params);
	public List<Action> getActions();
	public Action getAction(final String actionId);
	public void saveActions(final List<Action> actions);
	public void clearAction();
}
