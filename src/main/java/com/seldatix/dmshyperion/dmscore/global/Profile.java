/*
 * Keeps the working user's state (account, GPS fix, open customer-visit log, last visited
 * customer, app and database versions) in one object that Java serialization writes whole to the
 * private file dmsProfile in the context's files directory. load reads that file back and falls
 * back to a new default Profile when the file is missing or cannot be read. Only setUserData,
 * setVersionApp and setVersionDB write at once; the other setters change memory only, so their
 * values reach the file on the next save.
 */
package com.seldatix.dmshyperion.dmscore.global;

import android.content.Context;
import android.os.Bundle;

import com.seldatix.dmshyperion.dmscore.dto.GPSInfo;
import com.seldatix.dmshyperion.dmscore.dto.UserDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ActionLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Thong tin cua nguoi dung dang lam viec: tai khoan, vi tri, ghe tham dang mo, phien ban. Duoc
 * luu vao file rieng cua ung dung moi khi goi save() va doc lai khi ung dung khoi dong lai.
 */
public class Profile implements Serializable {
	/**
	 * Kept fixed so a saved file stays readable after compatible class changes; changing it makes
	 * readObject fail, and load then returns a default Profile.
	 */
	private static final long serialVersionUID = 1L;
	private static final String PROFILE_FILE = "dmsProfile";

	private UserDTO userData = new UserDTO();
	private GPSInfo myGPSInfo = new GPSInfo();
	private ActionLogDTO actionLogVisitCustomer;
	private CustomerListItem lastVisitCustomer;
	private String versionApp = "";
	private String versionDB = "";
	// man hinh va du lieu cuoi cung cua SaleController
	public transient Bundle savedBundle;
	public int savedAction;

	public UserDTO getUserData() {
		return userData;
	}

	public void setUserData(UserDTO userData) {
		this.userData = userData;
		save();
	}

	public GPSInfo getMyGPSInfo() {
		return myGPSInfo;
	}

	public void setMyGPSInfo(GPSInfo myGPSInfo) {
		this.myGPSInfo = myGPSInfo;
	}

	public ActionLogDTO getActionLogVisitCustomer() {
		return actionLogVisitCustomer;
	}

	public void setActionLogVisitCustomer(ActionLogDTO actionLogVisitCustomer) {
		this.actionLogVisitCustomer = actionLogVisitCustomer;
	}

	public CustomerListItem getLastVisitCustomer() {
		return lastVisitCustomer;
	}

	public void setLastVisitCustomer(CustomerListItem lastVisitCustomer) {
		this.lastVisitCustomer = lastVisitCustomer;
	}

	public String getVersionApp() {
		return versionApp;
	}

	/**
	 * "1.2" duoc luu la "1.2.0".
	 */
	public void setVersionApp(String versionApp) {
		// Only a length of exactly 3 is padded, so "1.10" or "12" are kept as given.
		if (!StringUtil.isNullOrEmpty(versionApp) && versionApp.length() == 3) {
			versionApp = versionApp + ".0";
		}
		this.versionApp = versionApp;
		save();
	}

	public String getVersionDB() {
		return versionDB;
	}

	/**
	 * Rong duoc luu la "0.0.0".
	 */
	public void setVersionDB(String versionDB) {
		if (StringUtil.isNullOrEmpty(versionDB)) {
			versionDB = "0.0.0";
		}
		this.versionDB = versionDB;
		save();
	}

	public void save() {
		Context context = GlobalInfo.getInstance();
		if (context == null) {
			return;
		}
		// Overwrites the whole file each time; every non-transient field's object must be
		// serializable or writeObject throws, and the catch below only logs it, so callers never
		// see the failure.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), PROFILE_FILE)))) {
			out.writeObject(this);
		} catch (Exception e) {
			MyLog.e("Profile", "save fail", e);
		}
	}

	static Profile load(Context context) {
		File file = new File(context.getFilesDir(), PROFILE_FILE);
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				return (Profile) in.readObject();
			} catch (Exception e) {
				MyLog.e("Profile", "load fail", e);
			}
		}
		return new Profile();
	}
}
