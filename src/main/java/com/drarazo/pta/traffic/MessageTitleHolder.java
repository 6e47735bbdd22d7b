/*
 * Builds direction text for traffic messages. getMessageTitle puts a direction prefix in front of
 * the message level text, taking the direction from the road's first and last points. getOrient
 * turns the angle between those points into one of eight 45-degree sector labels, reversed by 180
 * degrees for the opposite orientation. getOrigen labels a side from the segment's slope, and
 * angle only logs a label for axis-aligned or coincident points.
 */
package com.drarazo.pta.traffic;

import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.Protocol.Navigation.RoadInformation;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.gis.GisHolder;
import com.calrelor.pta.lib.debug.PtaDebug;

public class MessageTitleHolder {
    
    static final String TAG = MessageTitleHolder.class.getName();
    
    /**
     * Entry k is the label for the sector centred on k * 45 degrees of the normalised angle, so
     * the order must match the index arithmetic in getOrient.
     */
    static String[] storArray = new String[]{"南向北","东北向","西向东","东南向","北向南","西南向","东向西","西北向"};
    
 
    /**
     * Returns nothing and only logs; points that are neither coincident nor axis-aligned log an
     * empty string.
     */
    public static void angle(Point begin,Point end){
        
        String jisuanjiaodu = "";
        if (begin.x == end.x && begin.y == end.y) {
            jisuanjiaodu = "两点重合";
        } 
        else if (begin.x == end.x && begin.y > end.y) {
            jisuanjiaodu = "由北向南";
        } 
        else if (begin.x == end.x && begin.y < end.y) {
            jisuanjiaodu = "由南向北";
        } 
        else if (begin.y == end.y && begin.x > end.x) {
            jisuanjiaodu = "由东向西";
        } 
        else if (begin.y == end.y && begin.x < end.x) {
            jisuanjiaodu = "由西向东";
        }
        PtaDebug.e(TAG,jisuanjiaodu);
    }
    
    
    /**
     * The angle is taken with end first and begin second. Any value at or above GisHolder.ANC_NO
     * means there is no usable angle, and an empty label is returned.
     */
    public static String getOrient(Point begin,Point end,boolean isForwadOriend){

         float angel =  GisHolder.getAngle(end, begin);
         
         if(angel >= GisHolder.ANC_NO){
             return "";
         }
         
         
         if(!isForwadOriend){
             
             angel +=180;
         }
         
         // Map the angle to one of the eight 45-degree direction sectors
         int validAngel = (int)(angel + 720)%360;
         
         // Adding 22.5 shifts sector edges so each label covers ±22.5°. For example, 100 gives
         // 122.5, then 122 / 45 = 2, which selects storArray[2]; -30 becomes (690)%360 = 330, then
         // 352 / 45 = 7.
         float flot = (float)validAngel + 22.5f;
         
         
         int index = ((int)flot)/45;
         
         // Angles from 337.5 up to 360 give index 8, which wraps to entry 0.
         index = index%8;
         
         String timeStr = "";
         
         // Only an angle below -720 leaves validAngel negative and can give a negative index; the
         // exception is caught and logged, and the label stays empty.
         try{
             timeStr = storArray[index];
         }catch(Exception e){
             PtaDebug.e(TAG,"index out of array excetion",e);
         }
         
         return timeStr;
    }
    
    /**
     * An orient of 3 gives the two-way prefix, 1 means forward, and any other value means reverse.
     * A missing road or one with fewer than two points yields the level text alone.
     */
    public static String getMessageTitle(TrafficMessage trafficMessage){
        
        String level = PtaApplication.getApplication().getString(TrafficMapHolder.getString(trafficMessage.getReportType(), trafficMessage.getLevel()));
        
        
        StringBuilder builder = new StringBuilder();
        
        RoadInformation roadInformation = trafficMessage.getRoad();
        
        int orient = trafficMessage.getOrient();
        if(orient == 3 ){
            builder.append( "双向");
        }else{
            
            if(roadInformation == null){
                builder.append( "");
            }else{
                
                int size = roadInformation.getPoints().size();
                
                if(size < 2){
                    builder.append("");
                }else{
                    
                    // Only the first and last points are used, so the road's shape between them
                    // does not affect the direction.
                    Point begin = roadInformation.getPoints().get(0);
                    Point end = roadInformation.getPoints().get(size - 1);
                    
                    builder.append( getOrient(begin,end,orient == 1?true:false));
                   
                }
                
            }
  
        }
        builder.append( level);
        
        return builder.toString();
    }
    
    public static String getOrigen(Point begin,Point end,boolean isForwadOriend){
       
        
        StringBuilder builder = new StringBuilder();
        
        // This branch is taken only when end.x and begin.x differ by less than 1e-7, so the slope
        // below never divides by a near-zero dx.
        if (Math.abs(end.x - begin.x) <0.0000001) {
            
            // Vertical segment: the side depends only on whether y rises and on the orientation
            // flag.
            if(end.y > begin.y){
                
                builder.append( isForwadOriend?"西侧":"东侧");
            }else{
             
                builder.append( isForwadOriend?"东侧":"西侧");
            }
             
        } 
        else {
            
            // |k| > 2 is steep, 0.5 < |k| ≤ 2 is diagonal, and anything else is flat. For example,
            // begin (0,0) and end (1,3) give k = 3, a rising steep segment, so the forward label
            // is the first one.
            double kSlope =  (end.y - begin.y)/(end.x - begin.x);
            
            if(end.y > begin.y){
            
                if(kSlope > 2 || kSlope < -2){
                   
                    builder.append( isForwadOriend?"东侧":"西侧");
                }else if(kSlope > 0.5 || kSlope < -0.5){
                 
                    builder.append( isForwadOriend?"东北侧":"西南侧");
                }
                else{
                 
                    builder.append( isForwadOriend?"北侧":"南侧");
                }
                
            }else{
              
                // This branch also covers equal y values, where k is 0 and the last label pair is
                // chosen.
                if(kSlope > 2 || kSlope < -2){
                   
                    builder.append( isForwadOriend?"西侧":"东侧");
                }else if(kSlope > 0.5 || kSlope < -0.5){
                    
                    builder.append( isForwadOriend?"西南侧":"东北侧");
                }
                else{
                    
                    builder.append( isForwadOriend?"南侧":"北侧");
                }
            }
        }
        
        return builder.toString();
    }
 

}
