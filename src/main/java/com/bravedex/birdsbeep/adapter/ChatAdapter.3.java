package com.bravedex.birdsbeep.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bravedex.birdsbeep.ChatActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.DownloadFileDataSource;
import com.bravedex.birdsbeep.database.DownloadFileModel;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.MessageModel;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ProgressWheel;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ChatAdapter extends BaseAdapter implements Filterable {
    public ArrayList<HashMap<String, Object>> birdsbeep_data;
    public ArrayList<HashMap<String, Object>> filteredList;
    int media_length = 0;
    public static Activity activity;

    String jid;
    ChatActivity chatActicity;
    int lastindex = 0;
    ViewHolder holder = null;
    View vv = null;
    HashMap<String, Object> messa;

    public Handler mHandler = new Handler();

    /**
     * Reads a media file's length and writes it to the holder as mm:ss. btype "1" means the name
     * is a file under the app's external media folder; otherwise name is used as a full path.
     * Hours are computed but not shown, so 3725 s displays as "02:05". Any failure, such as a
     * missing file or missing duration metadata, is only logged.
     */
    private void getFileDuration(int position, String name, String msgType, String btype, String msgID, String chattype) {
        try {
            String path = "";

            if (btype.equalsIgnoreCase("1")) {

                path = Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep " + msgType + "/" + name;

            } else {

                path = name;
            }

            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(path);
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // METADATA_KEY_DURATION is in milliseconds; 125400 ms gives dur 125, shown as "02:05".
            long dur = Long.parseLong(duration) / 1000;

            long hours = dur / 3600;
            long minutes = (dur - hours * 3600) / 60;
            long seconds = dur - (hours * 3600 + minutes * 60);
            if (chattype.equalsIgnoreCase("video")) {
                duration = String.format("%02d:%02d", minutes, seconds);
                holder.tv_videoDuration.setText(duration);
            } else {
                if (btype.equalsIgnoreCase("1")) {
                    duration = String.format("%02d:%02d", minutes, seconds);
                    holder.tv_audioDuration.setText(duration);
                } else {
                    // For audio that is not a local media file the duration label is hidden
                    // instead of being filled in.
                    holder.tv_audioDuration.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int voiceclick = 0;

    /**
     * Toggles play, pause and resume of the audio row for msgID. poss is the adapter position as
     * text; btype selects how name is turned into a path, as in getFileDuration.
     */
    public void playAudioFile(View v, String data, String poss, String name, String clickID, String msgID, String msgType, String btype) {

        int position = Integer.parseInt(poss);

        try {
            String path = "";

            if (btype.equalsIgnoreCase("1")) {

                path = Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep " + msgType + "/" + name;

            } else {

                path = name;
            }
            // Playback state is kept in settings: "lastClick" holds the msg_id of the last tapped
            // audio row and "lastClick_pos<msgID>" its list position. An empty "lastClick" or a
            // tap on the same message takes this branch; a tap on a different message stops the
            // shared player and resets the old row first.
            if (Common.getSetting(activity, "lastClick", "").equalsIgnoreCase("") || Common.getSetting(activity, "lastClick", "").equalsIgnoreCase(msgID)) {
                messa = birdsbeep_data.get(position);
                if (messa.get("msg_id").toString().equalsIgnoreCase(msgID)) {

                    if (msgID.equalsIgnoreCase(Common.getSetting(activity, "lastClick", ""))) {
                        // "complete_audio" set to "yes" means the previous play ran to the end, so
                        // the next tap restarts from zero (voiceclick 0) instead of resuming; the
                        // flag is cleared so it applies once.
                        if (Common.getSetting(activity, "complete_audio", "").equalsIgnoreCase("yes")) {
                            voiceclick = 0;
                            Common.setSetting(activity, "complete_audio", "");
                        } else {
                            voiceclick = 1;
                        }
                    } else {
                        voiceclick = 0;
                    }

                    int wantedPosition = position; // Whatever position you're looking for
                    // Maps an adapter position to a child index of the ListView, since only
                    // visible rows exist as children. Header views shift the first visible
                    // position, so they are subtracted.
                    int firstPosition = chatActicity.listView.getFirstVisiblePosition() - chatActicity.listView.getHeaderViewsCount(); // This is the same as child #0
                    int wantedChild = wantedPosition - firstPosition;
                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                    // So that means your view is child #2 in the ViewGroup:
                    if (wantedChild < 0 || wantedChild >= chatActicity.listView.getChildCount()) {
                        Log.w("unbable ", "Unable to get view for desired position, because it's not being displayed on screen.");
                        return;
                    }

                    vv = chatActicity.listView.getChildAt(wantedChild);

                }
                messa = null;
            } else {
                // Switching to another message: the old player is stopped and replaced by
                // cleanup(), so a new MediaPlayer is used for the new file.
                ChatActivity.mp.stop();
                cleanup();
                // Parses the saved position of the previously clicked message; if the setting is
                // missing, parseInt throws and the generic catch below handles it.
                messa = birdsbeep_data.get(Integer.parseInt(Common.getSetting(activity, "lastClick_pos" + Common.getSetting(activity, "lastClick", ""), "")));
                if (messa.get("msg_id").toString().equalsIgnoreCase(Common.getSetting(activity, "lastClick", ""))) {
                    // Marks that the row view was switched to the old message, so the block below
                    // must look up the row of the newly tapped message again before updating it.
                    lastindex = 1;

                    int wantedPosition = Integer.parseInt(Common.getSetting(activity, "lastClick_pos" + Common.getSetting(activity, "lastClick", ""), "")); // Whatever position you're looking for
                    int firstPosition = chatActicity.listView.getFirstVisiblePosition() - chatActicity.listView.getHeaderViewsCount(); // This is the same as child #0
                    int wantedChild = wantedPosition - firstPosition;
                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                    // So that means your view is child #2 in the ViewGroup:
                    if (wantedChild < 0 || wantedChild >= chatActicity.listView.getChildCount()) {
                        Log.w("unbable ", "Unable to get view for desired position, because it's not being displayed on screen.");
                        return;
                    }


                    vv = chatActicity.listView.getChildAt(wantedChild);

                }

                messa = null;


                // vv still points at the previously playing row here, so its icon and seek bar are
                // reset to the stopped state.
                ImageView i = (ImageView) vv.findViewById(R.id.audio);
                i.setImageResource(R.drawable.mviewer_play);
                SeekBar seekBarProgress;
                seekBarProgress = (SeekBar) vv.findViewById(R.id.songProgressBar);
                seekBarProgress.setProgress(0);
                seekBarProgress.setMax(100);
            }


            // Re-targets vv to the tapped row and forces a fresh start (voiceclick 0), since the
            // new message must not resume from the old media_length.
            if (lastindex == 1) {
                messa = birdsbeep_data.get(position);
                if (messa.get("msg_id").toString().equalsIgnoreCase(msgID)) {
                    voiceclick = 0;
                    lastindex = 0;
                    int wantedPosition = position; // Whatever position you're looking for
                    int firstPosition = chatActicity.listView.getFirstVisiblePosition() - chatActicity.listView.getHeaderViewsCount(); // This is the same as child #0
                    int wantedChild = wantedPosition - firstPosition;
                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                    // So that means your view is child #2 in the ViewGroup:
                    if (wantedChild < 0 || wantedChild >= chatActicity.listView.getChildCount()) {
                        Log.w("unbable ", "Unable to get view for desired position, because it's not being displayed on screen.");
                        return;
                    }

                    vv = chatActicity.listView.getChildAt(wantedChild);

                }
                messa = null;
            }


            // A tap while playing pauses and saves the position in media_length so the next tap on
            // the same message can resume with seekTo.
            if (chatActicity.mp.isPlaying()) {

                media_length = chatActicity.mp.getCurrentPosition();
                chatActicity.mp.pause();
                ImageView i = (ImageView) vv.findViewById(R.id.audio);
                i.setImageResource(R.drawable.mviewer_play);
                Common.setSetting(activity, "lastClick", msgID);
                Common.setSetting(activity, "lastClick_pos" + msgID, "" + position);
                return;
            } else if (voiceclick == 0) {
                chatActicity.mp.reset();
                if (!path.equalsIgnoreCase("")) {

                    // The player is fed a file descriptor from a FileInputStream rather than the
                    // path.
                    FileInputStream fis = new FileInputStream(path);
                    chatActicity.mp.setDataSource(fis.getFD());
                    chatActicity.mp.prepare();
                    chatActicity.mp.start();

                    SeekBar seekBarProgress;
                    seekBarProgress = (SeekBar) vv.findViewById(R.id.songProgressBar);
                    seekBarProgress.setProgress(0);
                    seekBarProgress.setMax(100);
                    // Starts the 100 ms polling loop that moves the seek bar while playing.
                    updateProgressBar();

                    ImageView i = (ImageView) vv.findViewById(R.id.audio);
                    i.setImageResource(R.drawable.mviewer_pause);
                    Common.setSetting(activity, "lastClick", msgID);
                    Common.setSetting(activity, "lastClick_pos" + msgID, "" + position);
                } else {
                    ToastUtil.ToastCenter(activity, "File Not Found");
                }

            } else {

                // Resume path: voiceclick 1 means the same message was paused before and did not
                // finish.
                if (!path.equalsIgnoreCase("")) {

                    Common.setSetting(activity, "lastClick", msgID);
                    Common.setSetting(activity, "lastClick_pos" + msgID, "" + position);

                    ImageView i = (ImageView) vv.findViewById(R.id.audio);
                    i.setImageResource(R.drawable.mviewer_pause);
                    // Resume from the position saved when paused
                    chatActicity.mp.seekTo(media_length);
                    chatActicity.mp.start();
                } else {

                    ToastUtil.ToastCenter(activity, activity.getResources().getString(R.string.File_Not_Found));
                }
            }

        } catch (IllegalArgumentException e) {
            // On any failure the player is replaced and the row icon is set back to play; vv may
            // still be null here if no row was ever resolved.
            ChatActivity.mp.stop();
            cleanup();
            ImageView i = (ImageView) vv.findViewById(R.id.audio);
            i.setImageResource(R.drawable.mviewer_play);
            e.printStackTrace();
        } catch (SecurityException e) {
            ChatActivity.mp.stop();
            cleanup();
            ImageView i = (ImageView) vv.findViewById(R.id.audio);
            i.setImageResource(R.drawable.mviewer_play);
            e.printStackTrace();
        } catch (IllegalStateException e) {
            ChatActivity.mp.stop();
            cleanup();
            ImageView i = (ImageView) vv.findViewById(R.id.audio);
            i.setImageResource(R.drawable.mviewer_play);
            e.printStackTrace();
        } catch (Exception e) {
            ChatActivity.mp.stop();
            cleanup();
            ImageView i = (ImageView) vv.findViewById(R.id.audio);
            i.setImageResource(R.drawable.mviewer_play);
            e.printStackTrace();
        }
    }


    public void updateProgressBar() {
        // Only schedules the first tick; mUpdateTimeTask is expected to repost itself to keep the
        // bar moving.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Get Date Format in "Today", "Yesterday" or a full date format
     *
     * @param smsTimeInMilis Time
     * @return String Date
     */
    public String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        // Day-of-year comparisons are only meaningful within the same year, so every relative
        // label requires sameYear. A message from 31 December seen on 1 January falls to the full
        // date format, not "Yesterday".
        boolean sameYear = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR);

        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format("h:mm aa", smsTime);
        } else if (sameYear && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1) {
            return "Yesterday " + DateFormat.format("h:mm aa", smsTime);
        } else if (sameYear) {
            return DateFormat.format("EEEE, MMMM d, h:mm aa", smsTime).toString();
        } else {
            return DateFormat.format("MMMM dd yyyy, h:mm aa", smsTime).toString();
        }
    }

    /**
     * Filters by case-insensitive substring match on each item's "msg" value. filteredList is the
     * unfiltered source, and results replace birdsbeep_data; an empty constraint matches every
     * item. Items are added by reference, not copied.
     */
    private class ItemFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase();

            Filter.FilterResults results = new Filter.FilterResults();
            final ArrayList<HashMap<String, Object>> list = filteredList;
            int count = list.size();

            final ArrayList<HashMap<String, Object>> nlist = new ArrayList<>();
            HashMap<String, Object> filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = new HashMap<>();
                filterableString = list.get(i);
                String filteredstr = filterableString.get("msg").toString();
                if (filteredstr.toLowerCase().contains(filterString)) {
                    HashMap<String, Object> itemData = new HashMap<>();
                    itemData = filterableString;
                    nlist.add(itemData);
                }
            }
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            birdsbeep_data = (ArrayList<HashMap<String, Object>>) results.values;
            notifyDataSetChanged();
        }
    }


    /**
     * Decodes the bytes as UTF-8 and returns the hex of the first code point, for example bytes F0
     * 9F 98 80 give "1f600". Empty input makes codePointAt throw, and null is returned.
     */
    public static String convert(byte[] bytesCodepoints) {
        try {

            Charset cs = Charset.forName("UTF-8");
            String str = new String(bytesCodepoints, cs);

            String s4 = null;

            int[] codepointArray = toCodePointArray(str);

            // This loop computes values and discards them; only the first code point below affects
            // the result.
            for (int i = 0; i < codepointArray.length; ++i) {
                int ch = codepointArray[i];
                Integer.toHexString(ch);
            }


            // Hex value of the first code point
            int standardCodepoint = str.codePointAt(0);
            s4 = Integer.toHexString(standardCodepoint);

            return s4;

        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits a string into code points so that surrogate pairs count as one entry; the array is
     * sized with codePointCount so it fills exactly.
     */
    public static int[] toCodePointArray(String str) {
        char[] ach = str.toCharArray();
        int len = ach.length;
        int[] acp = new int[Character.codePointCount(ach, 0, len)];
        int j = 0;

        for (int i = 0; i < len; ) {
            int cp = Character.codePointAt(ach, i);
            acp[j++] = cp;
            i += Character.charCount(cp);
        }

        return acp;
    }

    /**
     * To Check Network Availability
     *
     * @return boolean
     */
    public boolean checknetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        return false;
    }

    /**
     * Collects existing local image files of this chat. A sent copy under "send/" is preferred;
     * otherwise the received folder is used. Missing files are skipped, and a single bad message
     * does not stop the loop.
     */
    public ArrayList<String> recentChatImageList() {

        ArrayList<String> imgPathList = new ArrayList<>();
        try {
            MessageDataSource mdataSrc = new MessageDataSource(chatActicity);
            List<MessageModel> msgs = mdataSrc.getMessageByIdOld(jid, Common.getSetting(activity, "user", ""));

            if (msgs.size() > 0) {
                // These toString calls discard their results but throw on a null field, which ends
                // the whole scan through the outer catch.
                msgs.get(0).getReciverId().toString();

                for (int i = 0; i < msgs.size(); i++) {

                    String msg = "";
                    String type = "";

                    msgs.get(i).getReciverId().toString();
                    msgs.get(i).getSenderId().toString();
                    msg = msgs.get(i).getMsg().toString();
                    msgs.get(i).getMsgId().toString();
                    msgs.get(i).getStatus().toString();
                    msgs.get(i).getTimeStamp().toString();
                    type = msgs.get(i).getType().toString();
                    msgs.get(i).getgParticipant().toString();

                    if (type.equalsIgnoreCase("image")) {
                        try {
                            // Only the last path segment of msg is used as the file name.
                            String[] mediaFiless = msg.split("/");
                            String mediaFile = mediaFiless[mediaFiless.length - 1];

                            String root = Environment.getExternalStorageDirectory().toString();

                            String imgDir = root + "/birdsbeep/Birdsbeep " + type + "/send/";
                            String file = imgDir + mediaFile;
                            File mFile = new File(file);
                            if (!mFile.exists()) {
                                imgDir = root + "/birdsbeep/Birdsbeep " + type + "/";
                                file = imgDir + mediaFile;
                            }

                            File mfile = new File(file);
                            if (mfile.exists()) {
                                imgPathList.add(file);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgPathList;
    }


    private enum ChatType {
        none, text, sticker, join, change_subject, change_group_image, leave, remove, youtube, nudge, location, image, gift, tens, video, audio, voice, contact;
    }

    /**
     * Releases the shared static player and installs a fresh one, so callers can always use
     * ChatActivity.mp afterwards. A released MediaPlayer cannot be reused.
     */
    public static void cleanup() {
        ChatActivity.mp.reset();
        ChatActivity.mp.release();
        ChatActivity.mp = null;
        ChatActivity.mp = new MediaPlayer();

    }

    DownloadFileDataSource downloadFileDataSrc = null;

    /**
     * Returns the status of the first download record for msg_id, or an empty string when there is
     * none or the lookup fails.
     */
    public String getDownloadStatus(String msg_id) {

        String dn_status = "";

        try {

            List<DownloadFileModel> ufm = downloadFileDataSrc.getDownStatusById(msg_id);
            if (ufm.size() > 0) {
                dn_status = ufm.get(0).getDownloadStatus();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dn_status;

    }


    /**
     * Builds a view intent through a FileProvider using the authority "<package>.provider", which
     * must match the manifest. The read-grant flag is needed for the receiving app to open the
     * content URI. It depends on the static activity having been set.
     */
    public static Intent getVideoIntent(String fileUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);


        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(fileUrl));
        intent.setDataAndType(uri, getMimeType(uri.toString()));


        return intent;
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);

            if (TextUtils.isEmpty(type)) {
                String str = "video/*";
                return str;
            }
        }
        return type;
    }

    static class ViewHolder {
        TextView dateTime, dateTimeRight, section, messages, location, contactName, videoCaption, gsenderName, join, youtube;
        ImageView deliveryIcon, contactThumb, image, videoImage, imageImage, downloadImage, audio, audio_cancel, img_audio_mic, location_image, sticker, giftIcon, youtubImage;
        RelativeLayout mediaLayout;
        LinearLayout sectionLayout, failedMessage, location_layout, contact, msgItem, mainItem, audioplayer, audioSend, joinLayout, youtube_layout, cancellayout, video, giftLayout;
        int position;
        SeekBar songProgressBar;
        CheckBox chk_chat_listItem;
        ProgressBar adprogress_progressBar, stickerProgress;
        TextView tv_displaytime, tv_audioDuration, tv_videoDuration;
        View view_space;
        ProgressWheel uploadProgress;


    }
}
