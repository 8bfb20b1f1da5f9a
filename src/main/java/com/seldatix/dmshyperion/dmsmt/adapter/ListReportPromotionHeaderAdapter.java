/*
 * Gives the promotion report a single header row. The role hides the add-note and delete-note
 * columns for "GS" and shows them otherwise, matching the row adapter so header and rows line up.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldatix.dmshyperion.R;

public class ListReportPromotionHeaderAdapter extends RecyclerView.Adapter {

  private String mRole;

  public ListReportPromotionHeaderAdapter(String role) {
    this.mRole = role;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_report_ctkm_header, parent, false);
    return new ReportPromotionVH(view);
  }

  @Override
  public int getItemCount() {
    // There is always exactly one header row, whatever data the row adapter holds.
    return 1;
  }

  /**
   * Binds nothing, because the header's only variable part, the note columns, is fixed when the
   * holder is created.
   */
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
  }


  public class ReportPromotionVH extends RecyclerView.ViewHolder {
    public ReportPromotionVH(@NonNull View itemView) {
      super(itemView);

      // Uses the same exact "GS" check as the row adapter, so hidden columns match the hidden row
      // areas.
      if (mRole.equals("GS")) {
        itemView.findViewById(R.id.tv_them_ghi_chu).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_xoa_ghi_chu).setVisibility(View.GONE);
      } else {
        itemView.findViewById(R.id.tv_them_ghi_chu).setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.tv_xoa_ghi_chu).setVisibility(View.VISIBLE);
      }
    }

    public void setData() {
    }
  }
}
