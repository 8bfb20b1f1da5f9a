package com.seldatix.dmshyperion;

import com.seldatix.dmshyperion.dmscore.view.main.LoginView;

/**
 * Ten khac cua man hinh dang nhap LoginView: manifest khai bao ten nay la activity-alias tro toi
 * LoginView, nen mo CoreLoginActivity la mo LoginView.
 */
public class CoreLoginActivity extends LoginView {
}
