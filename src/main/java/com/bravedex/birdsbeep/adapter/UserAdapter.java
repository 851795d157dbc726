package com.bravedex.birdsbeep.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.SimpleFullImageView;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RecentModel;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.RoomMembersModel;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.BadgeView;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Mode;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

public class UserAdapter extends BaseAdapter implements Filterable {

	private Activity activity;
	private List<RecentModel> data;

	private static LayoutInflater inflater = null;
	ViewHolder holder = null;
	String ActivityName;

	BadgeView badge;
	UsersDataSource dataSource;
	RecentModel rModel;
	RoomDataSource roomDataSource;
	MessageDataSource msgDataSource = null;

	public static List<RecentModel> originaldata;

	static class ViewHolder {

		TextView use_name, userId, statusText;
		TextView badgeCount;
		ImageView status;
		ImageView image;

	}

	private static final int BADGE_COLOR = Color.parseColor("#DE8301");

	public UserAdapter(Activity a, List<RecentModel> list) {
		activity = a;
		data = list;
		this.originaldata = data;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		roomDataSource = new RoomDataSource(activity.getApplicationContext());
		msgDataSource = new MessageDataSource(activity.getApplicationContext());

	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		rModel = new RecentModel();
		rModel = data.get(position);

		AQuery aq = new AQuery(activity);
		View vi = convertView;

		vi = inflater.inflate(R.layout.user_list_item, null);

		holder = new ViewHolder();
		holder.use_name = (TextView) vi.findViewById(R.id.userName);
		holder.badgeCount = (TextView) vi.findViewById(R.id.badgeText);
		holder.userId = (TextView) vi.findViewById(R.id.userid);
		holder.statusText = (TextView) vi.findViewById(R.id.statusText);
		holder.image = (ImageView) vi.findViewById(R.id.image);
		holder.status = (ImageView) vi.findViewById(R.id.status);

		vi.setTag(holder);

		// unread message count badge

		int unreadCount = msgDataSource.getUnreadCount(rModel.getJid());
		String countStr = unreadCount + "";

		if (!countStr.equals("0")) {

			holder.badgeCount.setVisibility(View.VISIBLE);
			badge = new BadgeView(activity, holder.badgeCount);
			badge.setBadgeBackgroundColor(BADGE_COLOR);
			badge.setTextColor(Color.WHITE);
			badge.setText(countStr);
			badge.setBadgePosition(5);
			badge.show();

		} else {
			holder.badgeCount.setVisibility(View.INVISIBLE);
		}

		dataSource = new UsersDataSource(activity.getApplicationContext());
		int check = dataSource.getUser(rModel.getJid());

		if (check == 0) {
			if (!rModel.getJid().contains("conference"))
				dataSource.createUser(rModel.getJid(), "", "", "", "0", "0");
		}

		if (rModel.getJid() != null
				&& dataSource.getUsersNameById(rModel.getJid()) != null) {

			if (rModel.getJid().contains("broad_list")) {

				String broadName = roomDataSource.getRoomName(rModel.getJid());

				if (broadName.equalsIgnoreCase("broad_list")) {

					RoomMemberDataSource roomMemberDataSource = new RoomMemberDataSource(
							activity);
					List<RoomMembersModel> rList = roomMemberDataSource
							.getRoomMemberById(rModel.getJid());

					String user1 = "";

					for (int k = 0; k < rList.size(); k++) {
						String userName = Common
								.getContact(activity, rList.get(k).getJid()
										.split("@")[0], null);

						Log.d("jidsss", rModel.getJid() + " " + userName);

						if (userName != null) {
							user1 = user1 + userName + ",";

						} else {
							user1 = user1 + rList.get(k).getJid().split("@")[0]
									+ ",";
						}
					}
					holder.use_name.setText(user1);

				} else {
					holder.use_name.setText(broadName);
				}

			} else {
				String userName = Common.getContact(activity, rModel.getJid()
						.split("@")[0], null);

				Log.d("jidsss", rModel.getJid() + " " + userName);

				if (userName != null) {
					holder.use_name.setText(userName);

				} else {
					holder.use_name.setText("+"
							+ rModel.getJid().split("@")[0]);
				}
			}
		} else {

			if (rModel.getJid().contains("conference")) {

				String roomName = roomDataSource.getRoomName(rModel.getJid());

				if (roomName != null) {
					holder.use_name.setText(roomName);

				} else {
					holder.use_name.setText("+" + rModel.getJid());
				}

			} else {

				String userName = Common.getContact(activity, rModel.getJid()
						.split("@")[0], null);

				if (userName != null) {
					holder.use_name.setText(userName);

				} else {
					holder.use_name.setText(rModel.getJid().substring(0,
							rModel.getJid().indexOf("@")));
				}
			}
		}

		String timeStamp = rModel.getTimeStamp();

		if (!rModel.getMsg().equalsIgnoreCase("")
				&& !timeStamp.equalsIgnoreCase("")) {

			String date = getFormattedDate(Long.parseLong("" + rModel.getTimeStamp()));
			aq.id(holder.userId).text(date);
		}

		if (!rModel.getJid().contains("conference")) {

			if (rModel.getJid().contains("broad_list")) {
				holder.image.setImageResource(R.drawable.icon_broadcast_main);
			} else {

				File casted_im = new File(Environment
						.getExternalStorageDirectory() + "/birdsbeep/profile/"
						+ rModel.getJid().split("@")[0] + ".png");

				if (casted_im.exists()) {

					holder.image.setImageURI(Uri.fromFile(casted_im));
					holder.image.setTag(casted_im.toString() + ","
							+ rModel.getJid());

				} else {
					holder.image.setImageResource(R.drawable.no_image);
				}

				// SET ONLINE OFFLINE STATUS

				if (MyService.connection != null
						&& MyService.connection.isConnected()) {
					Presence presnceStatus = MyService.connection.getRoster()
							.getPresence(rModel.getJid());

					String isDelivered = (String) JivePropertiesManager
							.getProperty(presnceStatus, "OfflineFetch");
					Mode userMode = presnceStatus.getMode();

					if (!presnceStatus.isAvailable() || isDelivered != null) {
						holder.status.setImageResource(R.drawable.offline);
					} else {

						if (userMode == Mode.dnd) {
							holder.status.setImageResource(R.drawable.offline);
						} else {

							String simpleBlock = Common.getSimpleBlockSetting(
									activity, rModel.getJid(), "");
							String juniorBlock = Common.getJuniorBlockSetting(
									activity, rModel.getJid(), "");

							boolean is_block_to_chk = false;

							if (simpleBlock.equalsIgnoreCase("0")
									|| simpleBlock.equalsIgnoreCase("")) {
								is_block_to_chk = false;
							} else {
								is_block_to_chk = true;
							}

							if (!juniorBlock.equalsIgnoreCase("0")
									&& !juniorBlock.equalsIgnoreCase("")) {
								is_block_to_chk = true;
							}
							if (is_block_to_chk == false) {
								holder.status.setImageResource(R.drawable.online);
							}
						}
					}

				} else {
					holder.status.setImageResource(R.drawable.offline);
				}
			}

			if (rModel.getJid().contains("broad_list")) {
				holder.status.setVisibility(View.GONE);
			}
		} else {

			File casted_im = new File(Environment.getExternalStorageDirectory()
					+ "/birdsbeep/profile/" + rModel.getJid() + ".png");

			if (casted_im.exists()) {

				holder.image.setImageURI(Uri.fromFile(casted_im));
				holder.image.setTag(casted_im.toString() + "," + rModel.getJid());

			} else {
				holder.image.setImageResource(R.drawable.no_image);
			}

			holder.status.setVisibility(View.GONE);
		}

		String grpJid = msgDataSource.getValue("g_participant",
				rModel.getMsgId());
		String userName1 = grpJid;

		if (userName1 != null) {

			if (userName1.equals("")) {
				userName1 = "You";

				if (rModel.getType().equals("tens")) {
					userName1 = "";
				}
			} else {

				String userName = null;
				userName = Common.getContact(activity, userName1.split("@")[0],
						null);
				if (userName != null) {
					userName1 = userName;
				} else {
					if (userName1 != null) {
						userName1 = "+" + userName1.split("@")[0];
					}
				}
			}
		}

		if (rModel.getType().equals("text")) {

			if (rModel.getJid().contains("conference")) {

				if (!rModel.getMsg().equals("")) {
					aq.id(holder.statusText).text(
							userName1 + " : " + rModel.getMsg());

				} else {
					aq.id(holder.statusText).text("");
				}

			} else {

				String msg1 = msgDataSource.getValue("msg", rModel.getMsgId());
				aq.id(holder.statusText).text(msg1);
			}

		} else if (rModel.getType().equals("join")) {

			String userName = null;
			String msg = msgDataSource.getValue("msg", rModel.getMsgId());

			if (msg != null) {
				userName = Common.getContact(activity, msg.split("@")[0], null);

				if (userName != null) {
					aq.id(holder.statusText).text(userName + " joined group");
				} else {
					aq.id(holder.statusText).text(
							"+" + msg.split("@")[0] + " joined group");
				}
			}

		} else if (rModel.getType().equals("leave")) {

			String userName = null;
			String msg = msgDataSource.getValue("msg", rModel.getMsgId());

			if (msg != null) {
				userName = Common.getContact(activity, msg.split("@")[0], null);

				if (userName != null) {
					aq.id(holder.statusText).text(userName + " left group");
				} else {
					aq.id(holder.statusText).text(
							"+" + msg.split("@")[0] + " left group");
				}
			}

		} else if (rModel.getType().equals("remove")) {

			String userName = null;
			String msg = msgDataSource.getValue("msg", rModel.getMsgId());

			if (msg != null) {
				userName = Common.getContact(activity, msg.split("@")[0], null);

				if (userName != null) {
					aq.id(holder.statusText).text(userName + " was removed");
				} else {
					aq.id(holder.statusText).text(
							"+" + msg.split("@")[0] + " was removed");
				}
			}

		} else if (rModel.getType().equals("change_subject")) {

			String userName = null;
			String msg = msgDataSource.getValue("g_participant",
					rModel.getMsgId());

			if (msg != null) {

				if (msg.equalsIgnoreCase(Common.getSetting(activity, "user",
						""))) {
					aq.id(holder.statusText).text("you changed group name");
				} else {

					userName = Common.getContact(activity, msg.split("@")[0],
							null);

					if (userName != null) {
						aq.id(holder.statusText).text(
								userName + " changed group name");
					} else {
						aq.id(holder.statusText).text(
								"+" + msg.split("@")[0]
										+ " changed group name");
					}
				}
			}

		} else if (rModel.getType().equals("change_group_image")) {

			String userName = null;
			String msg = msgDataSource.getValue("g_participant",
					rModel.getMsgId());

			if (msg != null) {
				userName = Common
						.getContact(activity, msg.split("@")[0], null);

				if (userName != null) {
					aq.id(holder.statusText).text(
							userName + " changed group image");
				} else {
					aq.id(holder.statusText).text(
							"+" + msg.split("@")[0] + " changed group image");
				}
			}

		} else {

			aq.id(holder.statusText).text(userName1 + " : " + rModel.getType());

			if (rModel.getJid().contains("conference")) {

				if (!rModel.getMsg().equals("")) {
					aq.id(holder.statusText).text(
							userName1 + " : " + rModel.getType());
				} else {
					aq.id(holder.statusText).text("");
				}

			} else {
				aq.id(holder.statusText).text(rModel.getType());
			}
		}

		String brodOrNot = rModel.getMsgId();

		if (brodOrNot != null && brodOrNot.contains("bl@@")) {

			holder.statusText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.broad_time, 0, 0, 0);
			holder.statusText.setCompoundDrawablePadding(5);

		}

