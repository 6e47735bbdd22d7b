/*
 * Comparators for sorting chat messages, news, prize records and traffic messages. In three of
 * them the parameters are declared as (rhs, lhs) while the body compares lhs against rhs, which
 * reverses the order to descending.
 */
package com.drarazo.jglh.misc;

import com.drarazo.fm.protocol.news.News;
import com.drarazo.fm.protocol.prize.PrizeRecord;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.traffic.TrafficMessage;

import java.util.Comparator;

public interface SortHolder {

	class MessageSort implements Comparator<ChatMessage> {
		@Override
		public int compare(ChatMessage lhs, ChatMessage rhs) {
			// Ascending by T; equal values compare as 0.
			return lhs.getT() > rhs.getT() ? +1 : lhs.getT() < rhs.getT() ? -1
					: 0;
		}
	};

	class NewsSort4Sort implements Comparator<News> {
		
		/**
		 * The parameter names are swapped, so this sorts descending by getSort.
		 */
		@Override
		public int compare(News rhs, News lhs) {
			return lhs.getSort() > rhs.getSort() ? +1 : lhs.getSort() < rhs.getSort() ? -1
					: 0;
		}
	};

	class PrizeRecordSort4T implements Comparator<PrizeRecord> {
		
		/**
		 * Descending by T, through the same parameter swap.
		 */
		@Override
		public int compare(PrizeRecord rhs, PrizeRecord lhs) {
			return lhs.getT() > rhs.getT() ? +1 : lhs.getT() < rhs.getT() ? -1
					: 0;
		}
	};
	
	class TrafficMessageSort4Lation implements Comparator<TrafficMessage> {
	
		@Override
		public int compare(TrafficMessage lhs, TrafficMessage rhs) {
			
			// The sort key is sqrt(x) + sqrt(y) of the road coordinate, in ascending order. A
			// negative coordinate yields NaN, which makes both comparisons false, so that pair
			// compares as equal.
			double lsqort = Math.sqrt(lhs.getRoad().getCoordinate().getX())
					+  Math.sqrt(lhs.getRoad().getCoordinate().getY());
			double rsqort = Math.sqrt(rhs.getRoad().getCoordinate().getX())
					+  Math.sqrt(rhs.getRoad().getCoordinate().getY());
			
			return lsqort > rsqort ? +1 : lsqort < rsqort ? -1
					: 0;
		}
	};
	
	class TrafficMessageSort4T implements Comparator<TrafficMessage> {
		
		/**
		 * Descending by T, newest first, through the parameter swap.
		 */
		@Override
		public int compare(TrafficMessage rhs, TrafficMessage lhs) {
			return lhs.getT() > rhs.getT() ? +1 : lhs.getT() < rhs.getT() ? -1
					: 0;
		}
	};
}
