/*
 * Shows a customer's album photos as a table with two thumbnails per row and opens the full-size
 * viewer when a row is tapped. onCreateView reads the arguments into customer and album, wires the
 * views, then calls initSearch and getPhotos. getPhotos shows the loading dialog and starts
 * PhotoListTask, which calls requestPhotos off the UI thread and hands the result to renderLayout
 * on it. Subclasses change the photo source by overriding requestPhotos, getTitle and initSearch,
 * and the shared album object carries the photo list into the full-size screen.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.image;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.db.CustomerDTO;
import com.seldatix.dmshyperion.dmscore.dto.me.photo.PhotoDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AlbumDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.message.DataResult;
import com.seldatix.dmshyperion.dmscore.util.message.MessageResult;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.SaleRequestUtil;
import com.seldatix.dmshyperion.dmscore.view.sale.catalog.CatalogDTO;
import com.seldatix.dmshyperion.dmscore.view.sale.catalog.CatalogRow;

import java.util.ArrayList;

/**
 * Hinh anh cua mot album khach hang ("customerDTO", "albumType"), hai hinh mot dong; cham vao dong
 * de xem hinh lon (151). Cac man hinh hinh anh khac dung lai man hinh nay voi nguon hinh khac.
 */
public class PhotoThumbnailListView extends BaseFragment implements View.OnClickListener {
	protected LinearLayout llSearch;
	protected EditText etFromDate;
	protected EditText etToDate;
	protected Button btSearch;
	private DMSTableView tbPhoto;
	protected CustomerDTO customer;
	/**
	 * Created here rather than from the arguments, so getTitle, requestPhotos and onClick can use
	 * it even when no arguments are given.
	 */
	protected AlbumDTO album = new AlbumDTO();

	public static PhotoThumbnailListView getInstance(Bundle data) {
		PhotoThumbnailListView f = new PhotoThumbnailListView();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_photo_thumbnail_list, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		// Without arguments, customer stays null and getTitle and requestPhotos fall back to an
		// empty string. Missing keys read as 0 for albumType and displayProgrameId, and as null
		// for the title.
		if (getArguments() != null) {
			customer = (CustomerDTO) getArguments().getSerializable("customerDTO");
			album.setAlbumType(getArguments().getInt("albumType"));
			album.setAlbumTitle(getArguments().getString("albumTitle"));
			album.setDisplayProgrameId(getArguments().getLong("displayProgrameId"));
		}
		parent.setTitleName(getTitle());
		llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
		etFromDate = (EditText) view.findViewById(R.id.etFromDate);
		etToDate = (EditText) view.findViewById(R.id.etToDate);
		btSearch = (Button) view.findViewById(R.id.btSearch);
		// The search button reloads the whole list through getPhotos; initSearch here hides the
		// search panel, and an override can show it.
		btSearch.setOnClickListener(this);
		tbPhoto = (DMSTableView) view.findViewById(R.id.tbPhoto);
		initSearch();
		getPhotos();
		return view;
	}

	protected String getTitle() {
		return StringUtil.getString(R.string.TITLE_VIEW_ALBUM) + " " + (customer != null ? customer.customerName : "")
				+ (StringUtil.isNullOrEmpty(album.getAlbumTitle()) ? "" : " - " + album.getAlbumTitle());
	}

	/**
	 * Man hinh co tim kiem theo ngay thi hien o tim kiem
	 */
	protected void initSearch() {
		llSearch.setVisibility(View.GONE);
	}

