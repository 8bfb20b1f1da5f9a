/*
 * Shows a product's media gallery and opens the chosen image or video in an outside viewer,
 * keeping downloaded files on external storage. Creating the view asks TBHVController for the
 * product's media, and handleModelViewEvent uses the reply to fill mediaList, build the thumbnail
 * strip and select the first item. Each tap on a thumbnail then sets selectIndex and curentImage.
 * Tapping the large picture opens an image from the cache or through DownloadTask. For a video it
 * first asks SaleController for customers, lets the user pick one or skip, inserts a media log,
 * and plays the file only after that reply; when the player returns, the log's end time is written
 * using mediaLogId.
 */
package com.seldatix.dmshyperion.dmscore.view.tbhv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.controller.TBHVController;
import com.seldatix.dmshyperion.dmscore.dto.db.MediaItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.MediaLogDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.CustomerListItem;
import com.seldatix.dmshyperion.dmscore.global.ActionEvent;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.ExternalStorage;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.GlobalUtil;
import com.seldatix.dmshyperion.dmscore.util.ImageUtil;
import com.seldatix.dmshyperion.dmscore.util.LatLng;
import com.seldatix.dmshyperion.dmscore.util.MyLog;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.VNMTraceUnexceptionLog;
import com.seldatix.dmshyperion.dmscore.view.control.HorizontalListView;
import com.seldatix.dmshyperion.dmscore.view.control.MediaGalleryAdapter;
import com.seldatix.dmshyperion.dmscore.view.control.table.DMSTableView;
import com.seldatix.dmshyperion.dmscore.view.listener.OnEventControlListener;
import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.main.TBHVActivity;
import com.seldatix.dmshyperion.dmscore.view.sale.order.SelectCustomerForProductVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;

