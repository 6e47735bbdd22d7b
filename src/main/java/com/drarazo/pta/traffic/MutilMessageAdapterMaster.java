/*
 * List adapter for traffic messages. The constructor sorts the list it is given in place with
 * TrafficMessageSort4T. View types and row views are delegated to a MessageCommentLogic built with
 * a false flag and the shared address cache.
 */
package com.drarazo.pta.traffic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.gis.BuAddressMemoryCache;
import com.drarazo.pta.misc.SortHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

interface MutilMessageAdapterMaster {
    final static String TAG = MutilMessageAdapterMaster.class.getName();
    
    
    public static class MutilMessageAdapter extends BaseAdapter implements MessageCommentMaster,
    MessageCommentMaster.IViewHolder{
        
        private List<TrafficMessage> trafficMessages = new ArrayList<TrafficMessage>();
        
        private MessageCommentLogic messageCommentLogic;
        
        public MutilMessageAdapter(PtaActivity mActivity,
                List<TrafficMessage> trafficMessages,BuAddressMemoryCache addressMemoryCache){
            
            this.messageCommentLogic = 
                    new MessageCommentLogic(mActivity,false,addressMemoryCache);
            
            // The caller's list is kept, not copied, so the sort below reorders the caller's list
            // as well.
            this.trafficMessages = trafficMessages;
            
            Collections.sort(trafficMessages, new SortHolder.TrafficMessageSort4T());
        }

        @Override
        public int getViewTypeCount() {
            // Eight view types; BaseAdapter requires every value from getItemViewType to fall
            // between 0 and 7.
            return 8;
        }

        @Override
        public int getItemViewType(int position) {
            TrafficMessage trafficMessage = this.trafficMessages.get(position);
            
            return this.messageCommentLogic.getItemViewType(trafficMessage);
        }

        @Override
        public int getCount() {
            return this.trafficMessages.size();
        }

        @Override
        public TrafficMessage getItem(int position) {
            return this.trafficMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is only the position, so it does not follow a message if the list is
            // reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            TrafficMessage trafficMessage = this.trafficMessages.get(position);
            
            // convertView arrives recycled from a row of the same view type, which the comment
            // logic can reuse.
            return messageCommentLogic.getView(trafficMessage, convertView);
        }

    }
    
}
