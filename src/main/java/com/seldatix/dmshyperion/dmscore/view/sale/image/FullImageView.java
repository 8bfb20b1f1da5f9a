/*
 * Shows one album's photos full-screen, with a thumbnail strip below, inside a fragment. onAttach
 * reads the album from the arguments and builds a URL list: photo URLs when object_type is 0,
 * album thumbnail URLs when it is 4. onCreateView gives that same list instance to the pager
 * adapter and the gallery adapter, then loads the selected image through LoadImageTask, whose
 * callbacks fill mPager. Page changes and thumbnail clicks both go through
 * updateSelectedInfoImage, and isThumnailClick stops a thumbnail click from being echoed back into
 * the gallery. More photos are requested by broadcast, and the reply refills the shared list in
 * place.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.commonsware.cwac.cache.CacheBase;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.google.android.gms.maps.MapFragment;
import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.SaleController;
import com.seldatix.dmshyperion.dmscore.dto.me.photo.PhotoDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.AlbumDTO;
import com.seldatix.dmshyperion.dmscore.dto.view.ListAlbumUserDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.global.ModelEvent;
import com.seldatix.dmshyperion.dmscore.lib.sqllite.download.ExternalStorage;
import com.seldatix.dmshyperion.dmscore.util.DateUtils;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;
import com.seldatix.dmshyperion.dmscore.util.PriUtils;
import com.seldatix.dmshyperion.dmscore.util.StringUtil;
import com.seldatix.dmshyperion.dmscore.util.image.LoadImageTask;
import com.seldatix.dmshyperion.dmscore.view.control.MenuItem;
import com.seldatix.dmshyperion.dmscore.view.main.BaseFragment;
import com.seldatix.dmshyperion.dmscore.view.sale.newcustomer.MapViewEventDialog;
import com.seldatix.image.zoom.ImageViewTouch;
import com.seldatix.image.zoom.ZoomViewPaper;
import com.seldatix.universalimageloader.ImageGalleryAdapter;
import com.seldatix.universalimageloader.ImagePagerAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class FullImageView extends BaseFragment implements CacheBase.DiskCachePolicy, View.OnTouchListener,
        ImagePagerAdapter.OnPagerListener, ZoomViewPaper.OnPageChangeListener, ImageGalleryAdapter.OnGalleryListener,
        AdapterView.OnItemClickListener, LoadImageTask.Listener {

	/**
	 * Event type that onEvent maps to showing the current photo's location, when the event's
	 * control is a MenuItem.
	 */
	private static final int SHOW_POSITION = 0;
	/**
	 * Event type that onEvent maps to requesting more photos, when the control is not a MenuItem.
	 */
	public static final int ACTION_GET_MORE_PHOTO= 1;

	AlbumDTO albumDTO;
	private RelativeLayout rootView;
	public ArrayList<AlbumDTO> listAlbumPhotosDTO;
	public ArrayList<PhotoDTO> listPhotosDTO;

	public ArrayList<String> imageUrls;
	public ArrayList<String> imageAlbumPhotoUrls;

	private ImagePagerAdapter pagerAdapter;

	private ImageGalleryAdapter galleryAdapter;
	private LinearLayout llGallery;
	private Gallery gallery;
	/**
	 * Index of the displayed image in the active URL list; it starts from the album_index_image
	 * argument, which is 0 if that key is absent.
	 */
	protected int currentSelected;
	private boolean isChangedIndex;
	public boolean isZooming;
	private MapViewEventDialog mapDialog;
	private AlertDialog alertPromotionDetail;
	private it.sephiroth.android.library.imagezoom.ImageViewTouch mPager;
	public ImageViewTouch imageTouch;
	
	ThumbnailBus thumbBus = new ThumbnailBus();

	/**
	 * Set by a thumbnail click so that the next onPageSelected skips moving the gallery, then
	 * cleared there.
	 */
	private boolean isThumnailClick = false;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	/**
	 * Picks the data source in nearly every method: 0 uses listPhotosDTO and imageUrls, 4 uses
	 * listAlbumPhotosDTO and imageAlbumPhotoUrls.
	 */
	private int objectType = 0;
	private String dataType = "";
	private int activityType = 0;
	/**
	 * These values are copied from the arguments so the back-key handler in onResume can pass them
	 * on when it returns to the album list.
	 */
	private Serializable bundleCustomer = null;
	private long bundleRoutingId = 0, bundleCycleId = 0;
	private boolean bundleFromSupervisor = false;

	/**
	 * The caller's bundle becomes the arguments object itself, so onAttach reads exactly the keys
	 * the caller put in it.
	 */
	public static FullImageView newInstance(Bundle bundle){
		FullImageView instance = new FullImageView();
		Bundle args = bundle;
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Runs asynchronously with this fragment as listener; the result arrives in onImageLoaded, and
	 * a failure arrives in onError, which hides the image view.
	 */
	public void loadImage(String url){
		try {
			new LoadImageTask(this).execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onImageLoaded(Bitmap bitmap) {
		try {
			mPager.setImageBitmap(bitmap);
			mPager.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError() {
		try {
			mPager.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Every key is read inside one try block, so an exception on one key leaves the later
		// fields at their defaults.
		Bundle argument = getArguments();
		AlbumDTO albumDTO = null;
		ListAlbumUserDTO listAlbumUserDTO = null;
		try {
			objectType = argument.getInt("object_type");
			dataType = argument.getString("typeDisplay");
			bundleCustomer = argument.getSerializable("customerDTO");
			bundleRoutingId = argument.getLong("routingId");
			bundleCycleId = argument.getLong("cycleId");
			bundleFromSupervisor = argument.getBoolean("supervisor");
			activityType = argument.getInt("typeProblem");

			if (objectType == 0) {
				albumDTO = (AlbumDTO) argument.getSerializable("album_info");//nvbh
			} else if(objectType == 4){
				listAlbumUserDTO = (ListAlbumUserDTO)argument.getSerializable("album_info");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Types 0 and 4 depend on album_info having been read above; the URL list is built here,
		// before onCreateView hands it to the adapters.
		if(objectType == 0) {
			this.listPhotosDTO = albumDTO.getListPhoto();
			getListUrlsFromListPhoto(listPhotosDTO);
		}else if(objectType == 4){
			this.listAlbumPhotosDTO = listAlbumUserDTO.getListProgrameAlbum();
			getListUrlsFromListAlbumPhoto(listAlbumPhotosDTO);
		}

		currentSelected = argument.getInt("album_index_image");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.view_image_full, null);
		// The freshly inflated layout is passed to the base class as the container, and the view
		// it returns is the one searched and returned below.
		View view = super.onCreateView(inflater, v, savedInstanceState);

		parent.setTitleName(StringUtil.getString(R.string.TITLE_VIEW_IMAGE_FULL_04_03_03));

		//get lish ham muc dung chung
		if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 1) {
			PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.NVBH_DSHINHANH_CHITIETHINHANH_CHITIET);
		} else if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
			PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.GSNPP_DSHINHANH_CHITIETHINHANH_CHITIET);
		} else if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 3) {
			PriUtils.getInstance().genPriHashMapForForm(PriHashMap.PriForm.TBHV_DSHINHANH_CHITIETHINHANH_CHITIET);
		}

		rootView = (RelativeLayout) view.findViewById(R.id.lnViewImage);
		initHeaderView(rootView, savedInstanceState);
		if (rlHeader != null) {
			rlHeader.setVisibility(View.VISIBLE);
		}
		// The order matters: initData ensures the lists exist, initPager finds mPager, and only
		// then can updateSelectedInfoImage load an image into it.
		initData();
		initPager(view);
		// Load initial image
		updateSelectedInfoImage(currentSelected);
		initThumbnailGallery(view);
		return view;
	}

	private void initData() {

		if (objectType == 0) {
			if (listPhotosDTO == null) {
				listPhotosDTO = new ArrayList<PhotoDTO>();
			}

			if (imageUrls == null) {
				imageUrls = new ArrayList<String>();
			}
		} else if (objectType == 4) {
			if (listAlbumPhotosDTO == null) {
				listAlbumPhotosDTO = new ArrayList<AlbumDTO>();
			}

			if (imageAlbumPhotoUrls == null) {
				imageAlbumPhotoUrls = new ArrayList<String>();
			}
		}

		// The detector reports to GestureListener, which turns a double tap into
		// processThumbnailView.
		gestureDetector = new GestureDetector(parent, new GestureListener());

		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	private void initPager(View v) {
		if (objectType == 0) {
			// The adapter keeps a reference to the URL list, so receiveBroadcast can refill that
			// list in place and only needs to call notifyDataSetChanged.
			pagerAdapter = new ImagePagerAdapter(parent, this, imageUrls);
		} else if (objectType == 4) {
			pagerAdapter = new ImagePagerAdapter(parent, this, imageAlbumPhotoUrls);
		}
		pagerAdapter.setOntouchListener(this);
		pagerAdapter.setPagerListener(this);
		mPager = (it.sephiroth.android.library.imagezoom.ImageViewTouch) v.findViewById(R.id.myfivepanelpager);
		mPager.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		try {
			// Any map fragment found under R.id.ggMap is removed before the view is destroyed;
			// failures are only logged, so teardown still reaches super.onDestroyView.
			MapFragment mapFragment = (MapFragment) parent.getFragmentManager().findFragmentById(
					R.id.ggMap);
			if (mapFragment != null) {
				getFragmentManager().beginTransaction().remove(mapFragment).commit();
			}
		} catch (Exception e) {
			Log.e("FullImageView detroy map", "error", e);
		}
		super.onDestroyView();
	}

	public void getMorePhotos() {
		sendBroadcast(ActionEventConstant.GET_MORE_PHOTOS, new Bundle());
	}

	private void initThumbnailGallery(View v) {
		llGallery = (LinearLayout) v.findViewById(R.id.llGallery);
		gallery = (Gallery) v.findViewById(R.id.gallery);
		if (objectType == 0) {
			// The gallery shares the same URL list as the pager, so both stay the same length and
			// use the same indices.
			galleryAdapter = new ImageGalleryAdapter(parent, imageUrls);
		} else if (objectType == 4) {
			galleryAdapter = new ImageGalleryAdapter(parent, imageAlbumPhotoUrls);
		}
		gallery.setAdapter(galleryAdapter);
		gallery.setSelection(currentSelected);
		// With this off, the gallery reports its selection only after a fling settles, not for
		// every item it passes.
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemClickListener(this);
	}

	/**
	 * Returns the local path as is, otherwise the server URL of the photo
	 */
	public String getUrlPath(PhotoDTO photo) {
		// A null photo or an empty fullUrl gives an empty string. A path that contains the SD card
		// path is returned unchanged. Anything else, for example "/p/1.jpg", gets the fixed server
		// base prepended.
		if (photo == null || StringUtil.isNullOrEmpty(photo.fullUrl)) {
			return "";
		} else {
			if (photo.fullUrl.contains(ExternalStorage.SDCARD_PATH)) {
				return photo.fullUrl;
			} else {
				return "http://dms.example/files" + photo.fullUrl;
			}
		}
	}

	/**
	 * get Image URLs from list of photos
	 *
	 */
	private ArrayList<String> getListUrlsFromListPhoto(ArrayList<PhotoDTO> listPhotos) {
		// The existing list is cleared and refilled instead of replaced, because the pager and
		// gallery adapters hold this same instance.
		if (imageUrls == null) {
			imageUrls = new ArrayList<String>();
		} else {
			imageUrls.clear();
		}
		for (PhotoDTO dto : listPhotos) {
			imageUrls.add(dto.fullUrl);
		}

		return imageUrls;
	}

	/**
	 * get thumbnail URLs from list album
	 *
	 */
	private ArrayList<String> getListUrlsFromListAlbumPhoto(ArrayList<AlbumDTO> listAlbumPhotos) {
		// Same in-place refill as above, for album thumbnails; each album adds its thumbnail URL.
		if (imageAlbumPhotoUrls == null) {
			imageAlbumPhotoUrls = new ArrayList<String>();
		} else {
			imageAlbumPhotoUrls.clear();
		}
		for (AlbumDTO dto : listAlbumPhotos) {
			imageAlbumPhotoUrls.add(dto.getThumbUrl());
		}
		return imageAlbumPhotoUrls;
	}

	/**
	 * Requires position to be within the active list. The method records the selection, rebuilds
	 * the header title, and starts loading the image.
	 */
	protected void updateSelectedInfoImage(int position) {
		currentSelected = position;
		isChangedIndex = true;
		PhotoDTO photo = null;
		String createdDate = "";
		if (objectType == 0) {
			photo = listPhotosDTO.get(position);
			createdDate = DateUtils.parseDateFromSqlLite(photo.createdTime);
		} else if (objectType == 4) {
			AlbumDTO albumPhoto = listAlbumPhotosDTO.get(position);
		}
		//Update content for title
		if (objectType == 0) {
			String titleName;
			if (!StringUtil.isNullOrEmpty(photo.staffCode)) {
				if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2) {
					titleName = StringUtil.getString(R.string.TITLE_VIEW_IMAGE_FULL_04_03_03)
							+ " (" + photo.createUser + StringUtil.getString(R.string.TEXT_TIME_TAKE_PHOTO) + ": " + createdDate + ")";
				} else {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(photo.staffCode);
					if(!StringUtil.isNullOrEmpty(photo.staffName)){
						stringBuffer.append(" - ").append(photo.staffName);
					}
					titleName = StringUtil.getString(R.string.TITLE_VIEW_IMAGE_FULL)
							+ " (" + stringBuffer.toString() + StringUtil.getString(R.string.TEXT_TIME_TAKE_PHOTO) + ": " + createdDate + ")";
				}
			}else{
				if(GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2){
					titleName = StringUtil.getString(R.string.TITLE_VIEW_IMAGE_FULL_04_03_03)
							+ " (" + photo.createUser + StringUtil.getString(R.string.TEXT_TIME_TAKE_PHOTO) + ": " + createdDate + ")";
				}else{
					titleName = StringUtil.getString(R.string.TITLE_VIEW_IMAGE_FULL)
							+ " (" + photo.createUser + StringUtil.getString(R.string.TEXT_TIME_TAKE_PHOTO)  + ": "+ createdDate + ")";
				}
			}
			// The bold span starts at the length of the same prefix string used to build the
			// title. For example, with a 10-character prefix, characters 10 to the end, meaning
			// the parenthesised part, are bold.
			SpannableString str = new SpannableString(titleName);
			if(GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() == 2){
				str.setSpan(new StyleSpan(Typeface.BOLD), StringUtil.getString(R.string.TITLE_VIEW_IMAGE_FULL_04_03_03).length(), titleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				str.setSpan(new StyleSpan(Typeface.BOLD), StringUtil.getString(R.string.TITLE_VIEW_IMAGE_FULL).length(), titleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			setTitleHeaderView(str);
		} else {
			setTitleHeaderView("Chi tiết hình ảnh");
		}
		if (objectType == 0) {
			loadImage(imageUrls.get(position));
		} else if (objectType == 4) {
			loadImage(imageAlbumPhotoUrls.get(position));
		}
	}


	@Override
	public void handleModelViewEvent(ModelEvent modelEvent) {
		int action = modelEvent.getActionEvent().action;
		super.handleModelViewEvent(modelEvent);
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent modelEvent) {
		int action = modelEvent.getActionEvent().action;
		super.handleErrorModelViewEvent(modelEvent);
	}

	private void initHeaderView(View v, Bundle savedInstanceState) {

	}

	@Override
	public boolean eject(File file) {
		// cached files can always be evicted
		return true;
	}

	@Override
	public void onLoadMore() {
		getMorePhotos();
	}

	@Override
	public void onPageSelected(int position) {
		updateSelectedInfoImage(position);
		if (isThumnailClick) {
			isThumnailClick = false;
		} else {
			currentSelected = position;
			gallery.setSelection(position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
		// click vao thumnail
		if (currentSelected != position) {
			updateSelectedInfoImage(position);
			isThumnailClick = true;
			currentSelected = position;
			if (objectType == 0) {
				loadImage(imageUrls.get(position));
			} else if (objectType == 4) {
				loadImage(imageAlbumPhotoUrls.get(position));
			}
		}
	}

	@Override
	public void onPageScrolled(int position, double positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void performZoom() {
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			processThumbnailView();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}

	private void processThumbnailView() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void showPositionImage(){
		// The dialog is created on first use and reused after that; each call repositions it and
		// shows it again.
		if(mapDialog == null){
			mapDialog = new MapViewEventDialog(parent, this, StringUtil.getString(R.string.TEXT_POSITION_IN_MAP), 0);
		}
		PhotoDTO photo = null;
		if (objectType == 0) {
			photo = listPhotosDTO.get(currentSelected);
			// Only object type 0 puts a location on the dialog, taken from the photo at
			// currentSelected.
			mapDialog.showLocationFlag(photo.lat, photo.lng, true);
		}else if(objectType == 4){
			AlbumDTO ablockDTO = listAlbumPhotosDTO.get(currentSelected);
		}
		mapDialog.show();
	}

	@Override
	public void onEvent(int type, View control, Object data) {
		// A MenuItem event with any type other than SHOW_POSITION is consumed without action and
		// never reaches the base class.
		if (control instanceof MenuItem) {
			if (type == SHOW_POSITION) {
				showPositionImage();
			}
		} else if (type == ACTION_GET_MORE_PHOTO) {
			getMorePhotos();
		}else{
			super.onEvent(type, control, data);
		}
	}

	@Override
	public void receiveBroadcast(int action, Bundle bundle) {
		// The reply replaces albumDTO and listPhotosDTO and refills imageUrls in place, so only
		// the type 0 lists change before both adapters are told to redraw.
		if (action == ActionEventConstant.GET_RESULT_MORE_PHOTOS) {
			albumDTO = (AlbumDTO) bundle.getSerializable("album_info");
			listPhotosDTO = albumDTO.getListPhoto();
			getListUrlsFromListPhoto(listPhotosDTO);
			pagerAdapter.notifyDataSetChanged();
			galleryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void closePopup() {
		alertPromotionDetail.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On every resume the menu bar is re-enabled with this fragment as its listener.
		enableMenuBar(this);
		if (GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() != 1
				&& GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType() != 2) {
			GlobalInfo.getInstance().getProfile().getUserData().getInheritSpecificType();
		}
		// Activity type 4 replaces the back key. The root view must be focusable and focused to
		// receive key events, and the method stops early if there is no view yet.
		if (activityType == 4) {
			if (getView() == null) {
				return;
			}
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener( new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Acting only on ACTION_UP makes one press fire once. The handler rebuilds the
					// list-screen arguments from the stored fields, removes the ListAlbumUserView
					// instance, pops two back-stack entries, and then switches to
					// GO_TO_LIST_ALBUM_USER.
					if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
						Bundle extras = new Bundle();
						extras.putSerializable("customerDTO", bundleCustomer);
						extras.putLong("routingId", bundleRoutingId);
						extras.putLong("cycleId", bundleCycleId);
						extras.putBoolean("supervisor", bundleFromSupervisor);
						extras.putString("typeDisplay", dataType);
						FragmentManager fragmentManager = getActivity().getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.remove(ListAlbumUserView.getInstance(null));
						fragmentTransaction.commit();
						fragmentManager.popBackStack();
						fragmentManager.popBackStack();
						handleSwitchFragment(extras, ActionEventConstant.GO_TO_LIST_ALBUM_USER, SaleController.getInstance());
						return true;
					}
					return false;
				}
			} );
		}
	}

}
