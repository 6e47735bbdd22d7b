/*
 * Maps a traffic report's type and level to the icon for the map, the icon for a list, and a label
 * string. All three lookups use the same chain of type checks. Only types 1 and 5 look at level.
 * Any pair that is not matched falls back to a default resource.
 */
package com.drarazo.pta.traffic;

import com.drarazo.pta.R;

public class TrafficMapHolder { 
	
	/**
	 * Public and not final, so other code can replace this id.
	 */
	public static int MUTIL_DRAWABLE_ID = R.drawable.ic_report_more;
	
	/**
	 * Type 1 picks one of four jam icons by level 1 to 4, with isDJ choosing the "_dj" variant.
	 * For example, type 1 at level 3 with isDJ true gives ic_map_jam_serious_dj. Type 5 uses
	 * levels 1 to 3, and types 2, 3, 4, 6 and 7 ignore level.
	 */
	public static int getDrawable4Map(int type ,int level,boolean isDJ){
		// Returned for unknown types and for type 1 or 5 with a level outside its range, such as
		// type 5 at level 4.
		int drawable = R.drawable.ic_translate1x1;
		if(type == 5){
			if(1 == level){
				drawable = R.drawable.ic_map_covers;
			}else if(3 == level){
				drawable = R.drawable.ic_map_bridge;
			}else if(2 == level){
				drawable = R.drawable.ic_map_signal;
			}
		}else if(type == 1){
			if(1 == level){
				if(isDJ){
					drawable = R.drawable.ic_map_jam_flowing_dj;
				}else{
					drawable = R.drawable.ic_map_jam_flowing;
				}
			}else if(2 == level){
				if(isDJ){
					drawable = R.drawable.ic_map_jam_middle_dj;
				}else{
					drawable = R.drawable.ic_map_jam_middle;
				}
			}else if(3 == level){
				if(isDJ){
					drawable = R.drawable.ic_map_jam_serious_dj;
				}else{
					drawable = R.drawable.ic_map_jam_serious;
				}
			}else if(4 == level){
				if(isDJ){
					drawable = R.drawable.ic_map_jam_unmoved_dj;
				}else{
					drawable = R.drawable.ic_map_jam_unmoved;
				}
			}
		}else if(type == 6){
			drawable = R.drawable.ic_map_control;
		}else if(type == 2){
			drawable = R.drawable.ic_map_accidents;
		}else if(type == 3){
			drawable =  R.drawable.ic_map_construction;
		}else if(type == 4){
			drawable =  R.drawable.ic_map_offense; 
		}else if(type == 7){
			drawable =  R.drawable.ic_map_question; 
		}
		return drawable;
 	}
	
	/**
	 * Same type and level rules as getDrawable4Map, without the isDJ variants. Type 7 reuses the
	 * map question icon.
	 */
	public static int getDrawable4List1(int type ,int level){
		int drawable = R.drawable.ic_translate1x1;
		if(type == 5){
			if(1 == level){
				drawable = R.drawable.ic_menu_covers_p;
			}else if(3 == level){
				drawable = R.drawable.ic_menu_bridge_abnormal_p;
			}else if(2 == level){
				drawable = R.drawable.ic_menu_traffic_signal_p;
			}
		}else if(type == 1){
			if(1 == level){
				drawable = R.drawable.ic_con_type_unimpeded_p;
			}else if(2 == level){
				drawable = R.drawable.ic_con_type_slow_moving_p;
			}else if(3 == level){
				drawable = R.drawable.ic_con_type_serious_traffic_jam_p;
			}else if(4 == level){
				drawable = R.drawable.ic_con_type_blocked_p; 
			}
		}else if(type == 6){
			drawable = R.drawable.ic_menu_traffic_control_p;
		}else if(type == 2){
			drawable = R.drawable.ic_menu_accidents_p;
		}else if(type == 3){
			drawable =  R.drawable.ic_menu_construction_p;
		}else if(type == 4){
			drawable =  R.drawable.ic_menu_traffic_offense_p; 
		}else if(type == 7){
			drawable =  R.drawable.ic_map_question; 
		}
		return drawable;
 	}
	
	/**
	 * Returns a string resource id, not text. Unmatched pairs yield app_name, the same fallback
	 * rule as the icon lookups.
	 */
	public static int getString(int type ,int level){
		int string = R.string.app_name;
		if(type == 5){
			if(1 == level){
				string = R.string.traffic_covers;
			}else if(3 == level){
				string = R.string.traffic_bridge_abnormal;
			}else if(2 == level){
				string = R.string.traffic_traffic_signal;
			}
		}else if(type == 1){
			if(1 == level){
				string = R.string.traffic_congestion_type_unimpeded;
			}else if(2 == level){
				string = R.string.traffic_congestion_type_slow_moving; 
			}else if(3 == level){
				string = R.string.traffic_congestion_type_serious_traffic_jam;
			}else if(4 == level){
				string = R.string.traffic_congestion_type_blocked;
			}
		}else if(type == 6){
			string = R.string.traffic_traffic_control;
		}else if(type == 2){
			string = R.string.traffic_traffic_accidents;
		}else if(type == 3){
			string =  R.string.traffic_construction;
		}else if(type == 4){
			string =  R.string.traffic_traffic_offense; 
		}else if(type == 7){
			string =  R.string.traffic_traffic_question; 
		}
		return string;
	}

}