	/**
	 * Hinh cua album: cot TITLE, URL (hinh nho), FILE_URL, CREATE_DATE, STAFF_CODE, CUSTOMER_CODE,
	 * CUSTOMER_NAME, LAT, LNG
	 */
	protected MessageResult requestPhotos() {
		// Parameters in order: the user's inherit id, the customer id (empty without a customer),
		// the album type and the display program id, all sent as strings.
		return SaleRequestUtil.request("DMS.PKG_SYNC_IOS2.customer_album_photo_list",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getInheritId()),
				customer == null ? "" : customer.getCustomerId(), String.valueOf(album.getAlbumType()),
				String.valueOf(album.getDisplayProgrameId()));
	}

	protected void getPhotos() {
		// The dialog opened here is closed in PhotoListTask.onPostExecute, whether or not the
		// request returned data.
		parent.showLoadingDialog();
		new PhotoListTask().execute();
	}

	@Override
	public void onClick(View v) {
		// Row taps are told apart from other clicks by their Integer tag, which renderLayout sets
		// on every photo row.
		if (v == btSearch) {
			getPhotos();
		} else if (v.getTag() instanceof Integer) {
			Bundle b = new Bundle();
			b.putInt("object_type", 0);
			b.putSerializable("album_info", album);
			// The tag is the list index of the row's left photo, so the viewer opens at that
			// photo; the album passed along carries the photo list that renderLayout built.
			b.putInt("album_index_image", (Integer) v.getTag());
			b.putSerializable("customerDTO", customer);
			handleSwitchFragment(b, ActionEventConstant.ACTION_LOAD_IMAGE_FULL, SaleController.getInstance());
		} else {
			super.onClick(v);
		}
	}

	private void renderLayout(MessageResult result) {
		// Each load rebuilds the table from scratch, so a repeated search never appends to old
		// rows.
		tbPhoto.clearAllData();
		// The same result is read two ways: catalog drives the thumbnail rows, while photos goes
		// into the album for the full-size viewer.
		CatalogDTO catalog = new CatalogDTO();
		ArrayList<PhotoDTO> photos = new ArrayList<PhotoDTO>();
		if (result != null) {
			catalog.parseFromMessage(result);
			// Only the first result set is read; a null or empty data list leaves data null, so
			// the loop does not run and photos stays empty.
			DataResult data = result.getData() == null || result.getData().isEmpty() ? null : result.getData().get(0);
			for (int i = 0; data != null && i < data.getResultData().size(); i++) {
				PhotoDTO photo = new PhotoDTO();
				photo.thumbUrl = data.getValByColName(i, "URL");
				photo.fullUrl = data.getValByColName(i, "FILE_URL");
				photo.createdTime = data.getValByColName(i, "CREATE_DATE");
				photo.staffCode = data.getValByColName(i, "STAFF_CODE");
				// createUser and staffCode both take the STAFF_CODE column.
				photo.createUser = data.getValByColName(i, "STAFF_CODE");
				photo.customerCode = data.getValByColName(i, "CUSTOMER_CODE");
				photo.customerName = data.getValByColName(i, "CUSTOMER_NAME");
				photo.lat = StringUtil.parseDouble(data.getValByColName(i, "LAT"));
				photo.lng = StringUtil.parseDouble(data.getValByColName(i, "LNG"));
				photos.add(photo);
			}
		}
		// The album is updated even when the table ends up empty, so it does not keep the photos
		// of an earlier load.
		album.setListPhoto(photos);
		album.setNumImage(photos.size());
		// Emptiness is judged by catalog, not by photos, so rows appear only for what
		// parseFromMessage produced.
		if (catalog.lstCatalog.isEmpty()) {
			tbPhoto.showNoContentRow();
			return;
		}
		// Each pass fills one row with items i and i+1. With five items, i is 0, 2 and 4, giving
		// rows numbered 1 to 3; the last row has only a left photo and a tag of 4.
		for (int i = 0; i < catalog.lstCatalog.size(); i += 2) {
			CatalogRow row = new CatalogRow(parent);
			row.renderLayout1(i / 2 + 1, catalog.lstCatalog.get(i));
			if (i + 1 < catalog.lstCatalog.size()) {
				row.renderLayout2(i / 2 + 1, catalog.lstCatalog.get(i + 1));
			}
			row.setTag(i);
			row.setOnClickListener(this);
			tbPhoto.addRow(row);
		}
	}

	private class PhotoListTask extends AsyncTask<Void, Void, MessageResult> {
		@Override
		protected MessageResult doInBackground(Void... params) {
			return requestPhotos();
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			parent.closeProgressDialog();
			renderLayout(result);
		}
	}
}
