/*
 * Declares read access to Program records (current, all, by id) and a bulk reset that takes a
 * replacement list.
 */
package com.drarazo.jglh.persistence;

import com.drarazo.fm.protocol.program.Program;

import java.util.List;

public interface IProgramPersistence {
	Program getCurrentProgram();
	void resetPograms(final List<Program> programs);
	List<Program> getPrograms();
	Program getProgram(final String programId);
}
