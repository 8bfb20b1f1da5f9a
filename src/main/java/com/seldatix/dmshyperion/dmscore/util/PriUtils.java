/*
 * Decides whether named screen controls and menu items may be shown, enabled or hidden, and
 * applies that decision to Android views. One instance is shared through GlobalInfo. The
 * findViewById variants tag each view with a PriControlStatus carrying its control code and hiding
 * rules, then apply a status. setStatus and the listener setters consult checkPri before touching
 * the view. checkMenu reads formStatus, so genPriHashMapForForm must run first; otherwise
 * formStatus is still 0 and every menu item is removed.
 */
package com.seldatix.dmshyperion.dmscore.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Spinner;

import com.seldatix.dmshyperion.dmscore.dto.MenuItemDTO;
import com.seldatix.dmshyperion.dmscore.dto.UserDTO;
import com.seldatix.dmshyperion.dmscore.global.GlobalInfo;
import com.seldatix.dmshyperion.dmscore.view.control.MenuItem;
import com.seldatix.dmshyperion.dmscore.view.control.VNMEditTextClearable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PriUtils implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * While true, checkPri reports ENABLE for every view and the single-item checkMenu overloads
	 * return ENABLE without reading priHashMapMenu.
	 */
	private boolean isFullPrivilege = true;

	/**
	 * Status codes shared by views and menus; 0 is none of them, so setStatusByPri ignores it.
	 */
	public static final int INVISIBLE = 1;
	public static final int ENABLE = 2;
	public static final int DISABLE = 3;

	/**
	 * Selects extra handling in the typed findViewById, findViewByIdGone and setStatus overloads.
	 */
	public static final int CONTROL_VNMEDITTEXTCLEARABLE = 0;
	public static final int CONTROL_GRIDVIEW = 1;

	private HashMap<String, PriDto> priHashMap;
	private HashMap<String, PriDto> priHashMapMenu;
	private String form;
	private String role;
	/**
	 * Starts at 0; only genPriHashMapForForm sets it, and the list checkMenu keeps items only when
	 * it equals INVISIBLE.
	 */
	private int formStatus;

	/**
	 * Created lazily and stored in GlobalInfo, so every caller gets the same object and its state.
	 */
	public static PriUtils getInstance() {
		if (GlobalInfo.getInstance().getPriUtilsInstance() == null) {
			GlobalInfo.getInstance().setPriUtilsInstance(new PriUtils());
		}
		return GlobalInfo.getInstance().getPriUtilsInstance();
	}

	public int getFormStatus(){
		return formStatus;
	}

	public void genPriHashMapForForm(PriHashMap.PriForm form) {
		try {
			// Any exception, such as a null form, is swallowed, leaving earlier values in place.
			this.form = form.getFormName();
			// With full privilege the form gets INVISIBLE, which the list checkMenu reads as "keep
			// the menu items".
			if(isFullPrivilege)
				formStatus = INVISIBLE;
		} catch (Exception e) {
		}
	}

	public void initIsFullPrivilege(){
		try {
			isFullPrivilege = true;
		} catch (Exception e) {
		}
	}
	public View findViewById(View container, int controlId, PriHashMap.PriControl priControl) {
		View control = container.findViewById(controlId);
		if (control != null) {
			PriControlStatus priControlStatus = new PriControlStatus();
			priControlStatus.controlCode = priControl.getControlName();
			// The tag is keyed by the view's own id, which is the key checkPri and setStatusByPri
			// read back.
			control.setTag(controlId, priControlStatus);
			setDefaultStatus(control);
		}
		return control;
	}

	public View findViewById(View container, int controlId, PriHashMap.PriControl priControl,int typeControl) {
		View control = container.findViewById(controlId);
		if (control != null) {
			PriControlStatus priControlStatus = new PriControlStatus();
			priControlStatus.controlCode = priControl.getControlName();
			control.setTag(controlId, priControlStatus);
			// Only one setDefaultStatus call runs for either known type, because the type test
			// short-circuits first. For any other typeControl value no status is applied at all.
			if(typeControl == CONTROL_VNMEDITTEXTCLEARABLE && setDefaultStatus(control) == DISABLE){
				((VNMEditTextClearable)control).setImageClearVisibile(false);
			}else if(typeControl == CONTROL_GRIDVIEW && setDefaultStatus(control) == DISABLE){
				// A disabled GridView is switched back to enabled after setDefaultStatus, though
				// it stays visible.
				control.setEnabled(true);
			}
		}
		return control;
	}


	public View findViewByIdNotAllowInvisible(View container, int controlId, PriHashMap.PriControl priControl) {
		View control = container.findViewById(controlId);
		if (control != null) {
			PriControlStatus priControlStatus = new PriControlStatus();
			priControlStatus.controlCode = priControl.getControlName();
			// With allowInvisible false, an INVISIBLE status leaves the view VISIBLE but disabled.
			priControlStatus.allowInvisible = false;
			control.setTag(controlId, priControlStatus);
			setDefaultStatus(control);
		}
		return control;
	}
	
	public View findViewByIdGone(View container, int controlId, PriHashMap.PriControl priControl) {
		View control = container.findViewById(controlId);
		if (control != null) {
			PriControlStatus priControlStatus = new PriControlStatus();
			priControlStatus.controlCode = priControl.getControlName();
			// mustGone wins over allowInvisible, so an INVISIBLE status turns the view GONE.
			priControlStatus.mustGone = true;
			control.setTag(controlId, priControlStatus);
			setDefaultStatus(control);
		}
		return control;
	}

	public View findViewByIdGone(View container, int controlId, PriHashMap.PriControl priControl,int typeControl) {
		View control = container.findViewById(controlId);
		if (control != null) {
			PriControlStatus priControlStatus = new PriControlStatus();
			priControlStatus.controlCode = priControl.getControlName();
			priControlStatus.mustGone = true;
			control.setTag(controlId, priControlStatus);
			if(typeControl == CONTROL_VNMEDITTEXTCLEARABLE && setDefaultStatus(control) == DISABLE){
				((VNMEditTextClearable)control).setImageClearVisibile(false);
			}else if(typeControl == CONTROL_GRIDVIEW && setDefaultStatus(control) == DISABLE){
				control.setEnabled(true);
			}
		}
		return control;
	}

	/**
	 * Returns the privilege status, not the one applied. Example: privilege DISABLE and request
	 * ENABLE gives DISABLE applied and returned; a request for INVISIBLE is applied whatever the
	 * privilege.
	 */
	public int setStatus(View control, int status) {
		int controlStatus = checkPri(control);
		if(status == INVISIBLE)
			setStatusByPri(control, status);
		else {
			if (controlStatus == ENABLE) {
				setStatusByPri(control, status);
			} else {
				setStatusByPri(control, controlStatus);
			}
		}
		return controlStatus;
	}
	public int setStatus(View control, int status,int typeControl) {
		int controlStatus = checkPri(control);
		// Only GridViews are changed here; for other types the privilege is just returned. Unlike
		// the other overload, a DISABLE privilege still lets the requested status through.
		if(typeControl == CONTROL_GRIDVIEW){
			if(status == INVISIBLE)
				setStatusByPri(control, status);
			else {
				if (controlStatus == ENABLE ||controlStatus == DISABLE) {
					setStatusByPri(control, status);
				} else {
					setStatusByPri(control, controlStatus);
				}
			}
		}
		return controlStatus;
	}
	private int setDefaultStatus(View control) {
		int controlStatus = checkPri(control);
		setStatusByPri(control, controlStatus);
		return controlStatus;
	}

	/**
	 * Values other than the three constants leave the view unchanged.
	 */
	private void setStatusByPri(View control, int controlStatus) {
		if (controlStatus == INVISIBLE) {
			boolean allowInvisible = true, mustGone = false;
			PriControlStatus priControlStatus = (PriControlStatus) control
					.getTag(control.getId());
			if (priControlStatus != null) {
				allowInvisible = priControlStatus.allowInvisible;
				mustGone = priControlStatus.mustGone;
			}
			// Visibility comes from the tag's flags; with no tag the view becomes plainly
			// INVISIBLE. Every INVISIBLE path also disables the view.
			if (!allowInvisible || mustGone) {
				// controls that may not be hidden stay visible but disabled
				if (mustGone) {
					control.setVisibility(View.GONE);
				} else {
					control.setVisibility(View.VISIBLE);
				}
				control.setEnabled(false);
			} else {
				control.setVisibility(View.INVISIBLE);
				control.setEnabled(false);
			}
		} else if (controlStatus == ENABLE) {
			control.setVisibility(View.VISIBLE);
			control.setEnabled(true);
		} else if (controlStatus == DISABLE) {
			control.setVisibility(View.VISIBLE);
			control.setEnabled(false);
		}
	}

	/**
	 * The listener is attached only when the privilege is ENABLE; otherwise nothing is set and any
	 * earlier listener stays on the view.
	 */
	public void setOnClickListener(View control, View.OnClickListener onclick) {
		int controlStatus = checkPri(control);
		if (controlStatus == ENABLE) {
			control.setOnClickListener(onclick);
		}
	}

	public void setOnTouchListener(View control, View.OnTouchListener onTouch) {
		int controlStatus = checkPri(control);
		if (controlStatus == ENABLE) {
			control.setOnTouchListener(onTouch);
		}
	}

	public void setOnCheckedChangeListener(CheckBox control,
			CompoundButton.OnCheckedChangeListener onCheckedChange) {
		int controlStatus = checkPri(control);
		if (controlStatus == ENABLE) {
			control.setOnCheckedChangeListener(onCheckedChange);
		}
	}

	public void setOnItemSelectedListener(Spinner control,
			AdapterView.OnItemSelectedListener onItemSelected) {
		int controlStatus = checkPri(control);
		if (controlStatus == ENABLE) {
			control.setOnItemSelectedListener(onItemSelected);
		}
	}

	public void setOnItemClickListener(GridView control,
			AdapterView.OnItemClickListener onItemClick) {
		int controlStatus = checkPri(control);
		if (controlStatus == ENABLE) {
			control.setOnItemClickListener(onItemClick);
		}
	}
	public void setOnItemClickListener(VNMEditTextClearable control,
			AdapterView.OnItemClickListener onItemClick){
		int controlStatus = checkPri(control);
		if (controlStatus == ENABLE) {
			control.setOnItemClickListener(onItemClick);
		}
	}

	/**
	 * Untagged views count as INVISIBLE unless full privilege or a null priHashMap short-circuits
	 * to ENABLE. For a tagged view, a matching PriDto records the view in its control field, and
	 * the result is ENABLE.
	 */
	private int checkPri(View control) {
		if (priHashMap == null || isFullPrivilege)
			return ENABLE;
		PriControlStatus priControlStatus = (PriControlStatus) control
				.getTag(control.getId());
		if (priControlStatus == null)
			return INVISIBLE;
		PriDto priDto = priHashMap.get(priControlStatus.controlCode);
		if (priDto != null) {
			priDto.control = control;
			int controlStatus = priDto.controlStatus.status;
		}
		return ENABLE;
	}

	// List -------------------------------------------

	public void genPriHashMapForMenu(PriHashMap.PriMenu menu, PriHashMap.PriForm form) {
		// Stores the menu name as role, then applies the form the same way genPriHashMapForForm
		// does; exceptions are swallowed.
		try {
			this.role = menu.getMenuName();
			this.genPriHashMapForForm(form);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Removes every item unless formStatus is INVISIBLE. Without full privilege it also removes
	 * items whose controlOrdinal has no entry in priHashMapMenu or maps to INVISIBLE. Items with
	 * an empty controlOrdinal are kept.
	 */
	public void checkMenu(ArrayList<MenuItemDTO> listMenu) {
		ArrayList<MenuItemDTO> listMenuRemove = new ArrayList<MenuItemDTO>();
		int menuIndex = 0;
		for (MenuItemDTO menuItemDTO : listMenu) {
			if (this.formStatus != INVISIBLE) {
				listMenuRemove.add(menuItemDTO);
			} else {
				// Check xem co phai full quyen khong
				if (!isFullPrivilege) {
					if (!StringUtil.isNullOrEmpty(menuItemDTO.controlOrdinal)) {
						int controlStatus = INVISIBLE;
						PriDto priDto = priHashMapMenu.get(menuItemDTO.controlOrdinal);
						if (priDto != null)
							controlStatus = priDto.controlStatus.status;
						if (controlStatus == INVISIBLE)
							listMenuRemove.add(menuItemDTO);
					}
				}
			}
			// menuIndex is the position in the list before removal, so kept items can have gaps,
			// e.g. 0 and 2 after item 1 is removed.
			menuItemDTO.menuIndex = menuIndex;
			menuIndex++;
		}
		listMenu.removeAll(listMenuRemove);
	}

	/**
	 * Gives the same result as checkMenu(String) for the same controlOrdinal; a missing entry
	 * counts as INVISIBLE.
	 */
	public int checkMenu(MenuItem menuItem, String controlOrdinal) {
		if (!isFullPrivilege) {
			int controlStatus = INVISIBLE;
			PriDto priDto = priHashMapMenu.get(controlOrdinal);
			if (priDto != null)
				controlStatus = priDto.controlStatus.status;
			return controlStatus;
		}
		return ENABLE;
	}

	public int checkMenu(String controlOrdinal){
		if (!isFullPrivilege) {
			int controlStatus = INVISIBLE;
			PriDto priDto = priHashMapMenu.get(controlOrdinal);
			if (priDto != null)
				controlStatus = priDto.controlStatus.status;
			return controlStatus;
		}
		return ENABLE;
	}


	// End List ---------------------------------------

	public int getStaffType(String staffId) {
		return 1;
	}

	/**
	 * Only staff types 1 and 2 are non-managers; for example 3 or 0 returns true, and the 1 from
	 * getStaffType returns false.
	 */
	public boolean isRoleManager(int staffType) {
		if (staffType == 2
				|| staffType == 1) {
			return false;
		}
		return true;
	}

	public String getListSupervisorOfASM(String staffIdASM) {
		return "";
	}

	public String getListSupervisorOfASMIncludeHistory(String staffIdASM) {
		return "";
	}

	public String getListStaffOfSupervisorIncludeHistory(
			String staffOwnerId, String staffIdGsnpp) {
		return "";
	}

	public String getListStaffChild(String staffOwnerId, String staffId) {
		return "";
	}



	public String getListStaffOfSupervisor(String staffOwnerId, String staffIdGsnpp) throws Exception {
		return "";
	}

	public boolean checkAllChildStaffIsNV(String staffOwnerID, String staffID) throws Exception {
		String result = "";
		return !StringUtil.isNullOrEmpty(result);
	}
	
	public String checkShopType(String shopCode) throws Exception {
		return "";
	}
	
	public String getListShopChild() {
		UserDTO userDetails = GlobalInfo.getInstance().getProfile().getUserData();
		ArrayList<Integer> listShopTBHV = getListShopTBHV(userDetails);
		ArrayList<String> listShopIdChild = new ArrayList<String>();
		try {
			if (listShopTBHV != null && listShopTBHV.size() > 0)
				for (Integer shopId : listShopTBHV) {
				ArrayList<String> shopStr = null;
				for(String tmp: shopStr){
					if(!listShopIdChild.contains(tmp))
						listShopIdChild.add(tmp);
				}
			} 
		} catch (Exception e) {
		}
		// Ids are joined with commas in insertion order; the contains check above keeps each id
		// once.
		String shopIdStr = TextUtils.join(",", listShopIdChild);
		return shopIdStr;
	}
	
	/**
	 * Builds a one-element list from the logged-in profile's inherit shop id, converted with
	 * StringUtil.parseInt.
	 */
	private ArrayList<Integer> getListShopTBHV(UserDTO userDTO){
		ArrayList<Integer> listShopTBHV = new ArrayList<Integer>();
		listShopTBHV.add(StringUtil.parseInt(GlobalInfo.getInstance().getProfile().getUserData().getInheritShopId()));		
		return listShopTBHV;
	}
	
}
