/*
 * Keeps the logged-in staff, debug flag, auth data, server revision, app version and database
 * version as one serializable object. Each setter updates its field and then calls save, which
 * hands the whole object to GlobalUtil.saveObject under the key AMSTHS_PROFILE, so every change is
 * written at once; getters only read fields.
 */
package com.seldatix.dmshyperion.dmsmt.global;

import com.seldatix.dmshyperion.dmsmt.entities.StaffEntities;
import com.seldatix.dmshyperion.dmsmt.utils.GlobalUtil;
import com.seldatix.dmshyperion.dmsmt.utils.StringUtil;

import java.io.Serializable;

public class Profile implements Serializable {
	
	private static final long serialVersionUID = -5226771436632902463L;
	
	public static final String AMSTHS_PROFILE = "amsthsProfile";
	private StaffEntities staff;
	public static final String NONE = "NONE";
	public static final String RESETDB = "RESETDB";
	public static final String UPDATEDB = "UPDATEDB";
	private String actionLogin=NONE;
	
	private boolean isDebugMode = true;
	public void setStaff(StaffEntities staff) {
		this.staff = staff;
		save();
	}
	public StaffEntities getStaff() {
		return staff;
	}
	public boolean isDebugMode() {
		return isDebugMode;
	}
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
		save();
	}
	private String authData = "";
	public void setAuthData(String auth){
		authData = auth;
		save();
	}
	
	public String getAuthData(){
		return authData;
	}
	
	private String server_revision = "";
	public void setServerRevision(String revision) {
		server_revision = revision;
		save();
	}
	
	private String softVersion = "";
	public void setVersionApp(String versionName){
		// A three-character version such as "1.2" becomes "1.2.0"; any other length, empty or null
		// value is stored unchanged.
		if(!StringUtil.isNullOrEmpty(versionName) && versionName.length() == 3){
			versionName = versionName +".0";
		}
		softVersion = versionName;
		save();
	}
	
	private String dbVersion = "";
	public void setVersionDB(String dbVersion){
		// Null or empty input is stored as "0.0.0", so the field is never empty after this call.
		if(StringUtil.isNullOrEmpty(dbVersion)){
			dbVersion = "0.0.0";
		}
		this.dbVersion = dbVersion;
		save();
	}
	
	public void save() {
		GlobalUtil.saveObject(this, AMSTHS_PROFILE);
	}
	public void clearProfile() {
		save();
	}
}
