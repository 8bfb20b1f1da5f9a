/*
 * Builds a popup that lists either shops or roles as tappable text rows under a matching title.
 * Both render methods clear the list first and add rows through addRow, which stores the ShopDTO
 * or RoleUserDTO as the row's tag. A tap forwards the action given at construction, the row and
 * that tag to the parent activity's onEvent. The receiver must therefore tell from the data's type
 * which list was shown.
 */
package com.seldatix.dmshyperion.dmscore.view.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmscore.dto.db.RoleUserDTO;
import com.seldatix.dmshyperion.dmscore.dto.db.ShopDTO;

import java.util.List;

/**
 * Popup chon NPP (hoac vai tro) sau khi dang nhap: cham vao 1 dong thi bao action kem ShopDTO /
 * RoleUserDTO cho man hinh dang nhap
 */
public class ListShopManagedView implements View.OnClickListener {
	private final GlobalBaseActivity parent;
	private final int action;
	public View viewLayout;
	private final TextView tvTitle;
	private final LinearLayout llList;

	public ListShopManagedView(GlobalBaseActivity parent, int action) {
		this.parent = parent;
		this.action = action;
		viewLayout = LayoutInflater.from(parent).inflate(R.layout.layout_list_shop_managed_view, null);
		tvTitle = (TextView) viewLayout.findViewById(R.id.tvTitle);
		llList = (LinearLayout) viewLayout.findViewById(R.id.llList);
	}

	public void renderLayoutShop(List<ShopDTO> listShop) {
		tvTitle.setText(R.string.TEXT_SELECT_SHOP);
		llList.removeAllViews();
		for (ShopDTO shop : listShop) {
			// Row text joins code and name with a dash. For example, shopCode "S01" and shopName
			// "Main" show as "S01 - Main".
			addRow(shop.shopCode + " - " + shop.shopName, shop);
		}
	}

	public void renderLayoutRole(List<RoleUserDTO> listRole) {
		tvTitle.setText(R.string.TEXT_SELECT_ROLE);
		llList.removeAllViews();
		for (RoleUserDTO role : listRole) {
			addRow(role.roleName, role);
		}
	}

	private void addRow(String text, Object data) {
		TextView row = (TextView) LayoutInflater.from(parent).inflate(R.layout.layout_list_shop_managed_row, llList, false);
		row.setText(text);
		row.setTag(data);
		row.setOnClickListener(this);
		llList.addView(row);
	}

	@Override
	public void onClick(View v) {
		parent.onEvent(action, v, v.getTag());
	}
}
