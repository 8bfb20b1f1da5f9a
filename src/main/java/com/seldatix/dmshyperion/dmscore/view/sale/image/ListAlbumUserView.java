/*
 * A fragment that shows the albums of the customer passed as "customerDTO". onCreateView reads the
 * customer, sets the title, adds a header and loads through AlbumListTask. The list reloads after
 * TakePhotoActivity returns RESULT_OK. Each row carries a {type, title} string pair, and tapping
 * it opens the album detail screen with the customer, type and title.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.TakePhotoActivity;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableRow;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;

/**
 * Cac album hinh cua mot khach hang ("customerDTO"): ten album va so hinh; cham vao album de xem
 * hinh (152, album trung bay 294). Nut Chup hinh chup va gui them hinh vao album khach hang qua
 * TakePhotoActivity.
 */
public class ListAlbumUserView extends BaseFragment implements VinamilkTableListener, View.OnClickListener {
	private DMSTableView tbAlbum;
	private Button btTakePhoto;
	/**
	 * Read once from the arguments and used for the title, the album request and the photo intent,
	 * so the arguments must contain "customerDTO".
	 */
	private CustomerDTO customer;

	public static ListAlbumUserView getInstance(Bundle data) {
		ListAlbumUserView f = new ListAlbumUserView();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_album_user, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		customer = (CustomerDTO) getArguments().getSerializable("customerDTO");
		parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_ALBUM) + " " + customer.customerCode + " - " + customer.customerName);
		tbAlbum = (DMSTableView) view.findViewById(R.id.tbAlbum);
		btTakePhoto = (Button) view.findViewById(R.id.btTakePhoto);
		btTakePhoto.setOnClickListener(this);
		// The header row has a null listener, so it ignores taps.
		tbAlbum.addHeader(new AlbumRow(parent, null));
		getAlbums();
		return view;
	}

	private void getAlbums() {
		// The loading dialog is shown here and closed in onPostExecute.
		parent.showLoadingDialog();
		new AlbumListTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v == btTakePhoto) {
			Intent intent = new Intent(parent, TakePhotoActivity.class);
			// Tells TakePhotoActivity which screen started it; the customer travels under
			// "PHOTO_CUSTOMER".
			intent.putExtra("ACTIVITY_FRAGMENT", "ListAlbumUserView");
			intent.putExtra("PHOTO_CUSTOMER", customer);
			// The result comes back to onActivityResult under this request code.
			startActivityForResult(intent, TakePhotoActivity.REQUEST_TAKE_PHOTO_ACTIVITY);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Da co hinh moi cua khach hang: tai lai danh sach album
	 */
	public void updateTakenPhoto() {
		// Public so other code can trigger the same reload that onActivityResult uses.
		getAlbums();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture for this request reloads; a cancelled capture leaves the list
		// as it is.
		if (requestCode == TakePhotoActivity.REQUEST_TAKE_PHOTO_ACTIVITY && resultCode == Activity.RESULT_OK) {
			updateTakenPhoto();
		}
	}

	@Override
	public void handleVinamilkTableRowEvent(int action, View control, Object data) {
		// data is the {type, title} array built by AlbumRow.render.
		String[] album = (String[]) data;
		Bundle b = new Bundle();
		b.putSerializable("customerDTO", customer);
		// The type is stored as an int for the detail screen, while the check below compares the
		// original string.
		b.putInt("albumType", Integer.parseInt(album[0]));
		b.putString("albumTitle", album[1]);
		// album hinh trung bay (loai 4) mo man hinh hinh theo chuong trinh trung bay
		handleSwitchFragment(b, "4".equals(album[0]) ? ActionEventConstant.GO_TO_ALBUM_DETAIL_PROGRAME : ActionEventConstant.GO_TO_ALBUM_DETAIL_USER, SaleController.getInstance());
	}

	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
	}

	/**
	 * Dong album: STT, ten album, so hinh, ngay chup gan nhat
	 */
	static class AlbumRow extends DMSTableRow implements View.OnClickListener {
		/**
		 * Index 0 holds ALBUM_TYPE and index 1 holds ALBUM_TITLE, both as text from the server.
		 */
		String[] album;

		AlbumRow(Context context, VinamilkTableListener listener) {
			super(context, R.layout.layout_album_row);
			setListener(listener);
		}

		void render(int pos, DataResult data, int i) {
			album = new String[] { data.getValByColName(i, "ALBUM_TYPE"), data.getValByColName(i, "ALBUM_TITLE") };
			display((TextView) findViewById(R.id.tvSTT), pos);
			display((TextView) findViewById(R.id.tvAlbumTitle), album[1]);
			display((TextView) findViewById(R.id.tvNumImage), data.getValByColName(i, "NUM_IMAGE"));
			// LAST_DATE is shown as the server's text, without reformatting.
			display((TextView) findViewById(R.id.tvLastDate), data.getValByColName(i, "LAST_DATE"));
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// The action is always 0; the handler ignores it and uses only the album array.
				listener.handleVinamilkTableRowEvent(0, this, album);
			}
		}
	}

	private class AlbumListTask extends AsyncTask<Void, Void, MessageResult> {
		@Override
		protected MessageResult doInBackground(Void... params) {
			// p1 is the user's inherit id and p2 the customer id.
			return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.customer_album_list",
					String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()),
					customer.getCustomerId());
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			// The dialog closes before the result is checked, so failures also dismiss it.
			parent.closeProgressDialog();
			// The table is cleared so reloading after a photo replaces rows instead of duplicating
			// them.
			tbAlbum.clearAllData();
			// A null result, no result sets, or an empty first set shows the no-content row.
			if (result == null || result.getData() == null || result.getData().isEmpty()
					|| result.getData().get(0).getResultData().isEmpty()) {
				tbAlbum.showNoContentRow();
				return;
			}
			DataResult data = result.getData().get(0);
			for (int i = 0; i < data.getResultData().size(); i++) {
				AlbumRow row = new AlbumRow(parent, ListAlbumUserView.this);
				// STT is the index plus one, so the first album shows as 1.
				row.render(i + 1, data, i);
				tbAlbum.addRow(row);
			}
		}
	}
}