		// typing / recording indicators

		if (ConstantsData.typingStatus.containsKey("voice" + rModel.getJid())
				&& ConstantsData.typingStatus.get("voice" + rModel.getJid())
						.equalsIgnoreCase("1")) {

			holder.statusText.setText("recording voice...");
			holder.statusText.setTextColor(Color.parseColor("#FF6F00"));

		}

		if (ConstantsData.typingStatus.containsKey("text" + rModel.getJid())
				&& ConstantsData.typingStatus.get("text" + rModel.getJid())
						.equalsIgnoreCase("1")) {

			holder.statusText.setText("typing...");
			holder.statusText.setTextColor(Color.parseColor("#FF6F00"));

		} else {

			if (ConstantsData.typingStatus.containsKey(rModel.getJid())) {

				String userj = ConstantsData.typingStatus.get(rModel.getJid())
						.split(",")[0];
				String status = ConstantsData.typingStatus.get(rModel.getJid())
						.split(",")[1];

				String userName = Common.getContact(activity, userj.split("@")[0],
						null);

				if (userName == null) {
					userName = "+" + userj.split("@")[0] + ",";
				}

				if (status != null && status.equalsIgnoreCase("2")) {
					holder.statusText.setText(userName
							+ " is recording voice...");
				} else {
					holder.statusText.setText(userName + " is typing...");
				}

				holder.statusText.setTextColor(Color.parseColor("#FF6F00"));
			}
		}

