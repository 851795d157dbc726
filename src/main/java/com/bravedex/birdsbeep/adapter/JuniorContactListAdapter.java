/*
 * Shows each pending-contact map in item_juniors_list with accept and decline controls. getView
 * sets the row's look from the map's status and shares one click listener between the two
 * containers. A click on an enabled container calls updateStatus. Its AsyncTask sends
 * ContactApproval through AlbumGridActivity.getHttpResponse. Only a "1" response updates the
 * stored pending count, the map's status and the list. The maps in itemList are changed in place,
 * so the new status survives later redraws.
 */
package com.bravedex.birdsbeep.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravedex.birdsbeep.AlbumGridActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.JuniorsDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A junior's contacts waiting for the parent, as JuniorDetail lists them (name, requestId, status,
 * juniorId). Accepting ("1") or declining ("2") one reports it to the server, marks the row and,
 * for a contact that was still pending, lowers the junior's stored pending count.
 */
public class JuniorContactListAdapter extends BaseAdapter {

	Context ctx;
	ArrayList<HashMap<String, String>> itemList;
	/**
	 * Used to write the lowered pending count into the database next to the "totalPending"
	 * setting.
	 */
	JuniorsDataSource juniorDataSource;

	public JuniorContactListAdapter(Context ctx, ArrayList<HashMap<String, String>> itemList) {
		this.ctx = ctx;
		this.itemList = itemList;
		juniorDataSource = new JuniorsDataSource(ctx);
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
		// A new view is inflated every call, so a container disabled for one contact can never
		// stay disabled on another contact's row.
		View vi = LayoutInflater.from(ctx).inflate(R.layout.item_juniors_list, parent, false);
		final HashMap<String, String> item = itemList.get(position);
		((TextView) vi.findViewById(R.id.tv_uname)).setText(item.get("name"));

		final View acceptContainer = vi.findViewById(R.id.acceptContainer);
		View rejectContainer = vi.findViewById(R.id.rejectContainer);
		// Status "1" disables only accept and "2" disables only decline; "0" leaves both enabled.
		// So an approved contact can still be declined, and a declined one accepted.
		if (item.get("status").equals("1")) {
			((TextView) vi.findViewById(R.id.acceptText)).setText(R.string.approved);
			((ImageButton) vi.findViewById(R.id.acceptw)).setImageResource(R.drawable.yellowdot);
			acceptContainer.setEnabled(false);
		} else if (item.get("status").equals("2")) {
			((TextView) vi.findViewById(R.id.declineText)).setText(R.string.declined);
			((ImageButton) vi.findViewById(R.id.declinew)).setImageResource(R.drawable.yellowdot);
			rejectContainer.setEnabled(false);
		}

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The disabled container keeps this listener; the check stops a click on it from
				// sending a request.
				if (v.isEnabled()) {
					// The clicked view is compared with acceptContainer: the accept side sends
					// "1", the decline side sends "2".
					updateStatus(item, v == acceptContainer ? "1" : "2");
				}
			}
		};
		acceptContainer.setOnClickListener(click);
		rejectContainer.setOnClickListener(click);
		return vi;
	}

	private void updateStatus(final HashMap<String, String> item, final String sts) {
		if (!Common.isNetworkAvailable(ctx)) {
			ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.Not_network_connection));
			return;
		}
		new AsyncTask<String, Void, String>() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(ctx);
				pd.setMessage(ctx.getResources().getString(R.string.Please_wait));
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String soapMessage = "<ContactApproval xmlns=\"http://tempuri.org/\">";
				// htmlEncode escapes characters such as < and & so the requestId cannot break the
				// XML body; sts is always "1" or "2" and goes in as is.
				soapMessage += "<RequestId>" + TextUtils.htmlEncode(item.get("requestId")) + "</RequestId>";
				soapMessage += "<IsApproval>" + sts + "</IsApproval>";
				soapMessage += "</ContactApproval>";
				try {
					// Any failure, whether network, non-JSON text or a missing Response key,
					// returns null, which onPostExecute treats as a failed request.
					return new JSONObject(AlbumGridActivity.getHttpResponse("ContactApproval", soapMessage)).getString("Response");
				} catch (Exception e) {
					Log.e("ContactApproval", "" + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				pd.dismiss();
				// Only a Response of exactly "1" counts as success; null or any other value shows
				// the timeout toast and leaves the row unchanged.
				if (!"1".equals(result)) {
					ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.Server_timeout_no_response_from_server));
					return;
				}
				String juniorId = item.get("juniorId");
				int pending = Integer.parseInt(Common.getSetting(ctx, "totalPending" + juniorId, "0"));
				// Only a contact still at "0" lowers the count, and only while it is above zero.
				// With pending 3, accepting a "0" contact stores 2 in both the setting and the
				// database. Switching an approved contact to declined leaves 3.
				if (item.get("status").equals("0") && pending > 0) {
					Common.setSetting(ctx, "totalPending" + juniorId, "" + (pending - 1));
					juniorDataSource.upddatePending("" + (pending - 1), juniorId);
				}
				// The status is overwritten only after the check above, so that check sees the
				// contact's previous status.
				item.put("status", sts);
				ToastUtil.ToastCenter(ctx, ctx.getResources().getString(sts.equals("1") ? R.string.Approved_Successfully : R.string.Request_Decline));
				notifyDataSetChanged();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
