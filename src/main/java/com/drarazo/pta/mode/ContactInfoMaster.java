/*
 * Groups two contact-relationship enums, each pairing a display label with a numeric index.
 */
package com.drarazo.pta.mode;

public interface ContactInfoMaster {
	/**
	 * RelationFlag uses -1 for a removed relation and 0 for an existing one, and has no reverse
	 * lookup.
	 */
	public enum RelationFlag{
		DELETED("已经删除了" , -1) , HAS_RELATION("还有关系" , 0) ;
		private int index ;
		private String name ; 
		private RelationFlag(String name , int index){
			this.index = index ;
			this.name = name ;
		}
		public String getName() {
			return name;
		}
		public int getIndex() {
			return index;
		}
	}
	
	/**
	 * NULL and MUTUAL carry empty labels, so getName() gives blank text for those two.
	 */
	public enum Relation{
		NULL("" , 0 ) , 
		/**
		 * 单向粉丝或关注 
		 */
		SINGLE("添加",  1) , 
		/**
		 * 互为密友
		 */
		MUTUAL("" , 2) ,
		/** 
		 * 邀请
		 */
		RECOMEND("邀请" , 3);
		
		private int index ;
		private String name ; 
		private Relation(String name , int index){
			this.index = index ;
			this.name = name ;
		}
		public String getName() {
			return name;
		}
		public int getIndex() {
			return index;
		}
	
		/**
		 * Matches the key against each constant's index, not its ordinal. Unknown keys such as 5
		 * or -1 yield NULL, the same result as key 0.
		 */
		public static Relation valueBy(int key) {
			Relation state = Relation.NULL;
			if (key == Relation.NULL.getIndex()) {
				state = Relation.NULL;
			} else if (key == Relation.SINGLE.getIndex()) {
				state = Relation.SINGLE;
			}else if (key == Relation.MUTUAL.getIndex()) {
				state = Relation.MUTUAL;
			} else if (key == Relation.RECOMEND.getIndex()) {
				state = Relation.RECOMEND;
			}
			return state;
		}
	}
}
