/*
 * Holds one command's seven gauge-band bounds as strings, the same values CommandManager.createRYG
 * stores in a ContentValues; create only copies its arguments into a new instance.
 */
package com.tallano.clinic;

public class CommandRYG {
	
	/**
	 * 仪表盘的红黄绿值
	 */
	public String commandCode;
	
	public String min;
	
	public String min_r;
	
	public String min_y;
	
	public String max_y;
	
	public String max_r;
	
	public String max;
	
	public static CommandRYG create(String commandCode, String min, String min_r, String min_y, String max_y, String max_r, String max){
		CommandRYG tmp = new CommandRYG();
		tmp.commandCode = commandCode;
		tmp.min = min;
		tmp.min_r = min_r;
		tmp.min_y = min_y;
		tmp.max_y = max_y;
		tmp.max_r = max_r;
		tmp.max = max;
		return tmp;
	}
}