		holder.image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v.getTag() != null) {

					String url = v.getTag().toString().split(",")[0];
					String jidImg = v.getTag().toString().split(",")[1];

					if (url != null) {

						Intent intent = new Intent(activity,
								SimpleFullImageView.class);
						intent.putExtra("photo", "");
						intent.putExtra("imageUrl", url);
						intent.putExtra("profile_img_flag", "" + 5);
						intent.putExtra("jid", jidImg);
						activity.startActivity(intent);
					}
				}
			}
		});

		return vi;
	}

	public static int retrieveState_mode(Mode mode, boolean isOnline) {

		int iState = 0;

		if (mode == Mode.dnd) {
			iState = 3;
		} else if (mode == Mode.away || mode == Mode.xa) {
			iState = 2;
		} else if (isOnline) {
			iState = 1;
		}
		return iState;
	}

	public String getFormattedDate(long smsTimeInMilis) {

		Calendar smsTime = Calendar.getInstance();
		smsTime.setTimeInMillis(smsTimeInMilis);

		Calendar now = Calendar.getInstance();
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DATE, -1);

		final String timeFormatString = "h:mm aa";
		final String dateTimeFormatString = "EEEE, MMMM d, h:mm aa";
		final String otherYearFormatString = "MMMM dd yyyy, h:mm aa";
		String formatted = "";

		if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {

			formatted = "" + DateFormat.format(timeFormatString, smsTime);

		} else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {

			formatted = "Yesterday "
					+ DateFormat.format(timeFormatString, smsTime);

		} else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {

			formatted = DateFormat.format(dateTimeFormatString, smsTime)
					.toString();

		} else {

			formatted = DateFormat.format(otherYearFormatString, smsTime)
					.toString();
		}

		return formatted;
	}

	public static Bitmap getBitMapFromString(String str) {

		byte[] decodedByte = str.getBytes();

		Bitmap bmp = null;

		bmp = BitmapFactory.decodeByteArray(decodedByte, 0,
				decodedByte.length);

		return bmp;

	}

	// Filter Class SEARCH THE USER
	@Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();

				if (constraint != null && constraint.length() != 0) {

					List<RecentModel> filterResultsData = new ArrayList<RecentModel>();

					for (RecentModel data : originaldata) {

						// keep items whose contact or room name contains the
						// search text
						if (!data.getJid().contains("conference")) {

							String userName = Common.getContact(activity, data
									.getJid().split("@")[0], null);

							if (userName != null) {
								if (userName.toLowerCase()
										.contains(
												constraint.toString()
														.toLowerCase())) {
									filterResultsData.add(data);
								}
							}

						} else {

							String room = roomDataSource.getRoomName(data
									.getJid());

							if (room != null) {
								if (room.toLowerCase().contains(
										constraint.toString().toLowerCase())) {
									filterResultsData.add(data);
								}
							}
						}
					}

					results.values = filterResultsData;
					results.count = filterResultsData.size();

				} else {

					// add all original values to filtered list...
					results.values = originaldata;
					results.count = originaldata.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// finally swap the arrayList with the filtered one.
				data = (List<RecentModel>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
