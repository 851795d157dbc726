/*
 * Shows a friend's album as a grid: the album is first synced from a SOAP web service into a local
 * database, and the grid is then drawn from that database. onResume calls getAlbumImage, which
 * runs only when both the network and MyService.connection are up. It posts CheckAlbumUpdates with
 * the last stored date on a background thread. Back on the UI thread it upserts each returned
 * image and its comments and saves the last element's UpdatedDate. getFrndImageFromDB then
 * rebuilds albumFrndImages and sets a fresh adapter, and tapping a cell opens AlbumActivtyFriend
 * for that position.
 */
package com.bravedex.birdsbeep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bravedex.birdsbeep.adapter.AlbumFrndGridAdapter;
import com.bravedex.birdsbeep.database.AlbumCommentDataSource;
import com.bravedex.birdsbeep.database.AlbumImageModel;
import com.bravedex.birdsbeep.setting.AlbumActivtyFriend;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumFrndGridActivity extends Common {

	Context ctx;
	GridView gridview;

	/**
	 * Rows of the grid, rebuilt by getFrndImageFromDB. The click listener reads "imageId" from the
	 * row at the tapped position, so this list must stay in the adapter's order.
	 */
	ArrayList<HashMap<String, String>> albumFrndImages = new ArrayList<HashMap<String, String>>();

	AlbumCommentDataSource albumCommentDataSource;

	/**
	 * Ids of returned images that were already in the local table during the last sync. It is
	 * handed to the adapter and shrinks as those cells are tapped.
	 */
	ArrayList<String> updateFrndImagelist = new ArrayList<String>();
	/**
	 * Static, so its contents outlive this activity: it holds ids of comments that were not yet
	 * stored when a sync received them. It is cleared at each onResume before the sync refills it.
	 */
	public static ArrayList<String> frndUpdateComment = new ArrayList<String>();
	String jid,index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_album_image);
		ctx = this;

		// The intent must carry "jid", since toString() on a missing extra throws. The value keys
		// both the web request and the stored sync date.
		jid = getIntent().getStringExtra("jid").toString();
		index = getIntent().getStringExtra("grid_index");

		gridview = (GridView) findViewById(R.id.grid);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					Intent intent = new Intent(AlbumFrndGridActivity.this, AlbumActivtyFriend.class);
					String imageId = albumFrndImages.get(position).get("imageId");
					
					if (updateFrndImagelist.size() > 0) {
						updateFrndImagelist.remove(imageId);
					}
					// Position and jid go out as strings under the same keys this screen reads in
					// onCreate.
					intent.putExtra("grid_index", "" + position);
					intent.putExtra("jid", "" + jid);
					
					startActivity(intent);
				} else {
					ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
				}

			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Cleared first so the list only names comments found by the sync that follows.
		frndUpdateComment.clear();
		getAlbumImage();
	}

	ProgressDialog pd;

	public void getAlbumImage() {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// When MyService.connection is not connected, the user sees the connecting message and
			// no sync or redraw happens, so the grid keeps its previous contents.
			if (MyService.connection != null && MyService.connection.isConnected()) {
				new AsyncTask<String, Void, String>() {
					private JSONArray jArray;

					@Override
					protected void onPreExecute() {
						pd = new ProgressDialog(ctx);
						pd.setMessage(getResources().getString(R.string.Please_wait));
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
					}

					@Override
					protected String doInBackground(String... params) {

						String soapMessage = "<CheckAlbumUpdates xmlns=\"http://tempuri.org/\">";
						soapMessage += "<Jid>" + jid + "</Jid>";
						// Only changes since the date saved under jid + "albumDate" are requested.
						// Before any successful sync, the fixed default date is sent instead.
						soapMessage += "<UpDate>" + getSetting(ctx, jid + "albumDate", "01/01/2014 14:30:30.420") + "</UpDate>";
						soapMessage += "</CheckAlbumUpdates>";
						Log.i("TAG", soapMessage);

						try {
							// getHttpResponse returns null on failure. In that case, or if parsing
							// throws, jArray stays null and onPostExecute skips the database
							// writes.
							String response = getHttpResponse("CheckAlbumUpdates", soapMessage);
							if (response != null) {

								jArray = new JSONArray(response);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						// The result is unused; the parsed array reaches onPostExecute through the
						// jArray field.
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// An empty or null array still falls through to getFrndImageFromDB
								// and pd.dismiss, so the grid shows whatever is stored locally.
								if (jArray != null && jArray.length() > 0) {
									try {
										// Rebuilt on each sync, so it only names images that
										// appear in this response and already existed in the
										// database.
										updateFrndImagelist.clear();
										albumCommentDataSource = new AlbumCommentDataSource(ctx);
										for (int i = 0; i < jArray.length(); i++) {
											HashMap<String, String> map = new HashMap<String, String>();
											JSONObject jObj = jArray.getJSONObject(i);

											String imageId = jObj.getString("ImageId").toString();
											map.put("image_id", imageId);
											map.put("image_name", jObj.getString("ImageName").toString());
											map.put("JID", jObj.getString("JID").toString());
											// Keeps the text between the first "(" and the next
											// ")", so "a(123)b" gives "123". A value without "("
											// throws, which aborts the rest of the loop and the
											// date save at the end.
											String cdate_millis_string = jObj.getString("CreationDate").split("\\(")[1].split("\\)")[0];
											map.put("createdDate", cdate_millis_string);

											// This check chooses between update and insert; only
											// images updated here are marked in
											// updateFrndImagelist.
											if (albumCommentDataSource.isImageExistFrndAlbum(imageId)) {
												albumCommentDataSource.updateFrndImageTable(jObj.getString("ImageId"), jObj.getString("ImageName"),
														cdate_millis_string, jObj.getString("UpdatedDate"), jObj.getString("IsDelete"), jid);
												updateFrndImagelist.add(imageId);
											} else {
												albumCommentDataSource.insertFrndImageTable(jObj.getString("ImageId"), jObj.getString("ImageName"),
														cdate_millis_string, jObj.getString("UpdatedDate"), jObj.getString("IsDelete"), jid);
											}

											JSONArray commentArray = jObj.getJSONArray("Comments");
											if (commentArray != null && commentArray.length() > 0) {
												for (int j = 0; j < commentArray.length(); j++) {
													JSONObject jO = (JSONObject) commentArray.get(j);

													String comment = jO.getString("Comment").toString();
													String commentByjid = jO.getString("CommentByJid").toString();
													String commentDate = jO.getString("CommentDate").toString();
													String commentId = jO.getString("CommentId").toString();
													String isapprove = jO.getString("IsApproved").toString();
													String isLiked = jO.getString("IsLiked").toString();
													String isOwner = jO.getString("IsOwner").toString();
													jO.getJSONArray("Likes");

													// Checked before the upsert below writes the
													// comment, so only comment ids not yet stored get
													// recorded.
													if (albumCommentDataSource.isImageExistFrndAlbum(imageId)) {
														if (!albumCommentDataSource.isCommentExist(commentId)) {
															frndUpdateComment.add(commentId);
														}
													}
													if (albumCommentDataSource.isCommentExist(commentId)) {
														albumCommentDataSource.updateCommentDetails(imageId, commentId, commentByjid, isOwner, comment,
																isapprove, commentDate, isLiked);
													} else {
														albumCommentDataSource.insertCommentDetails(imageId, commentId, commentByjid, isOwner, comment,
																isapprove, commentDate, isLiked);
													}
													// A comment is written first and then deleted when
													// its IsDelete equals "true" in any letter case.
													// Images, further down, are deleted when IsDelete is
													// "1".
													if (jO.getString("IsDelete").equalsIgnoreCase("true")) {
														albumCommentDataSource.deleteCommentDetails(commentId);
													}

												}
											}

											// The image is deleted after its comments were
											// processed, so those comment rows are written
											// regardless.
											if (jObj.get("IsDelete").toString().equals("1")) {
												albumCommentDataSource.deleteImageDetails(imageId);
											}
										}
										// The last element's UpdatedDate becomes the next
										// request's UpDate, so the order of the response decides
										// which date is kept. When any element fails to parse,
										// this line is skipped and the next sync sends the same
										// date again.
										Common.setSetting(ctx, jid + "albumDate", jArray.getJSONObject(jArray.length() - 1).getString("UpdatedDate"));

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								getFrndImageFromDB();
								pd.dismiss();
							}
						});
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { null, null, null });
			} else {
				ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.connecting));
			}
		} else {
			ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
		}
	}

	/**
	 * Posts soapMessage as UTF-8 XML to ConstantsData.MyService_svc plus fnName, using that same
	 * URL as SOAPAction. It returns the response body, or null when the request or the read fails.
	 * Connect and read timeouts are both 10 seconds. Its failure paths dismiss pd, which
	 * getAlbumImage creates in onPreExecute before this runs.
	 */
	protected String getHttpResponse(String fnName, String soapMessage) {
		HttpPost httpPost = new HttpPost(ConstantsData.MyService_svc + fnName);
		httpPost.setHeader("Accept", "text/xml");
		httpPost.setHeader("Content-type", "text/xml");
		httpPost.setHeader("Accept-Charset", "UTF-8");
		httpPost.setHeader("SOAPAction", ConstantsData.MyService_svc + fnName);
		HttpResponse httpResponse;
		String response = null;
		try {

			StringEntity reqEntity;
			if (soapMessage != null) {
				reqEntity = new StringEntity(soapMessage, "UTF-8");
				httpPost.setEntity(reqEntity);
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams httpParameters = httpClient.getParams();

				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
				// the timeout for waiting for data.
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				httpResponse = httpClient.execute(httpPost);

				HttpEntity entity = httpResponse.getEntity();
				response = EntityUtils.toString(entity);
				Log.e("Response", response);

			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
				Log.e("errrrror", "errrrror");
				return response;
			} finally {
				Log.e("errrrror", "finally");
			}
		} catch (IOException e) {
			e.printStackTrace();
			((Activity) ctx).runOnUiThread(new Runnable() {
				public void run() {
					pd.dismiss();
					ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.connecting));
				}
			});
		}
		Log.e("errrrror", "return null");
		return response;
	}

	/**
	 * Reads every stored image for this jid and rebuilds the rows with the keys the adapter and
	 * the click listener use. It then installs a new adapter that shares albumFrndImages and
	 * updateFrndImagelist, so the adapter sees later changes to those lists.
	 */
	public void getFrndImageFromDB() {

		albumCommentDataSource = new AlbumCommentDataSource(ctx);
		albumFrndImages.clear();

		ArrayList<AlbumImageModel> albumImagemodel = albumCommentDataSource.getFrndAlbumImages(jid);
		for (int i = 0; i < albumImagemodel.size(); i++) {

			HashMap<String, String> map = new HashMap<String, String>();

			albumImagemodel.get(i).getId();
			String imageId = albumImagemodel.get(i).getImageId();
			String imageName = albumImagemodel.get(i).getImageName();

			String createdDate = albumImagemodel.get(i).getCreatedDate();
			String updateDate = albumImagemodel.get(i).getUpdateDate();
			String isdelete = albumImagemodel.get(i).getIsDelete();

			map.put("imageId", imageId);
			map.put("image_name", imageName);
			map.put("createdDate", createdDate);
			map.put("updateDate", updateDate);
			map.put("isdelete", isdelete);

			albumFrndImages.add(map);
		}
		
		AlbumFrndGridAdapter gridAdapter = new AlbumFrndGridAdapter(ctx, jid, albumFrndImages, updateFrndImagelist);
		gridview.setAdapter(gridAdapter);
	}
}
