package com.seldatix.dmshyperion.dmscore.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.controller.DirectorManagerController;
import com.seldatix.dmshyperion.dmscore.dto.MenuAndSubMenu;
import com.seldatix.dmshyperion.dmscore.dto.MenuItemDTO;
import com.seldatix.dmshyperion.dmscore.global.ActionEventConstant;
import com.seldatix.dmshyperion.dmscore.util.PriHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Main-menu activity of the director. The menu comes from menu_list and every menu click goes to
 * DirectorManagerController.
 */
public class DirectorManagerActivity extends RoleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, PriHashMap.PriMenu.NVBH_MENU,
				PriHashMap.PriForm.NVBH_MENU);
		Intent intent = getIntent();
		// Right after login the first entry of the menu opens.
		if (intent != null && intent.getStringExtra("loginComplete") != null) {
			processClickOnGroupMenuAndChild(0, 0);
		}
	}

	@Override
	protected void initMenuGroups() {
		// Level-"0" entries are the top items, level-"1" entries whose parentMenuId is a top
		// item's menuId its children. Key n of hashActionbar holds the tabs of top item n.
		lstMenuItems = new ArrayList<MenuItemDTO>();
		hashActionbar = new SparseArray<List<MenuTab>>();
		int indexMenu = 0;
		for (int i = 0; i < menuListEntities.getData().size(); i++) {
			if (menuListEntities.getData().get(i).getMenuLevel().equals("0")) {
				String code = menuListEntities.getData().get(i).getMenuCode();
				int icon = R.drawable.menu_report_icon;
				if (code.equals("LOGOUT")) {
					icon = R.drawable.icon_exit;
				} else if (code.equals("CHANGE_PASS")) {
					icon = R.drawable.icon_edit;
				}
				MenuItemDTO item = new MenuItemDTO(menuListEntities.getData().get(i).getMenuName(), icon);
				MenuAndSubMenu subMenu = new MenuAndSubMenu();
				List<MenuTab> tabs = new ArrayList<MenuTab>();
				for (int j = 0; j < menuListEntities.getData().size(); j++) {
					boolean isChild = menuListEntities.getData().get(j).getMenuLevel().equals("1")
							&& menuListEntities.getData().get(j).getParentMenuId()
									.equals(menuListEntities.getData().get(i).getMenuId());
					if (isChild) {
						subMenu.addSubMenu(menuListEntities.getData().get(j).getMenuName(), R.drawable.icon_kpi);
						item.setItems(subMenu.getListSubMenu());
					}
					// A top item with a menu code opens its own screen; groups have an empty code.
					boolean isSelf = menuListEntities.getData().get(j).getMenuLevel().equals("0")
							&& !code.equals("") && code.equals(menuListEntities.getData().get(j).getMenuCode());
					if (isChild || isSelf) {
						tabs.add(new MenuTab(ActionEventConstant.getActionMenu(menuListEntities.getData().get(j)
								.getMenuCode()), PriHashMap.PriForm.values()[j]));
					}
				}
				lstMenuItems.add(item);
				hashActionbar.put(indexMenu, tabs);
				indexMenu++;
			}
		}
	}

	@Override
	protected void getActionWhenClickMenu(int action) {
		handleSwitchFragment(null, action, DirectorManagerController.getInstance());
	}
}
