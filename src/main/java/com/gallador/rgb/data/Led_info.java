/*
 * Mutable record of one light's last known state: colour bytes, white level, two mode numbers,
 * scene and a change flag.
 */
package com.gallador.rgb.data;

public class Led_info {
	byte[] rgb;
	/**
	 * Starts at -1, while the int fields start at 0; rgb stays null until setRgb is called.
	 */
	byte w=-1;
	int mode;
	int mode2;
	int r;
	int scene;
	boolean change;
	public Led_info(){
		mode = 0;
		mode2 = 0;
		r = 0;
		scene = 0;
		change = false;	//表示是否发生变化
	}
	public int getScene(){
		return scene;
	}
	public void setScene(int scene){
		this.scene  = scene;
	}
	public int getR(){
		return r;
	}
	public void setR(int r){
		this.r = r;
	}
	
	public int getMode2(){
		return mode2;
	}
	public void setMode2(int mode2){
		this.mode2 = mode2;
	}
	public byte[] getRgb(){
		return rgb;
	}
	public void setRgb(byte[] rgb){
		// The array is kept as passed, so later changes the caller makes show through getRgb.
		this.rgb  = rgb;
	}
	public byte getW(){
		return w;
	}
	public void setW(byte w){
		this.w  = w;
	}
	public int getMode(){
		return mode;
	}
	public void setMode(int mode){
		this.mode  = mode;
	}
	public boolean isChange(){
		return change;
	}
	public void setChange(boolean change){
		this.change = change;
	}
	
}
