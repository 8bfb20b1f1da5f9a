/*
 * Holds a name and a growing description; appendDes adds text, resetDes empties it, and getDes
 * returns the current text as a String.
 */
package com.seldatix.dmshyperion.dmscore.util;

public class LogMsg {
	private String errName = "";
	private StringBuffer description = new StringBuffer();

	public LogMsg() {

	}

	public LogMsg(String name) {
		errName = name;
	}

	public void setName(String name) {
		errName = name;
	}

	public String getName() {
		return errName;
	}

	public String getDes() {
		return description.toString();
	}

	public void resetDes() {
		description.setLength(0);
	}

	public void appendDes(String des) {
		description.append(des);
	}
}
