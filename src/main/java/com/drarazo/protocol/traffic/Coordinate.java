/*
 * Holds a point as X and Y doubles with an Axis code, where AXIS_GPS is 1, AXIS_MAR is 2, and 0 is
 * kept when no axis is given. The JSON constructor reads each key in its own try block, so missing
 * keys keep their defaults.
 */
package com.drarazo.protocol.traffic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 坐标
 * 
 */
public class Coordinate {
    
    public final static int AXIS_GPS = 0x01;
	
    public final static int AXIS_MAR = 0x02;
	
    public int Axis = 0x00; // 坐标系
    
    public double X;
    
    public double Y;
    
    public Coordinate() {
	
    }
    
    public Coordinate(double x, double y) {
	this.X = x;
	this.Y = y;
    }
    
    public Coordinate(double x, double y, int axis) {
	this.X = x;
	this.Y = y;
	this.Axis = axis;
    }
    
    public Coordinate(JSONObject json)  {
	try{
    		X = json.getDouble("x");
    	}
    	catch(JSONException e){}
    	
    	try{
    	    // Uppercase "X" is read only when "x" was missing or at most 0.00001, so it also
    	    // replaces a real zero or negative value. For example, {"x":-3,"X":5} gives X = 5,
    	    // while {"x":-3} keeps -3; Y follows the same rule.
    	    if(X <= 0.00001) {
    		X = json.getDouble("X");
    	    }
    	}
    	catch(JSONException e){}
    	
    	try{
    		Y = json.getDouble("y");
    	}
    	catch(JSONException e){}
    	
    	try{
    	    if(Y <= 0.00001)
	    {
    		Y = json.getDouble("Y");
	    }
    	}
    	catch(JSONException e){}
    	
    	try{
    		Axis = json.getInt("axis");
    	}
    	catch(JSONException e){}
    }

    public int getAxis() {
        return Axis;
    }

    public void setAxis(int axis) {
        Axis = axis;
    }

    public double getX() {
        return X;
    }

    public void setX(double x) {
        X = x;
    }

    public double getY() {
        return Y;
    }

    public void setY(double y) {
        Y = y;
    }

}
