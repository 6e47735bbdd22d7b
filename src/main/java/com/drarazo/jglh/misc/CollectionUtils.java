/*
 * Keeps lists sorted newest first by the getT() value of chat, news-flash or traffic messages,
 * inserting each item at its binary-search position. The list given to addInOrder must already be
 * in that order for binarySearch to find a correct slot. copyListByOrder builds such a list from
 * scratch.
 */
package com.drarazo.jglh.misc;

import com.drarazo.fm.protocol.news.NewsFlash;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.traffic.TrafficMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionUtils<T>
{

    public int addInOrder(List<T> list, T t)
    {
        int newPosition =  Collections.binarySearch(list, t, new ComparatorMessage());
        // A miss returns -(insertion point) - 1, so -3 becomes slot 2; a hit on an equal timestamp
        // at index 4 inserts at 5, just after the matched item.
        newPosition = newPosition < 0 ? -(newPosition + 1) : (newPosition + 1);
        list.add(newPosition, t);
        return newPosition;
    }
    
    public void addInOrder(List<T> list ,List<T> addList)
    {
        for(T t : addList)
        {
            addInOrder(list, t);
        }
    }
    
    public List<T> copyListByOrder(List<T> ts)
    {
        List<T> ret = new ArrayList<T>();
        for(T t : ts)
        {
            addInOrder(ret, t);
        }
        return ret;
    }
    
    /**
     * Orders by getT() descending, so a larger getT() sorts first; pairs of differing or other
     * types compare as equal (0).
     */
    class ComparatorMessage<T> implements Comparator<T>
    {
        public int compare(ChatMessage cm1, ChatMessage cm2)
        {
            return Long.compare(cm1.getT(), cm2.getT()) * -1;
        }
        
        public int compare(NewsFlash cm1, NewsFlash cm2)
        {
            return Long.compare(cm1.getT(), cm2.getT()) * -1;
        }
        
        public int compare(TrafficMessage cm1, TrafficMessage cm2)
        {
            return Long.compare(cm1.getT(), cm2.getT()) * -1;
        }
        
        @Override
        public int compare(T lhs, T rhs)
        {
            if (lhs instanceof ChatMessage && rhs instanceof ChatMessage)
            {
                return compare((ChatMessage)lhs, (ChatMessage)rhs);
            }else if(lhs instanceof NewsFlash && rhs instanceof NewsFlash)
            {
                return compare((NewsFlash)lhs, (NewsFlash)rhs);
            } else if (lhs instanceof TrafficMessage && rhs instanceof TrafficMessage) {
                return compare((TrafficMessage)lhs, (TrafficMessage)rhs);
            }
            return 0;
        }
    }

}
