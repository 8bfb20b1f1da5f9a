/*
 * RecyclerView adapter that shows one promotion report row per ReportPromotion, with thirteen text
 * cells and buttons to view, add or delete a note. The role string is checked when each holder is
 * created. "GS" hides the add and delete areas, and any other value shows them. Binding passes the
 * item to the holder's setData, which fills the cells, wires the buttons to the OnItemListener
 * through setEvent, and colours every cell blue when the item's note date equals today's date from
 * DateUtils.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.seldatix.dmshyperion.R;
import com.seldatix.dmshyperion.dmsmt.entities.ReportPromotion;
import com.seldatix.dmshyperion.dmsmt.utils.DateUtils;

import java.util.List;

public class ListReportPromotionAdapter extends RecyclerView.Adapter {

  /**
   * Kept by reference and must not be null, because getItemCount calls size on it.
   */
  private List<ReportPromotion> mListItem;
  private OnItemListener mListener;
  /**
   * Must not be null, because each holder calls equals on it. The match against "GS" is exact and
   * case-sensitive.
   */
  private String mRole;

  /**
   * Each callback receives the ReportPromotion of the row whose button was tapped.
   */
  public interface OnItemListener {
    void onViewNote(ReportPromotion item);
    void onAddNote(ReportPromotion item);
    void onDeleteNote(ReportPromotion item);
  }

  public ListReportPromotionAdapter(List<ReportPromotion> mListItem, String role, OnItemListener listener) {
    this.mListItem = mListItem;
    this.mListener = listener;
    this.mRole = role;
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Inflated with attachToRoot false so that RecyclerView attaches the row itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_report_ctkm, parent, false);
    return new ReportPromotionVH(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ((ReportPromotionVH) holder).setData(mListItem.get(position));
  }

  @Override
  public int getItemCount() {
    return mListItem.size();
  }

  /**
   * Not static, so it can read the adapter's mRole and mListener.
   */
  public class ReportPromotionVH extends RecyclerView.ViewHolder {

    private TextView mTvOS;
    private TextView mTvTenChuongTrinh;
    private TextView mTvNhanHang;
    private TextView mTvProductCode;
    private TextView mTvProductName;
    private TextView mTvDiscount;
    private TextView mTvPromotionName;
    private TextView mTvPromotionCode;
    private TextView mTvStartDateGH;
    private TextView mTvStartDate;
    private TextView mTvEndDate;
    private TextView mTvState;
    private AppCompatImageButton mImgViewReport;
    private AppCompatImageButton mImgAddReport;
    private AppCompatImageButton mImgDeleteReport;
    private TextView mTvHinhThuc;
    private LinearLayout mLnAddNote;
    private LinearLayout mLnDelNote;

    public ReportPromotionVH(@NonNull View itemView) {
      super(itemView);
      mTvOS = itemView.findViewById(R.id.tv_he_thong);
      mTvTenChuongTrinh = itemView.findViewById(R.id.tv_ten_chuong_trinh);
      mTvNhanHang = itemView.findViewById(R.id.tv_nhan_hang);
      mTvProductCode = itemView.findViewById(R.id.tv_ma_san_pham);
      mTvProductName = itemView.findViewById(R.id.tv_ten_san_pham);
      mTvDiscount = itemView.findViewById(R.id.tv_giam_gia);
      mTvPromotionName = itemView.findViewById(R.id.tv_ten_san_pham_km);
      mTvPromotionCode = itemView.findViewById(R.id.tv_ma_san_pham_km);
      mTvStartDateGH = itemView.findViewById(R.id.tv_ngay_bat_dau_gh);
      mTvStartDate = itemView.findViewById(R.id.tv_ngay_bat_dau);
      mTvEndDate = itemView.findViewById(R.id.tv_ngay_ket_thuc);
      mTvState = itemView.findViewById(R.id.tv_tinh_trang);
      mImgViewReport = itemView.findViewById(R.id.img_view_note);
      mImgAddReport = itemView.findViewById(R.id.img_add_note);
      mImgDeleteReport = itemView.findViewById(R.id.img_delete_note);
      mTvHinhThuc = itemView.findViewById(R.id.tv_hinh_thuc);
      mLnAddNote = itemView.findViewById(R.id.ln_add_note);
      mLnDelNote = itemView.findViewById(R.id.ln_del_note);

      // Visibility is set once per holder, at creation and not at bind. This holds because the
      // role is fixed for the adapter's lifetime, so recycled holders stay correct. The image
      // buttons still get listeners in setEvent even when their areas are hidden.
      if (mRole.equals("GS")) {
        mLnAddNote.setVisibility(View.GONE);
        mLnDelNote.setVisibility(View.GONE);
      } else {
        mLnAddNote.setVisibility(View.VISIBLE);
        mLnDelNote.setVisibility(View.VISIBLE);
      }
    }

    /**
     * Every cell is set on each bind, so a recycled holder never keeps text from its previous
     * item.
     */
    public void setData(ReportPromotion item) {
      mTvOS.setText(item.getHETHONG());
      mTvTenChuongTrinh.setText((item.getTENCHUONGTRINH()));
      mTvNhanHang.setText(item.getNHANHANG());
      mTvProductCode.setText(item.getMASANPHAM());
      mTvProductName.setText(item.getTENSAPHAM());
      mTvDiscount.setText(item.getPTGIAMGIA());
      mTvPromotionCode.setText(item.getMASANPHAMKM());
      mTvPromotionName.setText(item.getTENSANPHAMKM());
      mTvStartDateGH.setText(item.getNGAYBDGH());
      mTvStartDate.setText(item.getNGAYBD());
      mTvEndDate.setText(item.getNGAYKT());
      mTvState.setText(item.getTINHTRANG());
      mTvHinhThuc.setText(item.getHINHTHUC());

      // Listeners are set again on every bind, so a recycled holder's buttons act on the new item
      // rather than the old one.
      setEvent(item);


      // For the highlight to work, NGAYGHICHU must not be null and must use the same string format
      // as DateUtils.getCurrentDate. Any difference in format, even for the same day, selects the
      // default background.
      final String currentDate = DateUtils.getCurrentDate();
      if (item.getNGAYGHICHU().equals(currentDate)) {
        mTvOS.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvTenChuongTrinh.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvNhanHang.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvProductCode.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvProductName.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvDiscount.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvPromotionCode.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvPromotionName.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvStartDateGH.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvStartDate.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvEndDate.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvState.setBackgroundResource(R.drawable.border_row_background_blue);
        mTvHinhThuc.setBackgroundResource(R.drawable.border_row_background_blue);
      } else {
        // Both branches set every cell's background, so a recycled holder does not keep the
        // highlight from a previous row.
        mTvOS.setBackgroundResource(R.drawable.border_header_listview);
        mTvTenChuongTrinh.setBackgroundResource(R.drawable.border_header_listview);
        mTvNhanHang.setBackgroundResource(R.drawable.border_header_listview);
        mTvProductCode.setBackgroundResource(R.drawable.border_header_listview);
        mTvProductName.setBackgroundResource(R.drawable.border_header_listview);
        mTvDiscount.setBackgroundResource(R.drawable.border_header_listview);
        mTvPromotionCode.setBackgroundResource(R.drawable.border_header_listview);
        mTvPromotionName.setBackgroundResource(R.drawable.border_header_listview);
        mTvStartDateGH.setBackgroundResource(R.drawable.border_header_listview);
        mTvStartDate.setBackgroundResource(R.drawable.border_header_listview);
        mTvEndDate.setBackgroundResource(R.drawable.border_header_listview);
        mTvState.setBackgroundResource(R.drawable.border_header_listview);
        mTvHinhThuc.setBackgroundResource(R.drawable.border_header_listview);
      }
    }

    /**
     * Each lambda captures the item bound at this call. mListener must be set by the time of the
     * tap.
     */
    public void setEvent(ReportPromotion item) {
      mImgViewReport.setOnClickListener(view -> mListener.onViewNote(item));
      mImgAddReport.setOnClickListener(view -> mListener.onAddNote(item));
      mImgDeleteReport.setOnClickListener(view -> mListener.onDeleteNote(item));
    }
  }
}
