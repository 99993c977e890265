/*
 * Holds one device's address, type name, signal strength and three flags, read and written only
 * through the getters and setters.
 */
package com.gallador.rgb.data;

public class Device_Info {
	String address;
	String type_name;
	boolean is_change;
	int rssi;
	boolean is_default;
	boolean update_psw;
	/**
	 * Starts with empty strings, zero signal and false flags. is_default is not set here and keeps
	 * Java's default of false.
	 */
	public Device_Info(){
		this.address = "";
		this.type_name = "";
		this.is_change = false;
		this.rssi = 0;
		this.update_psw = false;
	}
	
	public void setAddress(String address){
		this.address = address;
	}
	public void setType_name(String type_name){
		this.type_name = type_name;
		System.out.println(type_name);
	}
	public void setIs_change(boolean is_change){
		this.is_change = is_change;
	}
	public String getAddress(){
		return address;
	}
	public String getType_name(){
		return type_name;
	}
	public boolean isIs_change(){
		return is_change;
	}
	public void setRssi(int Rssi){
		this.rssi = Rssi;
	}
	public int getRssi(){
		return rssi;
	}
	
	
	public void setIS_default(boolean is_default){
		this.is_default = is_default;
	}
	public boolean isIs_default(){
		return is_default;
	}
	
	public void setUpdate_psw(boolean update_psw){
		this.update_psw = update_psw;
	}
	
	public boolean Isupdata_psw(){
		return update_psw;
	}
}
