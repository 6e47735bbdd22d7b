/*
 * Holds shared constants. DataValue gives 0 and 1 for integer flags, and DBTableMaster holds the
 * _id, i_id and i_cuid column names that the table interfaces inherit.
 */
package com.drarazo.pta.db;

public interface InfoHolderMaster {
	
	public static interface DataValue{
		public static final int FALSE = 0;
		public static final int TRUE = 1;
	}

	public static interface DBTableMaster {

		 public static final String _ID = "_id";
		 
		 public static final String ID = "i_id";
		 
		 public static final String CUID = "i_cuid";
		 
	}
}
