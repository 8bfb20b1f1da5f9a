package com.seldatix.dmshyperion.dmscore.util;

import android.os.Bundle;

import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.view.main.GlobalBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Kiem tra cac giao dich chua gui len server o luong nen. Ung dung lam viec truc tuyen (moi giao
 * dich gui ngay, khong luu lai tren may) nen lan kiem tra ket thuc ngay; voi kieu 4 (dong bo khi
 * ung dung khong hoat dong) thi bao man hinh hien tai (broadcast 243) de dong bo du lieu, voi kieu 6
 * (dong bo truoc khi chot ngay) thi bao da dong bo xong de chot ngay (broadcast 364).
 */
public class TransactionProcessManager {
	private static final int CHECK_AND_SYNC_INACTIVE_APP = 4;
	private static final int CHECK_AND_SYNC_DATE_LOCK = 6;
	private static final int ACTION_SYNC_AFTER_CHECK = 243;
	private static final int ACTION_FINISH_SYN_DATA_FOR_DATE_LOCK = 364;
	private static volatile TransactionProcessManager instance;
	private Timer timer;
	private volatile boolean isStarting = false;

	public static TransactionProcessManager getInstance() {
		if (instance == null) {
			instance = new TransactionProcessManager();
		}
		return instance;
	}

	public boolean isStarting() {
		return isStarting;
	}

	public synchronized void startChecking(final int type) {
		if (isStarting) {
			return;
		}
		isStarting = true;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				finishChecking(type);
			}
		}, 0);
	}

	/**
	 * Dung lan kiem tra dang chay va kiem tra lai tu dau.
	 */
	public synchronized void resetChecking(int type) {
		cancelTimer();
		startChecking(type);
	}

	public synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isStarting = false;
	}

	private void finishChecking(int type) {
		synchronized (this) {
			isStarting = false;
			timer = null;
		}
		if (type == CHECK_AND_SYNC_INACTIVE_APP || type == CHECK_AND_SYNC_DATE_LOCK) {
			if (GlobalInfo.getInstance().getLastActivity() instanceof GlobalBaseActivity) {
				((GlobalBaseActivity) GlobalInfo.getInstance().getLastActivity()).sendBroadcast(
						type == CHECK_AND_SYNC_DATE_LOCK ? ACTION_FINISH_SYN_DATA_FOR_DATE_LOCK : ACTION_SYNC_AFTER_CHECK, new Bundle());
			}
		}
	}
}
