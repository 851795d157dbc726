/*
 * Builds each juniors-list row from a JuniorsDataModel, and the subscription value picks the row's
 * mode. "1" makes the whole row open JuniorDetail and shows a pending-approvals count. Any other
 * value shows the request state and hands the resend and cancel buttons to the context as their
 * click listener. swapItems replaces the list and redraws.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.JuniorsDataModel;
import com.bravedex.birdsbeep.setting.JuniorDetail;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;

import java.util.List;

/**
 * The parent's juniors. An approved junior's row shows its pending approvals and opens JuniorDetail;
 * a request still waiting or declined shows resend and cancel buttons, which JuniorsActivity (the
 * context, a click listener) handles from their "id,juniorId,parentId" tag.
 */
public class JuniorAdapter extends BaseAdapter {

	Context ctx;
	List<JuniorsDataModel> itemList;

	public JuniorAdapter(Context ctx, List<JuniorsDataModel> itemList) {
		this.ctx = ctx;
		this.itemList = itemList;
	}

	public void swapItems(List<JuniorsDataModel> itemList) {
		this.itemList = itemList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call instead of reusing convertView, so visibility and
		// listeners set below never carry over from another junior.
		View vi = LayoutInflater.from(ctx).inflate(R.layout.item_junior, parent, false);
		final JuniorsDataModel junior = itemList.get(position);

		((TextView) vi.findViewById(R.id.tv_uname)).setText(junior.getUserName());
		// The image URL is ConstantsData.UsersImage followed by the junior's image URL; the two
		// true flags ask AQuery to cache the image in memory and on file.
		new AQuery(vi).id((ImageView) vi.findViewById(R.id.j_img)).image(ConstantsData.UsersImage + junior.getImageUrl(), true, true);
		TextView pending_status = (TextView) vi.findViewById(R.id.pending_status);
		View resendBtn = vi.findViewById(R.id.resendBtn);
		View cancelReqBtn = vi.findViewById(R.id.cancelReqBtn);

		// "1" gives an approved row, "2" shows declined, and any other value, null included, shows
		// request pending.
		if ("1".equals(junior.getSubscription())) {
			// The pending count that the last invited-list request stored for this junior
			String pending = Common.getSetting(ctx, "totalPending" + junior.getJuniorId(), junior.getContactPending());
			// For a stored count "3" the text reads "3" followed by the Approval_Pending string.
			// When no setting is stored, the model's contactPending value is used instead.
			pending_status.setText(pending + " " + ctx.getResources().getString(R.string.Approval_Pending));
			resendBtn.setVisibility(View.GONE);
			cancelReqBtn.setVisibility(View.GONE);
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// JuniorDetail receives contactPending from the model, not the stored setting
					// the row displays, so the two can differ.
					Intent i = new Intent(ctx, JuniorDetail.class);
					i.putExtra("juniorId", junior.getJuniorId());
					i.putExtra("juniorIdDataSource", junior.getId());
					i.putExtra("parentId", junior.getParentID());
					i.putExtra("contactPending", junior.getContactPending());
					i.putExtra("juniorname", junior.getUserName());
					ctx.startActivity(i);
				}
			});
		} else {
			pending_status.setText("2".equals(junior.getSubscription()) ? R.string.declined : R.string.request_pending);
			// For id 5, juniorId 12 and parentId 7 the tag is "5,12,7". Both buttons carry the
			// same tag, so the listener tells the actions apart by which view was clicked.
			String tag = junior.getId() + "," + junior.getJuniorId() + "," + junior.getParentID();
			resendBtn.setTag(tag);
			cancelReqBtn.setTag(tag);
			// The context must implement View.OnClickListener, or this cast throws
			// ClassCastException.
			resendBtn.setOnClickListener((View.OnClickListener) ctx);
			cancelReqBtn.setOnClickListener((View.OnClickListener) ctx);
		}
		return vi;
	}
}
