package com.seldatix.dmshyperion.dmscore.view.control.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldatix.dmshyperion.R;

import com.seldatix.dmshyperion.dmscore.view.listener.VinamilkTableListener;

import java.text.DecimalFormat;

/**
 * 1 dong cua DMSTableView: inflate layout cua dong (moi view con la 1 cot), an cac cot khong dung
 * va cung cap cac ham hien thi gia tri
 */
public class DMSTableRow extends LinearLayout implements View.OnClickListener {
	protected Context context;
	protected VinamilkTableListener listener;
	// cac view cot cua dong (goc cua layout)
	View rowView;

	public DMSTableRow(Context context, int layoutId) {
		this(context, layoutId, 1.0, null, null);
	}

	/**
	 * @param goneIds: cac cot bi an (vd: cot gia khi khong hien thi gia)
	 */
	public DMSTableRow(Context context, int layoutId, int[] goneIds) {
		this(context, layoutId, 1.0, goneIds, null);
	}

	/**
	 * @param goneIds: cac cot bi an
	 * @param invisibleIds: cac control khong hien thi nhung van giu cho (vd: nut thao tac khong duoc phep)
	 */
	public DMSTableRow(Context context, int layoutId, int[] goneIds, int[] invisibleIds) {
		this(context, layoutId, 1.0, goneIds, invisibleIds);
	}

	/**
	 * @param widthRatio: chieu rong cua dong so voi chieu rong man hinh (> 1 thi bang cuon ngang)
	 */
	public DMSTableRow(Context context, int layoutId, double widthRatio, int[] goneIds) {
		this(context, layoutId, widthRatio, goneIds, null);
	}

	private DMSTableRow(Context context, int layoutId, double widthRatio, int[] goneIds, int[] invisibleIds) {
		super(context);
		this.context = context;
		// cac o cua dong ve lai tu du lieu: cac dong trung id nen khong luu / khoi phuc trang thai
		// theo id khi quay lai man hinh
		setSaveFromParentEnabled(false);
		rowView = LayoutInflater.from(context).inflate(layoutId, this, false);
		if (widthRatio > 1.0) {
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
			rowView.setLayoutParams(new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			setMinimumWidth(width);
		}
		// layout dong rong thi khong them: dong do tao cac o bang code tren chinh dong, va canh layout
		// rong cac o cao MATCH_PARENT bi do cao 0
		if (!(rowView instanceof ViewGroup) || ((ViewGroup) rowView).getChildCount() > 0) {
			addView(rowView);
		}
		setVisibility(goneIds, View.GONE);
		setVisibility(invisibleIds, View.INVISIBLE);
	}

	private void setVisibility(int[] ids, int visibility) {
		if (ids != null) {
			for (int id : ids) {
				View v = findViewById(id);
				if (v != null) {
					v.setVisibility(visibility);
				}
			}
		}
	}

	public void setListener(VinamilkTableListener listener) {
		this.listener = listener;
	}

	/**
	 * Dong con co click thi override
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Tao 1 o chu cho dong tao bang code: isHeader == 1 la o header (nen xam, chu dam)
	 */
	protected TextView buildTextView(Context context, int isHeader) {
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 2, 2);
		TextView tv = new TextView(context);
		tv.setLayoutParams(params);
		tv.setPadding(10, 10, 10, 10);
		if (isHeader == 1) {
			tv.setBackgroundResource(R.color.TABLE_HEADER_BG);
			tv.setTypeface(null, Typeface.BOLD);
		} else {
			tv.setBackgroundColor(Color.WHITE);
		}
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		return tv;
	}

	/**
	 * To mau nen ca dong (moi cot)
	 */
	protected void setBackgroundRowByColor(int color) {
		setBackgroundColor(color);
		if (rowView instanceof ViewGroup) {
			ViewGroup columns = (ViewGroup) rowView;
			for (int i = 0; i < columns.getChildCount(); i++) {
				columns.getChildAt(i).setBackgroundColor(color);
			}
		}
	}

	/**
	 * Doi mau chu cua moi o chu trong dong
	 */
	protected void setTextColorForRow(int color) {
		setTextColor(color, this);
	}

	private void setTextColor(int color, View v) {
		if (v instanceof TextView) {
			((TextView) v).setTextColor(color);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				setTextColor(color, ((ViewGroup) v).getChildAt(i));
			}
		}
	}

	protected void setTextColor(int color, TextView... views) {
		for (TextView tv : views) {
			if (tv != null) {
				tv.setTextColor(color);
			}
		}
	}

	protected void display(TextView tv, String value) {
		if (tv != null) {
			tv.setText(value == null ? "" : value);
		}
	}

	protected void display(TextView tv, int value) {
		display(tv, (long) value);
	}

	protected void display(TextView tv, long value) {
		display(tv, new DecimalFormat("#,##0").format(value));
	}

	protected void display(TextView tv, double value) {
		display(tv, new DecimalFormat("#,##0.##").format(value));
	}

	protected void displayPercent(TextView tv, double value) {
		display(tv, new DecimalFormat("0.##").format(value) + "%");
	}
}
