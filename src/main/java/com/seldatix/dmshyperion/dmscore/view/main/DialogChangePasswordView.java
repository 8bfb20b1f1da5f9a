/*
 * Builds the forced change-password popup, which shows the user name and three password fields and
 * listens only to the change button. On click, the trimmed inputs are checked in a fixed order,
 * and the first failed check shows its message through the parent activity. Only when every check
 * passes are the old and new passwords forwarded to the parent's onEvent with the action given at
 * construction.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;

import java.util.Vector;

/**
 * Popup doi mat khau bat buoc khi dang nhap: kiem tra nhap du, mat khau moi trung xac nhan va khac
 * mat khau cu, roi bao action kem (mat khau cu, mat khau moi) cho man hinh dang nhap
 */
public class DialogChangePasswordView implements View.OnClickListener {
	private final GlobalBaseActivity parent;
	private final int action;
	public View viewLayout;
	private final EditText edOldPass;
	private final EditText edNewPass;
	private final EditText edConfirmPass;
	private final Button btChange;

	public DialogChangePasswordView(GlobalBaseActivity parent, int action, String userName) {
		this.parent = parent;
		this.action = action;
		viewLayout = LayoutInflater.from(parent).inflate(R.layout.layout_dialog_change_password, null);
		((TextView) viewLayout.findViewById(R.id.tvUserName)).setText(userName);
		edOldPass = (EditText) viewLayout.findViewById(R.id.edOldPass);
		edNewPass = (EditText) viewLayout.findViewById(R.id.edNewPass);
		edConfirmPass = (EditText) viewLayout.findViewById(R.id.edConfirmPass);
		btChange = (Button) viewLayout.findViewById(R.id.btChange);
		btChange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v != btChange) {
			return;
		}
		// Trimming makes a field holding only spaces count as empty, and it drops leading and
		// trailing spaces from the passwords sent on.
		String oldPass = edOldPass.getText().toString().trim();
		String newPass = edNewPass.getText().toString().trim();
		String confirmPass = edConfirmPass.getText().toString().trim();
		// The checks stop at the first failure. An empty confirmation has no check of its own; it
		// fails the match against a non-empty new password.
		if (oldPass.length() == 0) {
			parent.showDialog(parent.getString(R.string.TEXT_PLEASE_INPUT) + " " + parent.getString(R.string.TEXT_OLD_PASS));
		} else if (newPass.length() == 0) {
			parent.showDialog(parent.getString(R.string.TEXT_PLEASE_INPUT) + " " + parent.getString(R.string.TEXT_NEW_PASS));
		} else if (!newPass.equals(confirmPass)) {
			parent.showDialog(parent.getString(R.string.TEXT_WRONG_CONFIRMED_PASS));
		} else if (newPass.equals(oldPass)) {
			parent.showDialog(parent.getString(R.string.TEXT_PASSWORD_OLD_NOT_SAME_NEW));
		} else {
			// The order in the Vector is fixed: index 0 is the old password and index 1 is the new
			// password.
			Vector<String> data = new Vector<String>();
			data.add(oldPass);
			data.add(newPass);
			parent.onEvent(action, v, data);
		}
	}
}
