/*
 * Holds a day number, a fen count and a selection flag as plain mutable fields, each starting at 0
 * or false until a setter runs.
 */
package com.android.nuonuo.gui.bean;

/**
 * 个人粉币数量
 */
public class FenBean {

	private int day;
	private boolean isSelect;
	private int fen;
	
	public int getDay() {
	    return day;
	}
	public void setDay(int day) {
	    this.day = day;
	}
	public int getFen() {
		return fen;
	}
	public void setFen(int fen) {
		this.fen = fen;
	}
	public boolean isSelect() {
	    return isSelect;
	}
	public void setSelect(boolean isSelect) {
	    this.isSelect = isSelect;
	}
	
	
        
  
    
}