public class TBHVIntroduceProductView extends BaseFragment implements
		OnEventControlListener, View.OnClickListener ,VinamilkTableListener {
	/**
	 * Comes from the arguments and is reused on refresh; insertMediaLog parses it with
	 * Long.valueOf, so video logging needs a numeric id.
	 */
	private String productId;
	private TextView tvProductName;
	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView; nearly every method
	 * uses it for progress dialogs and titles.
	 */
	private TBHVActivity parent;

	// va hinh anh lon
	private ImageView imgViewFull;
	private FrameLayout flImageViewFull;
	HorizontalListView gallery;
	private ThumbnailAdapter categoryThumbs = null;
	private WebView wvIntroduce;

	private LinearLayout llGallery;
	MediaGalleryAdapter mediaAdapter;
	/**
	 * Position in mediaList of the highlighted item; getDataSource and onProgressUpdate read it
	 * when a download runs, so it names and updates whichever item is selected at that moment.
	 */
	private int selectIndex;
	//cac thong tin huong dan khach hang
	 AlertDialog alertProductDetail;
	 Button btClosePopup;
	 Button btSkipPopup;
	 public CustomerListDTO cusDto;
	 DMSTableView tbCustomerList ;
	// lisst image
	private static final int[] IMAGE_IDS = { R.id.imgViewMedia,
			R.id.imgViewBoder };
	/**
	 * Set only by showImage; onClick and both INSERT_MEDIA_LOG replies read its url and type, so
	 * it is the item every open or log acts on.
	 */
	MediaItemDTO curentImage;
	boolean isFirstShowSelectCustomer = false;

	/**
	 * The bundle must carry productId, productCode and productName, which onCreateView reads.
	 */
	public static TBHVIntroduceProductView getInstance(Bundle data) {
		TBHVIntroduceProductView f = new TBHVIntroduceProductView();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.layout_introduce_product, null);
		// The inflated layout is passed to BaseFragment as the container, and its return value is
		// the view used from here on.
		v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);

		PriUtils.getInstance().genPriHashMapForForm(
				PriHashMap.PriForm.TBHV_DANHMUC_DSSANPHAM_CHITIETSP);
		Bundle listProductIntroduce = this.getArguments();
		productId = listProductIntroduce.getString("productId");
		String productCode = listProductIntroduce.getString("productCode");
		String productName = listProductIntroduce.getString("productName");

		flImageViewFull = (FrameLayout) v.findViewById(R.id.flImageViewFull);
		imgViewFull = (ImageView) v.findViewById(R.id.imgViewFull);
		imgViewFull.setOnClickListener(this);

		tvProductName = (TextView) v.findViewById(R.id.tvProductName);
		tvProductName.setText(productCode + " - " + productName);

		llGallery = (LinearLayout) v.findViewById(R.id.llGallery);
		llGallery.setVisibility(View.VISIBLE);
		gallery = (HorizontalListView) v.findViewById(R.id.glCategoryView);

		wvIntroduce = (WebView) v.findViewById(R.id.wvIntroduce);
		// An all-zero ARGB value is fully transparent, so the layout behind the web view shows
		// through.
		wvIntroduce.setBackgroundColor(0x00000000);

		hideHeaderview();
		parent.setTitleName(StringUtil
				.getString(R.string.TITLE_VIEW_TBHV_INTRODUCE_PRODUCT));
		// Sent last because the reply drives initMediaGallery, which needs every view found above.
		requestIntroduceProduct(productId);

		return v;
	}

	/**
	 * Khoi tao parent
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// If the activity is not a TBHVActivity, the cast fails, the exception is logged and
			// parent stays null.
			parent = (TBHVActivity) activity;
		} catch (Exception e) {
			MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
		}
	}
	/**
	 * Goi controller xu ly reqest
	 * 
	 * @param productId
	 */
	private void requestIntroduceProduct(String productId) {
		// The dialog is closed by the GET_TBHV_INTRODUCE_PRODUCT case of handleModelViewEvent or
		// by handleErrorModelViewEvent.
		parent.showProgressDialog(StringUtil.getString(R.string.loading));
		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		ActionEvent e = new ActionEvent();
		e.viewData = bundle;
		e.sender = this;
		e.action = ActionEventConstant.GET_TBHV_INTRODUCE_PRODUCT;
		TBHVController.getInstance().handleViewEvent(e);
	}
	/**
	 * Request code that onActivityResult uses to recognise the return from the video player.
	 */
	int INTENT_RECORD_VIDEO = 1001;
	/**
	 * Mo file len
	 */
	private void openMeida(String path, int mediaType) {
		// Type 0 opens as an image with no result expected; any other type opens as an mp4 video
		// with startActivityForResult, so its viewing end can be logged.
		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_VIEW);
		// 0: hinh anh, con lai: video
		if (mediaType == 0) {
			i.setDataAndType(Uri.fromFile(new File(path)), "image/*");
			startActivity(i, StringUtil.getString(R.string.TEXT_VIEW_IMAGE));
		} else {
			i.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
			startActivityForResult(i, INTENT_RECORD_VIDEO,
					StringUtil.getString(R.string.TEXT_VIEW_VIDEO));
		}

	}
	/**
	 * Stays -1 until an INSERT_MEDIA_LOG reply supplies the id of the new log row.
	 */
	long mediaLogId =-1;
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code and data are ignored: any return from the player counts as the end of
		// viewing and stamps the current time on the log.
		if (requestCode == INTENT_RECORD_VIDEO) {
			parent.showProgressDialog(StringUtil.getString(R.string.loading));
			MediaLogDTO mediaLog = new MediaLogDTO();
			mediaLog.id = mediaLogId;
			mediaLog.endTime = DateUtils.now();
			ActionEvent e = new ActionEvent();
			e.viewData = mediaLog;
			e.sender = this;
			e.action = ActionEventConstant.UPDATE_ENDTIME_MEDIA_LOG;
			SaleController.getInstance().handleViewEvent(e);
		} else {
			super.onActivityResult(requestCode, resultCode, data);

		}

	}

	/**
	 * Holds the cloned gallery items; thumbnails, selection flags and downloaded paths all live on
	 * these entries.
	 */
	public Vector<MediaItemDTO> mediaList = new Vector<MediaItemDTO>();

	/**
	 *  Tim duong dan spath cua file
	 * @param spath
	 * @return
	 * @throws IOException
	 */
	private String getDataSource(String spath) throws IOException {
		// The file name comes from the selected item, not from spath. An image item saves as
		// md5(url)+".jpg", which is the same name loadMediaItem checks, so the next tap opens the
		// cached file.
		MediaItemDTO mediaDTO = mediaList.get(selectIndex);
		URL url = new URL(spath);
		URLConnection conn = url.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();

		// A null stream is reported as a RuntimeException, which DownloadTask reports like any
		// other failure.
		if (is == null) {
			throw new RuntimeException("stream is null");
		} else {
			File dir = new File(ExternalStorage.ROOT_SDCARD_DIR + "PRODUCTS/");
			dir.mkdirs();
			File mediaFile;
			if(mediaDTO.mediaType == 0){
				mediaFile = new File(dir, StringUtil.md5(mediaDTO.url)+ ".jpg");
			}else{
				mediaFile = new File(dir, StringUtil.md5(mediaDTO.url)+ ".mp4");
			}
			mediaFile.deleteOnExit();
			String path = mediaFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(mediaFile);
			byte buf[] = new byte[128];
			try {
				// Copies in 128-byte chunks until read returns -1 at the end of the stream.
				do {
					int numread = is.read(buf);
					if (numread <= 0)
						break;
					fos.write(buf, 0, numread);
				} while (true);
			} catch (IOException ex) {
				// Rethrown after logging so that doInBackground's catch reports the download as
				// failed.
				MyLog.e(getTAG(), "error: " + ex.getMessage(), ex);
				throw ex;
			} finally {
				// Both streams are closed whether the copy finished or threw.
				fos.close();
				is.close();
			}
			return path;
		}
	}
	@Override
	public void handleVinamilkTableRowEvent(int action, View control,Object data) {
		// A customer row was chosen: the dialog closes and the log is inserted with that row's
		// data, which insertMediaLog casts to CustomerListItem.
		if(action == ActionEventConstant.ACTION_WATCH_PRODUCT_VIDEO){
			alertProductDetail.dismiss();
			insertMediaLog(data);
		}
	}
	@Override
	public void handleVinamilkTableloadMore(View control, Object data) {
		
	}
	/**
	 * Builds the viewing log from the staff profile, current GPS position, curentImage and
	 * productId. With a customer it adds that customer's visit fields and the distance from the
	 * staff position to the customer. With null every customer field gets -1. The INSERT_MEDIA_LOG
	 * reply then loads the video.
	 */
	private void insertMediaLog(Object data) {
		parent.showProgressDialog(StringUtil.getString(R.string.loading));
		MediaLogDTO mediaLog = new MediaLogDTO();
		mediaLog.staffId = GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritId();
		mediaLog.mediaId = curentImage.media_id;
		mediaLog.productId = Long.valueOf(productId);
		mediaLog.startTime = DateUtils.now();

		mediaLog.lat = GlobalInfo.getInstance().getProfile()
				.getMyGPSInfo().getLatitude();
		mediaLog.lng = GlobalInfo.getInstance().getProfile()
				.getMyGPSInfo().getLongtitude();

		mediaLog.createUser = String.valueOf(GlobalInfo.getInstance()
				.getProfile().getUserData().getInheritId());
		mediaLog.createDate = DateUtils.now();
		// Null comes from the Skip button or from an empty customer list.
		if (data != null) {
			CustomerListItem dto = (CustomerListItem) data;
			mediaLog.customerId = dto.aCustomer.customerId;
			mediaLog.isVisitPlan = dto.isVisitPlan;
			mediaLog.visitStatus = MediaLogDTO
					.isVisited(dto.visitStatus);
			mediaLog.distance = GlobalUtil.getDistanceBetween(new LatLng(
					mediaLog.lat, mediaLog.lng), new LatLng(
					dto.aCustomer.lat, dto.aCustomer.lng));

		} else {
			mediaLog.customerId = -1L;
			mediaLog.isVisitPlan = -1;
			mediaLog.visitStatus = -1;
			mediaLog.distance = -1.0;
		}

		ActionEvent e = new ActionEvent();
		e.viewData = mediaLog;
		e.sender = this;
		e.action = ActionEventConstant.INSERT_MEDIA_LOG;
		SaleController.getInstance().handleViewEvent(e);
	}

	@Override
	public void onClick(View v) {
		// Images open directly with no log; videos go through customer selection, then log
		// insertion, then loading in the reply handler.
		if (v == imgViewFull) {
			if (curentImage != null) {
				if (curentImage.mediaType == 0) {
					loadMediaItem(StringUtil.md5(curentImage.url) + ".jpg");
				} else {
					getSelectCustomer();	
				}
				
			} 
		}else if (v == btClosePopup) {
			alertProductDetail.dismiss();
		}else if (v == btSkipPopup) {
			alertProductDetail.dismiss();
			insertMediaLog(null);
		}
	}
	/**
	 * lay thanh phan khach hang
	 */
	private void getSelectCustomer() {
		parent.showProgressDialog(StringUtil.getString(R.string.loading));
		// Recorded before the request because the dialog is built only when the reply arrives.
		isFirstShowSelectCustomer = (alertProductDetail == null);
		Bundle data = new Bundle();
		data.putInt("roleType", GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritSpecificType());
		data.putString("shopId", GlobalInfo.getInstance().getProfile()
				.getUserData().getInheritShopId());
		data.putString("staffId",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserData()
						.getInheritId()));
		data.putDouble("position.lat", GlobalInfo.getInstance().getProfile()
				.getMyGPSInfo().getLatitude());
		data.putDouble("position.long", GlobalInfo.getInstance().getProfile()
				.getMyGPSInfo().getLongtitude());

		ActionEvent e = new ActionEvent();
		e.viewData = data;
		e.sender = this;
		e.action = ActionEventConstant.ACTION_LOAD_LIST_SELECT_CUSTOMER;
		SaleController.getInstance().handleViewEvent(e);
	}

    /**
    *
    *check file trong host
    *1. neu co thi open file len
    *2. khong co -> di download media cua sp ve -> tương tự 1
    */
	private void loadMediaItem(String fileMedia) {
		// Cached media lives in ExternalStorage.ROOT_SDCARD_DIR + "PRODUCTS/" under the md5-based
		// name built by the caller.
		File dir = new File(ExternalStorage.ROOT_SDCARD_DIR
				+ "PRODUCTS/");
		
		boolean isExist = GlobalUtil.isFileExistsInDirectory(dir,
				fileMedia);
		if (isExist) {
			openMeida(ExternalStorage.ROOT_SDCARD_DIR
					+ "PRODUCTS/" + fileMedia, curentImage.mediaType);
		} else {
			// Without network, nothing is downloaded and a message is shown instead. Otherwise the
			// download URL is the server image base followed by the item's url.
			if (GlobalUtil.checkNetworkAccess()) {
				new DownloadTask().execute(GlobalInfo.getInstance()
						.getServerImageProductVNM()
						+ curentImage.url);
        } else {
    			parent.showDialog(StringUtil
    					.getString(R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));

        	}
		}
		
	}

	/**
	 * download media 
	 * 
	 *
	 */
	private class DownloadTask extends AsyncTask<String, String, String> {
		private DownloadTask() {
		}

		@Override
		protected void onPreExecute() {
			// This dialog is closed by onProgressUpdate on success or by onPostExecute on failure.
			parent.showProgressDialog(StringUtil
					.getString(R.string.TEXT_MESSAGE_DOWNLOADING_PRODUCT_INFOR));

		}

		@Override
		protected String doInBackground(String... spath) {
			String mySpath = spath[0];
			try {
				// getDataSource blocks until the whole file is written, so the path is published
				// only for a complete file.
				publishProgress(getDataSource(mySpath));
			} catch (Exception ex) {
				MyLog.e(getTAG(), "error: " + ex.getMessage(), ex);
				return mySpath;
			}

			// Null tells onPostExecute that the download succeeded and its progress handler
			// already opened the file.
			return null;

		}

		/**
		 * Sends the selected item, with its new sdCardPath, to TBHVController so the local path is
		 * stored.
		 */
		private void updateClientThumnailUrl(MediaItemDTO dto) {
			Bundle data = new Bundle();
			data.putSerializable("data", dto);
			ActionEvent e = new ActionEvent();
			e.viewData = data;
			e.sender = this;
			e.action = ActionEventConstant.UPDATE_CLIENT_THUMNAIL_URL;
			TBHVController.getInstance().handleViewEvent(e);
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (values != null) {
				// Runs on the UI thread; the path is recorded and the file opened only while the
				// fragment is visible.
				if( TBHVIntroduceProductView.this != null && TBHVIntroduceProductView.this.isVisible())
				{
					MediaItemDTO dto = mediaList.get(selectIndex);
					dto.sdCardPath = values[0];
					updateClientThumnailUrl(dto);
	
					parent.closeProgressDialog();
					openMeida(dto.sdCardPath, dto.mediaType);

				}
				
			}
		}

		@Override
		protected void onPostExecute(String url) {
			// A non-null value is the URL that failed; the error dialog is shown only if the
			// fragment is still visible.
			if (url != null) {
				parent.closeProgressDialog();
				if (TBHVIntroduceProductView.this.isVisible()) {
					parent.showDialog(StringUtil
							.getString(R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
				}
			}
		}
	}
	
	
	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {

		ActionEvent e = modelEvent.getActionEvent();
		switch (e.action) {
		case ActionEventConstant.GET_TBHV_INTRODUCE_PRODUCT: {
			parent.closeProgressDialog();
			// The model data is expected to be a List of MediaItemDTO.
			initMediaGallery((List<MediaItemDTO>) modelEvent.getModelData());
			break;
		}
		case ActionEventConstant.UPDATE_CLIENT_THUMNAIL_URL: {
			parent.closeProgressDialog();
			break;
		}
		case ActionEventConstant.UPDATE_ENDTIME_MEDIA_LOG: {
			parent.closeProgressDialog();
			break;
		}
		case ActionEventConstant.INSERT_MEDIA_LOG: {
			parent.closeProgressDialog();
			// The returned id is kept for the end-time update in onActivityResult, then the video
			// is loaded from the cache or downloaded.
			mediaLogId = (Long)modelEvent.getModelData();
			loadMediaItem(StringUtil.md5(curentImage.url) + ".mp4");
			break;
		}
		case ActionEventConstant.ACTION_LOAD_LIST_SELECT_CUSTOMER: {
			CustomerListDTO dto = (CustomerListDTO) modelEvent.getModelData();
			// Customers are ordered by distance before the dialog is shown. A null or empty list
			// skips the dialog and logs the viewing with no customer.
			if (dto != null && dto.getCusList().size() >0) {
				cusDto = CustomerListItem.orderDistanceCusomter(dto);
				showSelectCustomerProductVideo();
				
				if(isFirstShowSelectCustomer){
					isFirstShowSelectCustomer = false;
				}
				
			} else {
				insertMediaLog(null);
			}
			parent.closeProgressDialog();
			break;
		}
		default:
			super.handleModelViewEvent(modelEvent);
			break;
		}

	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		parent.closeProgressDialog();

		ActionEvent e = modelEvent.getActionEvent();
		switch (e.action) {
		
		case ActionEventConstant.INSERT_MEDIA_LOG: {
			// A failed insert still reads the model data as the log id and goes on to play the
			// video, so playback does not depend on the log succeeding.
			mediaLogId = (Long)modelEvent.getModelData();
			loadMediaItem(StringUtil.md5(curentImage.url) + ".mp4");
			break;
		}
		default:
			super.handleErrorModelViewEvent(modelEvent);
			break;
		}
	}

	/**
	 * Khoi tao gallery
	 * @param listDTO
	 */
		private void initMediaGallery(List<MediaItemDTO> listDTO) {
			// Cleared first so that a refresh replaces the old items instead of adding to them.
			mediaList.clear();
			int sizeList = listDTO.size();
			// An empty result refreshes any existing adapters so the strip empties, and it hides
			// the large picture.
			if (sizeList == 0) {
				if (mediaAdapter != null) {
					mediaAdapter.notifyDataSetChanged();
				}
				if (categoryThumbs != null) {
					categoryThumbs.notifyDataSetChanged();
				}
				imgViewFull.setVisibility(View.GONE);
				flImageViewFull.setVisibility(View.GONE);
				return;
			}
			imgViewFull.setVisibility(View.VISIBLE);
			flImageViewFull.setVisibility(View.VISIBLE);
			
			for (int i = 0; i < sizeList; i++) {
					MediaItemDTO dto = listDTO.get(i);
					// The gallery keeps clone() results; isSelected and sdCardPath are written on
					// these entries, not on the objects the model returned.
					mediaList.add(dto.clone());
			}

			mediaAdapter = new MediaGalleryAdapter(parent,
					R.layout.layout_media_item, mediaList,true);
			try {
				ThumbnailBus bus = new ThumbnailBus();
				// ThumbnailAdapter wraps mediaAdapter and loads images into the IMAGE_IDS views
				// through the web image cache.
				categoryThumbs = new ThumbnailAdapter(parent, mediaAdapter,
						new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(null,
								null, 101, bus), IMAGE_IDS);
			} catch (Exception e) {
				MyLog.w("", VNMTraceUnexceptionLog.getReportFromThrowable(e));
			} 
			gallery.setAdapter(categoryThumbs);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int selectedIndex, long id) {
					// get Item 
					selectIndex = selectedIndex;
					// The tapped position becomes selectIndex before showImage and
					// changeImageClick, both of which depend on it.
					MediaItemDTO dto = mediaList.get(selectedIndex);
					showImage(dto);
					changeImageClick();
				}
			});
			
			// Selects the first item by default, so curentImage is set as soon as the gallery
			// loads.
			if (mediaList.size() >0) {
				selectIndex = 0;
				MediaItemDTO dto = mediaList.get(0);
				changeImageClick();
				showImage(dto);
			}
		}

		/**
		 * Hcange state click of the image
		 */
		protected void changeImageClick() {
			// Clears every flag and sets only the one at selectIndex, so exactly one thumbnail
			// shows as selected.
			for (MediaItemDTO dto : mediaList) {
				dto.isSelected = false;
			}
			mediaList.elementAt(selectIndex).isSelected = true;
			categoryThumbs.notifyDataSetChanged();
		}	
		
		private void showImage(MediaItemDTO mdiDTO) {
			// Đưa vào biến toàn cục
			curentImage = mdiDTO;
			// Nếu là video thì chỉ hiện ảnh mặc định
			if (mdiDTO.mediaType == 1) {
				imgViewFull.setImageResource(R.drawable.videofull);
			} else {
				showFullImage(GlobalInfo.getInstance().getServerImageProductVNM() + mdiDTO.url);
			}
		}
		
		private void showFullImage(String url) {
			ImageUtil.getImageFromURL(url, parent, imgViewFull);
		}
		
		@Override
		protected void receiveBroadcast(int action, Bundle extras) {
			switch (action) {
			case ActionEventConstant.NOTIFY_REFRESH_VIEW:
				// The reload runs only while the fragment is visible; the reply rebuilds the
				// gallery.
				if (isVisible()) {
					requestIntroduceProduct(productId);
				}
				break;
			// process action here
			default:
				super.receiveBroadcast(action, extras);
				break;
			}
		}
		/**
		 * show select customer product video  popup for .mp4 file
		 */
		private void showSelectCustomerProductVideo(){
			// Built once with a transparent, centered, wrap-content window; later calls reuse the
			// same dialog.
			if(alertProductDetail == null){
				AlertDialog.Builder build = new AlertDialog.Builder(parent,
						R.style.CustomDialogTheme);
		
				LayoutInflater inflater = parent.getLayoutInflater();
				View view = inflater.inflate(
						R.layout.layout_select_customer_for_product_video, null);
				tbCustomerList = (DMSTableView) view.findViewById(R.id.tbCustomerListView);
				btClosePopup = (Button) view.findViewById(R.id.btClosePopup);
				btClosePopup.setOnClickListener(this);
				
				btSkipPopup = (Button) view.findViewById(R.id.btSkipPopup);
				btSkipPopup.setOnClickListener(this);
				
				initHeaderTable(tbCustomerList, new SelectCustomerForProductVideo(parent));
				// Page size is the customer count plus one, e.g. 7 for 6 customers.
				tbCustomerList.setNumItemsPage(cusDto.getCusList().size()+1);
				
				build.setView(view);
				alertProductDetail = build.create();
				Window window = alertProductDetail.getWindow();
				window.setBackgroundDrawable(new ColorDrawable(Color.argb(0,255,255,255)));
				window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
			}
			// Rows are added only on the first show, when the dialog is built, so reopening the
			// same dialog does not duplicate them.
			if(isFirstShowSelectCustomer){
				int j =0;
				int pos  =1;
				// Rows are numbered from 1 in list order, e.g. the nearest customer is row 1. Each
				// row carries its CustomerListItem as tag and reports clicks to this fragment.
				for(int i = j, sz = cusDto.getCusList().size(); i <sz ; ++i){
					CustomerListItem ai = (CustomerListItem) cusDto.getCusList().get(i);
					SelectCustomerForProductVideo row = new SelectCustomerForProductVideo(parent);
					row.setClickable(true);
					row.setTag(ai);
					row.renderLayout(pos,ai);
					row.setListener(this);
					pos ++;
					tbCustomerList.addRow(row);
				}
			}
			alertProductDetail.show();
	}
		
		
		/**
		 * Required by OnEventControlListener; no events are handled here.
		 */
		public void onEvent(int eventType, View control, Object data) {
			
			
		}
	
}
