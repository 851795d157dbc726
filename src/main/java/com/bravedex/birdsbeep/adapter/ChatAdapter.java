/*
 * Binds a chat history, a list of string-keyed maps, to a ListView. getItemViewType sorts each
 * message by its "type" value into ten row kinds, and getView inflates a layout once per recycled
 * view, then refills it on every bind with a date header, bubble shape, ticks and checkbox state.
 * Media rows get click handlers that start upload or download services, record the new state in
 * the upload and download tables and in Common settings, and retag their own buttons so the next
 * tap reads that state. Audio goes through the static ChatActivity.mp: playAudioFile picks
 * playingRow, mUpdateTimeTask paints that row every 100 ms, and cleanup swaps in a new player, so
 * mp must be non-null before cleanup runs.
 */
package com.bravedex.birdsbeep.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravedex.birdsbeep.AddToContactActivity;
import com.bravedex.birdsbeep.ChatActivity;
import com.bravedex.birdsbeep.FullScreenViewActivity;
import com.bravedex.birdsbeep.GIF_Display;
import com.bravedex.birdsbeep.JuniorLocationOnMap;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.DownloadFileDataSource;
import com.bravedex.birdsbeep.database.DownloadFileModel;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.MessageModel;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.RoomMembersModel;
import com.bravedex.birdsbeep.database.UploadFileDataSource;
import com.bravedex.birdsbeep.database.UploadFileModel;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.FileDownloadServie;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ProgressWheel;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.bravedex.birdsbeep.util.UploadService;
import com.bravedex.birdsbeep.util.Utilities;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.util.StringUtils;

@SuppressLint("ResourceAsColor")
public class ChatAdapter extends BaseAdapter implements Filterable{

	/**
	 * Static, so every adapter instance and the static helpers getVideoIntent and cleanup share
	 * the activity passed to the most recent constructor call.
	 */
	public static Activity activity;
	/**
	 * Static and reassigned in each constructor call, so every instance inflates rows with the
	 * inflater of the latest activity.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * The rows the adapter draws. getCount, getItem and getView all read this list, and ItemFilter
	 * replaces it with a new list when a filter result is published.
	 */
	public ArrayList<HashMap<String,Object>> birdsbeep_data;
	private ItemFilter mFilter = new ItemFilter();
	/**
	 * Starts as the same list object as birdsbeep_data and is the source ItemFilter searches.
	 * Later filters therefore still see the full history even after birdsbeep_data has been
	 * replaced by a narrower result.
	 */
	public ArrayList<HashMap<String, Object>> filteredList;
	/**
	 * Shared scratch maps. message holds the row bound by the current getView call, prevMessage
	 * the row above it, and messa a lookup used inside playAudioFile. Because these are fields,
	 * each call overwrites what the previous call left behind.
	 */
	HashMap<String, Object> messa,message,prevMessage;
	public static int statusProgress =0;
	/**
	 * One checked flag per position, rebuilt as all false by each constructor call. Its size does
	 * not change when swapItems appends rows, which is why every read and write below first checks
	 * statuss.size() > position.
	 */
	public static  ArrayList<Boolean> statuss= new ArrayList<Boolean>();
	/**
	 * media_length is the playback offset in milliseconds saved on pause and used to resume.
	 * lastindex is set to 1 when a tap moves playback from one message to another, and reset to 0
	 * once playingRow has been moved to the new row.
	 */
	int media_length=0,lastindex=0;
	/**
	 * The holder of the row currently being bound. getFileDuration writes into it, so that method
	 * only reaches the intended row while getView is running for that row.
	 */
	ViewHolder holder=null;
	/**
	 * Text to highlight in text rows. An empty value means plain text is shown.
	 */
	String search ="";
	/**
	 * The list child whose audio button, seek bar and time label are being updated. Several click
	 * handlers reassign it, so it holds whichever row was resolved most recently.
	 */
	View playingRow=null;
	public Utilities utils;
	/**
	 * Created on the thread that constructs the adapter, so runnables posted to it
	 * (mUpdateTimeTask) run on that thread's looper.
	 */
	public Handler mHandler =new Handler();
	int lasthours =0;
	/**
	 * 0 means the next play tap starts the file from the beginning; 1 means it resumes from
	 * media_length. playAudioFile sets it from lastClick and complete_audio, and replaceItems,
	 * swapItems and the completion listener reset it to 0.
	 */
	int voiceclick =0;
	boolean isIncoming =false;
	boolean isOutgoung =false;
	String msgType ="";
	/**
	 * The constructor's activity cast to ChatActivity. Passing any other Activity type makes the
	 * constructor throw ClassCastException.
	 */
	ChatActivity chatActicity;
	DisplayImageOptions optionss;
	/**
	 * Drag handling for audio seek bars. Dragging stops the periodic update so the thumb is not
	 * overwritten, and release moves the shared player to the chosen point.
	 */
	public SeekBar.OnSeekBarChangeListener seekbarChangeListner = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			try{
			// Removing before posting again keeps a single update loop running, because
			// updateProgressBar schedules one more copy on each call.
			mHandler.removeCallbacks(mUpdateTimeTask);
			if(ChatActivity.mp.isPlaying()){
			int totalDuration = ChatActivity.mp.getDuration();
			// Converts the bar's progress value into a millisecond offset within totalDuration,
			// which is the unit MediaPlayer.seekTo expects.
			int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
			ChatActivity.mp.seekTo(currentPosition);
			updateProgressBar();
			}
			}catch(Exception e){
			e.printStackTrace();
				// Any failure while seeking, such as a player in a state that rejects getDuration,
				// closes the whole chat screen.
				chatActicity.finish();
					
			}
		
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops the 100 ms repaint while the user drags, so the task does not jump the thumb
			// back to the playing position mid-drag.
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			
		}
	};
	
	 /**
	  * Writes the playback position into the seek bar and the "mm:ss/mm:ss" label of row playingRow, then
	  * reschedules itself every 100 ms until removed. 75000 ms is shown as 01:15.
	  */
	 public Runnable mUpdateTimeTask = new Runnable() {
		     // When the player is null or not playing, both durations stay 0, so the label reads
		     // 00:00/00:00 and the bar shows whatever utils.getProgressPercentage returns for zero
		     // values.
		     @SuppressLint("InlinedApi")
		public void run() {
		
			 long totalDuration = 0;
				long currentDuration=0;
				// Both calls are skipped when mp is null, which happens if a caller reads the
				// field between the null assignment and the new MediaPlayer inside cleanup.
				if(ChatActivity.mp!=null)
				if(ChatActivity.mp.isPlaying()){ 
				 totalDuration = ChatActivity.mp.getDuration();
				    currentDuration = ChatActivity.mp.getCurrentPosition();
				}
		      
		      // Updating progress bar
		      int progress = utils.getProgressPercentage(currentDuration, totalDuration);
		      // Rows without the audio widgets return null from findViewById, so each view is
		      // checked before it is written to.
		      if(playingRow!=null){
		      	SeekBar sb = (SeekBar) playingRow.findViewById(R.id.songProgressBar);
		      	if(sb!=null)
					sb.setProgress(progress);
				 TextView tv_displaytime = (TextView)playingRow.findViewById(R.id.tv_audioDuration);
				 if(tv_displaytime!=null){
					tv_displaytime.setVisibility(View.VISIBLE);
				    // Seconds are the total seconds minus whole minutes times 60. For example,
				    // 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as 02:05; an hour
				    // or more keeps counting minutes, so 3725000 ms shows as 62:05.
				    tv_displaytime.setText(String.format("%02d:%02d", 
				            TimeUnit.MILLISECONDS.toMinutes((long) currentDuration),
				            TimeUnit.MILLISECONDS.toSeconds((long) currentDuration) - 
				            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentDuration))
				    	)+"/"+String.format("%02d:%02d", 
					            TimeUnit.MILLISECONDS.toMinutes((long) totalDuration),
					            TimeUnit.MILLISECONDS.toSeconds((long) totalDuration) - 
					            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) totalDuration))
					    	));
					}
		      }
		      // Running this thread after 100 milliseconds
		      mHandler.postDelayed(this, 100);
		      
		     }
		  };
	/**
	 * The peer id the adapter was built for. recentChatImageList queries messages with it, and the
	 * received-audio click sends read receipts to it.
	 */
	String jid;
	/**
	 * Keeps the caller's list itself, not a copy, so the caller and this adapter see the same
	 * items. It then resets the shared player, the selection flags, the lastClick setting and
	 * ChatActivity.delete_item_list before any row is drawn.
	 */
	public ChatAdapter(Activity a, ArrayList<HashMap<String,Object>> get_result, String jid){
		activity = a;
		
		birdsbeep_data=get_result;
		filteredList = birdsbeep_data;
		// The player must exist before cleanup() below, because cleanup calls reset and release on
		// it and would throw on null.
		ChatActivity.mp =new MediaPlayer();
		uploadFileDataSrc = new UploadFileDataSource(activity);
		downloadFileDataSrc = new DownloadFileDataSource(activity);
		// statuss is static, so it is cleared first and then filled with one false per current
		// item, making its indices match positions in birdsbeep_data.
		statuss.clear();
		int i=0;
		while(i<birdsbeep_data.size()){
			statuss.add(false);
			i++;
		}
		this.jid=jid;
		
		// Replaces the just-created player with a released-and-recreated one, leaving
		// ChatActivity.mp idle with no listeners.
		cleanup();
		utils = new Utilities();
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An empty lastClick sends the first play tap in playAudioFile into its fresh-start branch
		// rather than the branch that switches away from another message.
		Common.setSetting(activity,"lastClick", "");
		chatActicity =(ChatActivity) a;
		// Starts the chat with no rows marked for deletion, matching the all-false statuss filled
		// above.
		ChatActivity.delete_item_list.clear();
		// Image loader options with stub and empty-uri placeholders plus memory and disk caching.
		// They are built once per adapter.
		optionss = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.all_media_divider)
        .showImageForEmptyUri(R.drawable.all_media_divider)
        .cacheInMemory()
        .cacheOnDisc()
        .build();
		// Used on every media row bind to read the stored media status of a message by its id.
		msgDataSource = new MessageDataSource(activity.getApplicationContext());
	}
	
	public ArrayList<HashMap<String, Object>> getList() {
		return birdsbeep_data;
	}
	/**
	 * Opened once per adapter and queried on every media bind, so each row reads its upload or
	 * download progress from these tables rather than from the message map.
	 */
	UploadFileDataSource uploadFileDataSrc = null;
	DownloadFileDataSource downloadFileDataSrc = null;
	MessageDataSource msgDataSource = null;
	
	/**
	 * Refills the existing list object in place instead of replacing the reference. Until a filter
	 * result replaces birdsbeep_data, filteredList and the caller's list see the new contents as
	 * well.
	 */
	public void replaceItems(ArrayList<HashMap<String, Object>> birdsbeep_data1) {
		birdsbeep_data.clear();
		birdsbeep_data.addAll(birdsbeep_data1);
		// A fresh list invalidates any paused position, so the next play tap starts from the
		// beginning.
		voiceclick=0;
		// The adapter reports changes from any caller; an IllegalStateException from
		// notifyDataSetChanged is dropped and the list redraws on its next layout.
		try{
			notifyDataSetChanged();
		}catch(IllegalStateException e){
			
		}
	}
	
	/**
	 * With updateflag 1 and a non-empty list, every row whose non-empty msg_id equals the incoming
	 * one is replaced in place. With any other flag, or an empty list, the map is appended. When
	 * updateflag is 1 and no row matches, nothing is added, and a null map does nothing.
	 */
	public void swapItems(HashMap<String, Object> birdsbeep_data1,int updateflag,String singleCExt,String from) {
			
		if(birdsbeep_data1!=null){
			// The loop keeps scanning after a match, so duplicate ids are all replaced, and
			// notifyDataSetChanged runs once per replacement.
			if(updateflag==1&&birdsbeep_data.size()>0){
				int i=0;
				while(i<birdsbeep_data.size()){
					HashMap<String, Object> map=birdsbeep_data.get(i);
					if (!map.get("msg_id").equals("")&&map.get("msg_id").equals(birdsbeep_data1.get("msg_id"))){
						birdsbeep_data.remove(i);
						birdsbeep_data.add(i, birdsbeep_data1);
						int j=0;
						// Sets the icon on each visible row that has a deliveryIcon view, not only
						// the matched row. The notifyDataSetChanged below then rebinds every row,
						// and getView sets each icon again from that row's own status.
						while(j<ChatActivity.listView.getChildCount()){
							View v = ChatActivity.getViewByPosition(j, ChatActivity.listView);
							ImageView im =(ImageView) v.findViewById(R.id.deliveryIcon);
							if(im!=null){
								
								// A sender equal to ConstantsData.domain gets the visible
								// green_tick. Any other sender ends on green_tick_icon, because
								// the second setImageResource replaces the first.
								if(from.equals(ConstantsData.domain)){
									im.setVisibility(View.VISIBLE);
									im.setImageResource(R.drawable.green_tick);
								}else{
									im.setImageResource(R.drawable.green_tick);
									im.setImageResource(R.drawable.green_tick_icon);
								}
								
							}
							j++;
						}
						
						try{
							notifyDataSetChanged();
						}catch(IllegalStateException e){
							
						}
					}
					i++;
				}
				}else
				{
				// Appending clears the resume flag so an audio tap after new messages arrive
				// starts from the beginning.
				birdsbeep_data.add(birdsbeep_data1);
				voiceclick=0;
				try{
					notifyDataSetChanged();
				}catch(IllegalStateException e){
					
				}
				}
			}
	}
	/**
	 * Same replace-or-append rule as swapItems, but every visible delivery icon is set to the
	 * double tick used for read messages, and appending leaves voiceclick unchanged.
	 */
	public void swapItemsRead(HashMap<String, Object> birdsbeep_data1,int updateflag,String singleCExt) {
		
		if(birdsbeep_data1!=null){
			if(updateflag==1&&birdsbeep_data.size()>0){
				int i=0;
				while(i<birdsbeep_data.size()){
					HashMap<String, Object> map=birdsbeep_data.get(i);
					if (!map.get("msg_id").equals("")&&map.get("msg_id").equals(birdsbeep_data1.get("msg_id"))){
						birdsbeep_data.remove(i);
						birdsbeep_data.add(i, birdsbeep_data1);
						int j=0;
						while(j<ChatActivity.listView.getChildCount()){
							View v = ChatActivity.getViewByPosition(j, ChatActivity.listView);
							ImageView im =(ImageView) v.findViewById(R.id.deliveryIcon);
							if(im!=null){
								im.setImageResource(R.drawable.green_double_tick);
							}
							j++;
						}
						
						try{
							notifyDataSetChanged();
						}catch(IllegalStateException e){
							
						}
					}
					i++;
				}
				}else
				{
				birdsbeep_data.add(birdsbeep_data1);
				
				try{
					notifyDataSetChanged();
				}catch(IllegalStateException e){
					
				}
				}
			}
	}
	
	/**
	 * Stores the text that text rows highlight. It takes effect only on the next bind, so callers
	 * follow it with notifyDataSetChanged or a filter.
	 */
	public void setDataSearch(String data){
		search=data;
	}
	public String getData(){
		return search;
	}
	
	@Override
	public int getCount() {
		// Reads the live list, which after a filter is the filtered one, so counts and positions
		// always refer to what is currently shown.
		return birdsbeep_data.size();
	}

	@Override
	public Object getItem(int position) {
		return birdsbeep_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift whenever rows are inserted or removed.
		return position;
	}
	/**
	 * ListView keeps one recycle pool per type and needs a count larger than the highest value
	 * getItemViewType returns. Types run 0 to 9, so a new type requires raising this number.
	 */
	@Override
	public int getViewTypeCount() {
	     return 10; // (total number of item view type you have) 
	}
	
	/**
	 * Maps a message's type string to a layout kind. For example "gift", "tens" and "birthday"
	 * share 2 with images, "juniorLocation" and "audio_call" share 5 with locations, and "weather"
	 * shares 7 with contacts.
	 */
	@Override
	public int getItemViewType(int position) {
	  
	  // An out-of-range position or an unlisted type falls through to 0, the text layout.
	  if(birdsbeep_data.size()>position){	
	      HashMap<String, Object> prevMessage = birdsbeep_data.get(position);
	         
	      if(prevMessage.get("type").equals("text")){
	    	  return 0; // (your view type related to list item that you have added)
	      }else if(prevMessage.get("type").equals("sticker")){
	    	  return 1;
	      }else if(prevMessage.get("type").equals("image") 
	    		  || prevMessage.get("type").equals("gift")|| prevMessage.get("type").equals("tens")
	    		  || prevMessage.get("type").equals("birthday")){
	    	  return 2;
	      }else if(prevMessage.get("type").equals("video")){
	    	  return 3;
	      }else if(prevMessage.get("type").equals("audio")||prevMessage.get("type").equals("voice")){
	    	  return 4;
	      }else if(prevMessage.get("type").equals("location")||prevMessage.get("type").equals("juniorLocation")||prevMessage.get("type").equals("audio_call")){
	    	  return 5;
	      }else if(prevMessage.get("type").equals("youtube")){
	    	  return 6;
	      }else if(prevMessage.get("type").equals("contact")||prevMessage.get("type").equals("weather")){
	    	  return 7;
	      }else if(prevMessage.get("type").equals("nudge")){
	    	  return 8;
	      }else if(prevMessage.get("type").equals("join") 
	    		  || prevMessage.get("type").equals("change_subject") 
	    		  || prevMessage.get("type").equals("change_group_image") 
	    		  || prevMessage.get("type").equals("leave") 
	    		  || prevMessage.get("type").equals("remove")){
	    	  return 9;
	      }
		}
	   // Unknown types such as a new server-side kind are drawn with the text layout, which shows
	   // their "msg" field as plain text.
	   return 0;
	    
	}
	/**
	 * Returns the single ItemFilter instance, so consecutive filter calls go through the same
	 * object and its queue.
	 */
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	/**
	 * Returns the original text with a light blue background over each match. Positions are found
	 * in an accent-free lowercase copy, so the search must already be lowercase and accent-free.
	 * For example, search "cafe" in "Café Crème" matches positions 0 to 4 and marks "Café"; search
	 * "Cafe" finds nothing.
	 */
	public static CharSequence highlight(final String search, final String originalText) {
        // ignore case and accents
        // the same thing should have been done for the search text
        String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();	

        // An empty search is treated as no match, because indexOf would keep returning the same
        // position and the loop would never advance.
        int start = search.isEmpty() ? -1 : normalizedText.indexOf(search);
        // With no match the original String is returned unchanged, so callers get either a String
        // or a Spannable.
        if (!(start < 0)) {
            // Spans are placed on the original text, so the user sees the accents and capitals as
            // typed while matching used the normalized copy.
            final Spannable highlighted = new SpannableString(originalText);

            while (start >= 0) {
                // Clamping keeps a span inside the original text when the normalized copy is
                // longer, for example when a character decomposes into more than one base letter.
                final int spanStart = Math.min(start, originalText.length());
                final int spanEnd = Math.min((start + search.length()), originalText.length());

                // A new span object is made for each match, because setting the same span object
                // again would only move it to the new range.
                highlighted.setSpan(new BackgroundColorSpan(Color.parseColor("#B3E5FC")), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching from the end of the last span keeps matches from overlapping. For "aa"
                // in "aaaa" the spans are 0-2 and 2-4, not also 1-3.
                start = normalizedText.indexOf(search, spanEnd);
            }

            return highlighted;
        } else {
            return originalText;
        }
    }


	/**
	 * Returns true only when file resolves to a path strictly below base. Canonical paths resolve
	 * ".." and symbolic links, so a name like "../x.png" fails; base itself fails, and an
	 * IOException also gives false.
	 */
	private static boolean isInside(File base, File file) {
		try {
			// The trailing separator stops a sibling folder with a longer name, such as "sticker2"
			// beside "sticker", from passing the prefix test.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}


	/**
	 * Builds or refills the row for one position. The inflate step runs only when ListView has no
	 * recycled view of this type; everything after it runs on every bind. Each case must therefore
	 * set every visible property it uses, or a recycled row shows values left from an earlier
	 * message.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		// message starts as an empty map. If the position is past the end of the list nothing is
		// bound, and the method returns whatever convertView was passed in.
		message = new HashMap<String, Object>();
		if (birdsbeep_data.size() > position) {
			message = birdsbeep_data.get(position);
			// prevMessage changes only for positions above 0, so at position 0 it still holds the
			// row set by an earlier call. The bubble logic below checks position == 0 before using
			// it.
			if (position > 0)
				prevMessage = birdsbeep_data.get(position - 1);

			String type = (String) message.get("type");
			// The view type drives both the layout choice and the binding below, so a recycled
			// convertView always comes from the same layout kind.
			int getType = getItemViewType(position);

			// ListView hands back only views created for the same view type, so the holder stored
			// in the tag matches the layout this case expects.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {

				// Each case looks up only the ids its layout contains; every other holder field
				// stays null and must not be touched by that case's binding code.
				holder = new ViewHolder();
				switch (getType) {

				case 0:
					convertView = inflater.inflate(R.layout.textchat_right, parent, false);
					holder.position = position;
					holder.view_space = convertView.findViewById(R.id.view_space);
					holder.chk_chat_listItem = (CheckBox) convertView.findViewById(R.id.chk_listItem);
					holder.mainItem = (LinearLayout) convertView.findViewById(R.id.mainItem);
					holder.msgItem = (LinearLayout) convertView.findViewById(R.id.msgItem);
					holder.messages = (TextView) convertView.findViewById(R.id.msg);
					holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.sectionLayout);
					holder.section = (TextView) convertView.findViewById(R.id.section);
					holder.dateTime = (TextView) convertView.findViewById(R.id.time);
					holder.dateTimeRight = (TextView) convertView.findViewById(R.id.timeRight);
					holder.deliveryIcon = (ImageView) convertView.findViewById(R.id.deliveryIcon);
					holder.gsenderName = (TextView) convertView.findViewById(R.id.senderName);
					break;

				case 1:
					convertView = inflater.inflate(R.layout.sticker, parent, false);
					holder.position = position;
					holder.view_space = convertView.findViewById(R.id.view_space);
					holder.chk_chat_listItem = (CheckBox) convertView.findViewById(R.id.chk_listItem);
					holder.mainItem = (LinearLayout) convertView.findViewById(R.id.mainItem);
					holder.msgItem = (LinearLayout) convertView.findViewById(R.id.msgItem);
					holder.sticker = (ImageView) convertView.findViewById(R.id.sticker);
					holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.sectionLayout);
					holder.section = (TextView) convertView.findViewById(R.id.section);
					holder.dateTime = (TextView) convertView.findViewById(R.id.time);
					holder.dateTimeRight = (TextView) convertView.findViewById(R.id.timeRight);
					holder.deliveryIcon = (ImageView) convertView.findViewById(R.id.deliveryIcon);
					holder.gsenderName = (TextView) convertView.findViewById(R.id.senderName);
					holder.stickerProgress = (ProgressBar) convertView.findViewById(R.id.stickerProgress);
					break;

				case 2:
					convertView = inflater.inflate(R.layout.imagechat, parent, false);
					holder.position = position;
					holder.view_space = convertView.findViewById(R.id.view_space);
					holder.chk_chat_listItem = (CheckBox) convertView.findViewById(R.id.chk_listItem);
					holder.mainItem = (LinearLayout) convertView.findViewById(R.id.mainItem);
					holder.msgItem = (LinearLayout) convertView.findViewById(R.id.msgItem);
					holder.messages = (TextView) convertView.findViewById(R.id.msg);
					holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.sectionLayout);
					holder.section = (TextView) convertView.findViewById(R.id.section);
					holder.dateTime = (TextView) convertView.findViewById(R.id.time);
					holder.dateTimeRight = (TextView) convertView.findViewById(R.id.timeRight);
					holder.deliveryIcon = (ImageView) convertView.findViewById(R.id.deliveryIcon);
					holder.video = (LinearLayout) convertView.findViewById(R.id.videoSend);
					holder.mediaLayout = (RelativeLayout) convertView.findViewById(R.id.mediaLayout);
					holder.videoImage = (ImageView) convertView.findViewById(R.id.videoImage);
					holder.imageImage = (ImageView) convertView.findViewById(R.id.imageImage);
					holder.uploadProgress = (ProgressWheel) convertView.findViewById(R.id.uploadProgress);
					holder.downloadImage = (ImageView) convertView.findViewById(R.id.downloadImage);
					holder.tv_videoDuration = (TextView) convertView.findViewById(R.id.tv_videoDuration);
					holder.gsenderName = (TextView) convertView.findViewById(R.id.senderName);
					break;

				// Videos inflate the same layout as images but are a separate view type, so a
				// recycled image row is never refilled as a video row and the reverse.
				case 3:
					convertView = inflater.inflate(R.layout.imagechat, parent, false);
					holder.position = position;
					holder.view_space = convertView.findViewById(R.id.view_space);
					holder.chk_chat_listItem = (CheckBox) convertView.findViewById(R.id.chk_listItem);
					holder.mainItem = (LinearLayout) convertView.findViewById(R.id.mainItem);
					holder.msgItem = (LinearLayout) convertView.findViewById(R.id.msgItem);
					holder.messages = (TextView) convertView.findViewById(R.id.msg);
					holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.sectionLayout);
					holder.section = (TextView) convertView.findViewById(R.id.section);
					holder.dateTime = (TextView) convertView.findViewById(R.id.time);
					holder.dateTimeRight = (TextView) convertView.findViewById(R.id.timeRight);
					holder.deliveryIcon = (ImageView) convertView.findViewById(R.id.deliveryIcon);
					holder.video = (LinearLayout) convertView.findViewById(R.id.videoSend);
					holder.mediaLayout = (RelativeLayout) convertView.findViewById(R.id.mediaLayout);
					holder.videoImage = (ImageView) convertView.findViewById(R.id.videoImage);
					holder.imageImage = (ImageView) convertView.findViewById(R.id.imageImage);
					holder.uploadProgress = (ProgressWheel) convertView.findViewById(R.id.uploadProgress);
					holder.downloadImage = (ImageView) convertView.findViewById(R.id.downloadImage);
					holder.tv_videoDuration = (TextView) convertView.findViewById(R.id.tv_videoDuration);
					// Only video rows bind videoCaption, which case 3 later shows or hides
					// depending on full_msg.
					holder.videoCaption = (TextView) convertView.findViewById(R.id.videoCaption);
					holder.gsenderName = (TextView) convertView.findViewById(R.id.senderName);
					break;

				case 4:
					convertView = inflater.inflate(R.layout.audio_voice, parent, false);
					holder.position = position;
					holder.view_space = convertView.findViewById(R.id.view_space);
					holder.chk_chat_listItem = (CheckBox) convertView.findViewById(R.id.chk_listItem);
					holder.mainItem = (LinearLayout) convertView.findViewById(R.id.mainItem);
					holder.msgItem = (LinearLayout) convertView.findViewById(R.id.msgItem);
					holder.messages = (TextView) convertView.findViewById(R.id.msg);
					holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.sectionLayout);
					holder.section = (TextView) convertView.findViewById(R.id.section);
					holder.dateTime = (TextView) convertView.findViewById(R.id.time);
					holder.dateTimeRight = (TextView) convertView.findViewById(R.id.timeRight);
					holder.deliveryIcon = (ImageView) convertView.findViewById(R.id.deliveryIcon);
					holder.audioSend = (LinearLayout) convertView.findViewById(R.id.audioSend);
					holder.cancellayout = (LinearLayout) convertView.findViewById(R.id.cancellayout);
					holder.audioplayer = (LinearLayout) convertView.findViewById(R.id.audioplayer);
					holder.audio = (ImageView) convertView.findViewById(R.id.audio);
					holder.songProgressBar = (SeekBar) convertView.findViewById(R.id.songProgressBar);
					holder.tv_audioDuration = (TextView) convertView.findViewById(R.id.tv_audioDuration);
					holder.tv_videoDuration = (TextView) convertView.findViewById(R.id.tv_videoDuration);
					holder.tv_displaytime = (TextView) convertView.findViewById(R.id.tv_displaytime);
					holder.audio_cancel = (ImageView) convertView.findViewById(R.id.audio_cancel);
					holder.adprogress_progressBar = (ProgressBar) convertView.findViewById(R.id.adprogress_progressBar);
					holder.img_audio_mic = (ImageView) convertView.findViewById(R.id.img_audio_mic);
					holder.gsenderName = (TextView) convertView.findViewById(R.id.senderName);
					break;

				case 5:
					convertView = inflater.inflate(R.layout.location_chat, parent, false);
					holder.position = position;
					holder.view_space = convertView.findViewById(R.id.view_space);
					holder.chk_chat_listItem = (CheckBox) convertView.findViewById(R.id.chk_listItem);
					holder.mainItem = (LinearLayout) convertView.findViewById(R.id.mainItem);
					holder.msgItem = (LinearLayout) convertView.findViewById(R.id.msgItem);
					holder.messages = (TextView) convertView.findViewById(R.id.msg);
					holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.sectionLayout);
					holder.section = (TextView) convertView.findViewById(R.id.section);
					holder.dateTime = (TextView) convertView.findViewById(R.id.time);
					holder.dateTimeRight = (TextView) convertView.findViewById(R.id.timeRight);
					holder.deliveryIcon = (ImageView) convertView.findViewById(R.id.deliveryIcon);
					holder.location_layout = (LinearLayout) convertView.findViewById(R.id.location_layout);
					holder.location_image = (ImageView) convertView.findViewById(R.id.location_image);
					holder.location = (TextView) convertView.findViewById(R.id.location);
					holder.gsenderName = (TextView) convertView.findViewById(R.id.senderName);
					break;

				// YouTube links, contact or weather cards and nudges share one layout. Each case
				// below sets the icon, the text and the click behaviour it needs.
				case 6:
				case 7:
				case 8:
					convertView = inflater.inflate(R.layout.youtube_chat, parent, false);
					holder.position = position;
					holder.view_space = convertView.findViewById(R.id.view_space);
					holder.chk_chat_listItem = (CheckBox) convertView.findViewById(R.id.chk_listItem);
					holder.mainItem = (LinearLayout) convertView.findViewById(R.id.mainItem);
					holder.msgItem = (LinearLayout) convertView.findViewById(R.id.msgItem);
					holder.messages = (TextView) convertView.findViewById(R.id.msg);
					holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.sectionLayout);
					holder.section = (TextView) convertView.findViewById(R.id.section);
					holder.dateTime = (TextView) convertView.findViewById(R.id.time);
					holder.dateTimeRight = (TextView) convertView.findViewById(R.id.timeRight);
					holder.deliveryIcon = (ImageView) convertView.findViewById(R.id.deliveryIcon);
					holder.youtube_layout = (LinearLayout) convertView.findViewById(R.id.youtube_layout);
					holder.youtubImage = (ImageView) convertView.findViewById(R.id.youtubeImage);
					holder.youtube = (TextView) convertView.findViewById(R.id.youtube);
					holder.gsenderName = (TextView) convertView.findViewById(R.id.senderName);
					break;

				// Group event rows bind only the join text; none of the checkbox, date or tick
				// fields exist in this holder.
				case 9:
					convertView = inflater.inflate(R.layout.join_chat, parent, false);
					holder.position = position;
					holder.joinLayout = (LinearLayout) convertView.findViewById(R.id.joinLayout);
					holder.join = (TextView) convertView.findViewById(R.id.join);
					break;

				// Never reached, because getItemViewType only returns 0 to 9. If it were,
				// convertView would still be null at setTag.
				default:
					break;
				}
				// Stores the holder so later recycles skip all findViewById lookups.
				convertView.setTag(holder);
			}

			// messages sent by this user sit on the right, received ones on the left
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Compares only the part before "/", so different resources of one account count as
			// the same user. For example, rec_id "x@y/a" against a user setting of "x@y/b" gives
			// equal bare ids, so the message was received and sits on the left.
			if (!message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
				params.gravity = Gravity.RIGHT;
			} else {
				params.gravity = Gravity.LEFT;
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.valueOf(message.get("time_stamp").toString()));
			// Only day-of-month values are compared below, so two messages on the 5th of different
			// months count as the same day. A day of month is never 0, which makes 0 a safe marker
			// for "no previous row".
			int previousDate = 0, currentDate = cal.getTime().getDate();
			Calendar previousCal = null;
			if (position > 0) {
				// This stores the current message's day, not the previous one; the comparison
				// below is against previousCal, which holds the previous row's time.
				previousDate = cal.getTime().getDate();
				HashMap<String, Object> pastMap = birdsbeep_data.get(position - 1);
				previousCal = Calendar.getInstance();
				previousCal.setTimeInMillis(Long.valueOf(pastMap.get("time_stamp").toString()));
			}
			switch (getType) {

			case 0: {

				// Example tag: "4,abc123,hello". Commas inside the message text make the third
				// part longer than one field.
				holder.mainItem.setTag(position + ","
						+ message.get("msg_id") + "," + message.get("msg").toString());

				// This id-only tag is replaced further down by the $-joined tag that the resend
				// dialog reads.
				holder.deliveryIcon.setTag(message.get("msg_id"));

				// "0," marks a received message and "1," a sent one, followed by the type, for
				// example "1,text".
				if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.messages.setTag("0," + message.get("type"));
				} else {
					holder.messages.setTag("1," + message.get("type"));
				}
				// Applies the left or right gravity chosen above for this bind.
				holder.mainItem.setLayoutParams(params);

				// a date header is shown above the first message of each day
				if (previousDate == 0) {
					// A day of month is never 0, so this branch only runs at position 0. For later
					// positions previousCal is always set, so the comparison in the next branch
					// has a value to read.
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				} else if (previousDate == previousCal.getTime().getDate()) {
					holder.sectionLayout.setVisibility(View.GONE);
				} else {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				}

				// A first guess from rec_id alone; the pin checks below can replace it with the
				// oval variant for consecutive messages.
				holder.msgItem.setBackgroundResource(!message.get("rec_id").toString().split("/")[0]
						.equals(Common.getSetting(activity, "user", "").split("/")[0])
						? R.drawable.outgoing : R.drawable.incoming);

				//chat font color
				String color = Common.getSetting(activity, "chatfont_color", "");

				// Matched ignoring case against fixed names. An empty or unknown setting leaves
				// the text color unchanged, so a recycled row keeps the color it had before. "Dark
				// Gray" and "Gray" map to the same resource.
				if (color.equalsIgnoreCase("Black")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.color_black));
				}
				else if (color.equalsIgnoreCase("SkyBlue")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.color_blue_sky));
				}
				else if (color.equalsIgnoreCase("Blue")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.dark_blue));
				}
				else if (color.equalsIgnoreCase("Green")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.green));
				}
				else if (color.equalsIgnoreCase("Orange")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.orange));
				}
				else if (color.equalsIgnoreCase("Yellow")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.yellow_txt));
				}
				else if (color.equalsIgnoreCase("Red")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.dark_red));
				}
				else if (color.equalsIgnoreCase("Dark Gray")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.color_gray));
				}
				else if (color.equalsIgnoreCase("Light Gray")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.color_gray_light));
				}
				else if (color.equalsIgnoreCase("Gray")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.color_gray));
				}
				else if (color.equalsIgnoreCase("Cyan")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.color_cyan));
				}
				else if (color.equalsIgnoreCase("Magenta")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.color_magenta));
				}
				else if (color.equalsIgnoreCase("Brown")) {
					holder.messages.setTextColor(activity.getResources().getColor(R.color.color_brown));
				}

				//chat font
				if (!Common.getSetting(activity, "chatfont_size", "").equalsIgnoreCase("")) {
					// Both branches make the same call. The size is read as scaled pixels, and a
					// stored value that is not a number throws NumberFormatException while the row
					// is being bound.
					holder.messages.setTextSize(Float.parseFloat(Common.getSetting(activity, "chatfont_size", "16")));
				} else {
					holder.messages.setTextSize(Float.parseFloat(Common.getSetting(activity, "chatfont_size", "16")));
				}

				if (!Common.getSetting(activity, "chatfont_theme", "").equalsIgnoreCase("")) {

					// The font file is loaded from assets/font/ on every bind of a text row, and
					// Typeface.createFromAsset throws if the named file is absent.
					Typeface typeFace_ = Typeface.createFromAsset(activity.getAssets(), "font/" + Common.getSetting(activity, "chatfont_theme", "ARIAL.TTF"));

					// Positions 0 to 3 select normal, bold, italic and bold italic; any other
					// number keeps the typeface already on the view.
					int pos = Integer.parseInt(Common.getSetting(activity, "chatfont_style_pos", "0"));
					switch (pos) {

					case 0:
						holder.messages.setTypeface(typeFace_, Typeface.NORMAL);
						break;

					case 1:
						holder.messages.setTypeface(typeFace_, Typeface.BOLD);
						break;

					case 2:
						holder.messages.setTypeface(typeFace_, Typeface.ITALIC);
						break;

					case 3:
						holder.messages.setTypeface(typeFace_, Typeface.BOLD_ITALIC);
						break;

					}
				} else {
					// The Typeface style constants are 0 to 3 in the same order as the setting, so
					// the stored position can be passed straight to defaultFromStyle; the switch
					// below then reapplies the same style on the default family.
					Typeface typeFacestyle_ = Typeface.defaultFromStyle(Integer.parseInt(Common.getSetting(activity, "chatfont_style_pos", "0")));
					holder.messages.setTypeface(typeFacestyle_);

					int pos = Integer.parseInt(Common.getSetting(activity, "chatfont_style_pos", "0"));
					switch (pos) {

					case 0:
						holder.messages.setTypeface(null, Typeface.NORMAL);
						break;

					case 1:
						holder.messages.setTypeface(null, Typeface.BOLD);
						break;

					case 2:
						holder.messages.setTypeface(null, Typeface.ITALIC);
						break;

					case 3:
						holder.messages.setTypeface(null, Typeface.BOLD_ITALIC);
						break;
					}

				}

				// Both the message and the search text are trimmed before highlighting, so leading
				// or trailing spaces in either never create or block a match.
				if (search.equalsIgnoreCase("")) {
					holder.messages.setText(message.get("msg").toString().trim());
				} else {
					holder.messages.setText(highlight(search.trim(), message.get("msg").toString().trim()));
				}

				// a run of messages from the same side uses the oval bubble after the first one
				if (!message.get("pin").equals("1")) {
					// If prevMessage is missing or has no "pin" key, the background set from
					// rec_id earlier is kept.
					if (prevMessage != null && prevMessage.containsKey("pin")) {
						String pin = (String) prevMessage.get("pin");
						if (position == 0 || (pin != null && pin.equals("1"))) {
							holder.msgItem.setBackgroundResource(R.drawable.incoming);
						} else {
							holder.msgItem.setBackgroundResource(R.drawable.incoming_oval);
						}
					}
				} else {
					// The catch covers a prevMessage whose "pin" value is null, which would
					// otherwise throw when equals is called on it.
					try {
						// For example, two sent messages in a row: the first gets the plain
						// outgoing bubble and the second, whose previous pin is "1", gets
						// outgoing_oval.
						if (position == 0 || (prevMessage != null && prevMessage.get("pin").equals("0"))) {
							holder.msgItem.setBackgroundResource(R.drawable.outgoing);
						} else {
							holder.msgItem.setBackgroundResource(R.drawable.outgoing_oval);
						}
					} catch (NullPointerException e) {
					}
				}

				// A pin of "1" marks a message sent by this user. Every other value is drawn as
				// received: time on the right, no tick, optional sender name.
				if (!message.get("pin").equals("1")) {
					holder.view_space.setVisibility(View.GONE);
					holder.dateTime.setVisibility(View.GONE);
					holder.dateTimeRight.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
					holder.deliveryIcon.setVisibility(View.GONE);

					// group sender: contact name, or the number
					if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
						// Only the part of gparticipant before "@" is looked up in contacts; when
						// no contact matches, it is shown with a leading "+". When gparticipant is
						// absent or empty, the name view keeps its current visibility.
						holder.gsenderName.setVisibility(View.VISIBLE);
						if (message.get("gparticipant").toString().length() > 0) {
							String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
							if (name == null) {
								holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
							} else {
								holder.gsenderName.setText(name);
							}
						}
					}
				} else {
					holder.view_space.setVisibility(View.VISIBLE);
					holder.dateTime.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setVisibility(View.GONE);
					holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

					// broadcast icon next to the time
					if (!message.get("msg_id").toString().contains("bl@@")
							|| message.get("rec_id").toString().contains("broad_list")) {
						// The icon is cleared unless msg_id contains "bl@@" and rec_id does not
						// contain "broad_list"; only that combination gets broad_time and the
						// wider padding.
						holder.dateTime.setCompoundDrawablePadding(2);
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					} else {
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
						holder.dateTime.setCompoundDrawablePadding(5);
					}
					// message delivery status
					if (!message.get("status").equals("1")) {
						// Status "1" shows green_tick, "2" shows green_tick_icon, and any other
						// value, "0" included, shows the red tick. An isread of "1" then replaces
						// all of these with the double tick.
						if (!message.get("status").equals("2")) {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.red_tick_icon);
						} else {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.green_tick_icon);
						}
					} else {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_tick);
					}

					if (message.get("isread").equals("1")) {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_double_tick);
					}
					holder.gsenderName.setVisibility(View.GONE);
				}

				// store position, type, message and ids for selection and resend
				if (message.containsKey("thumb")) {
					// Both strings start empty, so the null checks further down always pass and
					// only an empty thumb decides which tag format is used.
					String fMsg = "";
					if (message.get("thumb") != null)
						fMsg = message.get("thumb").toString();
					String disThumb = "";
					if (message.get("displayThumb") != null)
						disThumb = message.get("displayThumb").toString();

					if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
						// Six $-separated fields: position, type, msg, msg_id, thumb, then
						// displayThumb on the checkbox or rec_id on the delivery icon. The resend
						// dialogs read the sixth field of the icon tag as the receiver.
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + disThumb);
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
					} else {
						// The " $ " placeholders keep six fields when there is no thumbnail, so
						// the resend dialogs still find rec_id at index 5.
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
								+ message.get("rec_id").toString());
					}
				} else {
					holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
					holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
							+ message.get("rec_id").toString());
				}

				// join and change_subject map to view type 9, so the first branch is not taken
				// here; it is the same check every case runs.
				if (message.get("type").equals("join")
						|| message.get("type").equals("change_subject")) {
					holder.chk_chat_listItem.setVisibility(View.GONE);
				} else {
					// Only text rows also honour ChatActivity.listcheckbox_visible. Every other
					// case shows the checkbox only when the checkbox_flag setting is "check".
					if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")
							|| ChatActivity.listcheckbox_visible) {
						holder.chk_chat_listItem.setVisibility(View.VISIBLE);
					} else {
						holder.chk_chat_listItem.setVisibility(View.GONE);
					}
				}
				// Detaching the listener first keeps setChecked on a recycled row from firing the
				// old row's listener, which would add or remove the wrong tag in delete_item_list.
				holder.chk_chat_listItem.setOnCheckedChangeListener(null);

				// Rows appended after construction have no flag, so their checkbox keeps whatever
				// state the recycled view had.
				if (statuss.size() > position) {
					holder.chk_chat_listItem.setChecked(statuss.get(position));
				}

				// The listener captures this bind's position and reads the checkbox tag at click
				// time, so delete_item_list receives the six-field tag built above.
				holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// remove(Object) drops the first equal string, so two rows with
							// identical tags share one entry on uncheck.
							ChatActivity.delete_item_list.add(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, true);
						} else {
							ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, false);
						}
					}
				});

				break;
			}

			case 1: {

				holder.mainItem.setTag(position + ","
						+ message.get("msg_id") + "," + message.get("msg").toString());

				holder.deliveryIcon.setTag(message.get("msg_id"));

				holder.mainItem.setLayoutParams(params);

				if (previousDate == 0) {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				} else if (previousDate == previousCal.getTime().getDate()) {
					holder.sectionLayout.setVisibility(View.GONE);
				} else {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				}

				// stickers are loaded from local storage, or from the server if missing
				File file;
				// getDir creates the private folder on first use, so stickerDir exists even before
				// any sticker has been saved.
				File stickerDir = activity.getDir("sticker", Context.MODE_PRIVATE);
				// A bare sticker name gets ".png" added; for example "smile" resolves to smile.png
				// in the sticker folder.
				if (message.get("msg").toString().contains(".png")) {
					file = new File(stickerDir, message.get("msg").toString().trim());
				} else {
					file = new File(stickerDir, message.get("msg").toString().trim() + ".png");
				}
				// A name that escapes the sticker folder, or a file not yet saved, falls back to
				// fetching the image from the smilies base URL.
				if (!isInside(stickerDir, file) || !file.exists()) {
					String imageName;
					if (message.get("msg").toString().contains("png")) {
						imageName = message.get("msg").toString();
					} else {
						imageName = message.get("msg").toString() + ".png";
					}
					// Both callbacks are empty, so a failed fetch is silent and the view shows
					// whatever Picasso leaves in it.
					Picasso.with(activity).load(ConstantsData.fileUploadsmilies + imageName).into(holder.sticker, new Callback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}
					});
				} else {
					// Local stickers load through Picasso too, so decoding and caching happen off
					// the main thread just as for remote ones.
					Picasso.with(activity).load(file).into(holder.sticker);
				}

				// Sticker rows pick the received or sent look from rec_id, while their checkbox
				// tags and resend data use the same formats as text rows.
				if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.view_space.setVisibility(View.GONE);
					holder.dateTime.setVisibility(View.GONE);
					holder.dateTimeRight.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
					holder.deliveryIcon.setVisibility(View.GONE);

					if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
						holder.gsenderName.setVisibility(View.VISIBLE);
						if (message.get("gparticipant").toString().length() > 0) {
							String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
							if (name == null) {
								holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
							} else {
								holder.gsenderName.setText(name);
							}
						}
					}

				} else {
					holder.view_space.setVisibility(View.VISIBLE);
					holder.dateTime.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setVisibility(View.GONE);
					holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

					if (!message.get("msg_id").toString().contains("bl@@")
							|| message.get("rec_id").toString().contains("broad_list")) {
						holder.dateTime.setCompoundDrawablePadding(2);
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					} else {
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
						holder.dateTime.setCompoundDrawablePadding(5);
					}
					// This repeats the broadcast-icon choice made just above with the same inputs,
					// so the outcome is the same as after the first block.
					if (!message.get("msg_id").toString().contains("bl@@")
							|| message.get("rec_id").toString().contains("broad_list")) {
						holder.dateTime.setCompoundDrawablePadding(2);
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					} else {
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
						holder.dateTime.setCompoundDrawablePadding(5);
					}
					if (!message.get("status").equals("1")) {
						if (!message.get("status").equals("2")) {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.red_tick_icon);
						} else {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.green_tick_icon);
						}
					} else {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_tick);
					}

					if (message.get("isread").equals("1")) {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_double_tick);
					}

					// still unsent after 100 seconds: offer resending
					long diff = System.currentTimeMillis() - Long.valueOf(message.get("time_stamp").toString());
					String msgStatus = (String) message.get("status");

					// Only status "0" qualifies. Other undelivered values keep the red tick and
					// get no resend listener.
					if (TimeUnit.MILLISECONDS.toSeconds(diff) >= 100 && msgStatus.equals("0")) {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.resend);
						holder.deliveryIcon.setClickable(true);
						// The dialog reads its data from the icon's tag at click time, not from
						// the message map captured during the bind.
						holder.deliveryIcon.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Split on "$", the fields are 0 position, 1 type, 2 msg, 3
								// msg_id, 4 thumb and 5 rec_id. A "$" inside the message text
								// shifts every later index.
								String[] resendArray = v.getTag().toString().split("\\$");
								new AlertDialog.Builder(activity)
										.setTitle(activity.getResources().getString(R.string.Message_Failed))
										.setMessage(activity.getResources().getString(R.string.Do_you_want_to_send_this_message_again))
										.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Resends to the stored receiver with the stored
												// type, text and id.
												Common.ReSendMessage(resendArray[5], resendArray[1], resendArray[2], resendArray[3], activity);
											}
										})
										.setNeutralButton(activity.getResources().getString(R.string.Compare_Delete), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Deletes the stored message by id, removes the
												// entry at the stored position from
												// ChatActivity.msgList, then redraws through
												// ChatActivity.cAdapter.
												MessageDataSource dataSource =
														new MessageDataSource(activity.getApplicationContext());
												dataSource.deleteMsg(resendArray[3], "");
												ChatActivity.msgList.remove(Integer.parseInt(resendArray[0]));
												try {
													ChatActivity.cAdapter.notifyDataSetChanged();
												} catch (IllegalStateException e) {}
											}
										})
										.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.setIcon(android.R.drawable.ic_dialog_alert)
										.show();
							}
						});
					}
					holder.gsenderName.setVisibility(View.GONE);
				}

				if (message.containsKey("thumb")) {
					String fMsg = "";
					if (message.get("thumb") != null)
						fMsg = message.get("thumb").toString();
					String disThumb = "";
					if (message.get("displayThumb") != null)
						disThumb = message.get("displayThumb").toString();

					if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + disThumb);
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
					} else {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
								+ message.get("rec_id").toString());
					}
				} else {
					holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
					holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
							+ message.get("rec_id").toString());
				}

				if (message.get("type").equals("join")
						|| message.get("type").equals("change_subject")) {
					holder.chk_chat_listItem.setVisibility(View.GONE);
				} else {
					// Unlike text rows, sticker rows ignore listcheckbox_visible and follow only
					// the checkbox_flag setting.
					if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")) {
						holder.chk_chat_listItem.setVisibility(View.VISIBLE);
					} else {
						holder.chk_chat_listItem.setVisibility(View.GONE);
					}
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(null);

				if (statuss.size() > position) {
					holder.chk_chat_listItem.setChecked(statuss.get(position));
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							ChatActivity.delete_item_list.add(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, true);
						} else {
							ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, false);
						}
					}
				});

				break;
			}

			case 2: {

				// Gives the progress wheel a per-message tag, for example "abc123progress", so it
				// can be found by tag.
				holder.uploadProgress.setTag(message.get("msg_id").toString() + "progress");

				// full_msg is shown as the caption under the image unless it is null, empty, the
				// text "null", or the row is a gift.
				if (message.get("full_msg") == null || message.get("full_msg").equals("") || message.get("full_msg").equals("null") || message.get("type").equals("gift")) {
					holder.tv_videoDuration.setVisibility(View.GONE);
				} else {
					holder.tv_videoDuration.setVisibility(View.VISIBLE);
					holder.tv_videoDuration.setText(message.get("full_msg").toString());
				}

				holder.mainItem.setTag(position + ","
						+ message.get("msg_id") + "," + message.get("msg").toString());

				holder.deliveryIcon.setTag(message.get("msg_id"));

				holder.mainItem.setLayoutParams(params);

				// Both image views carry the "0,"/"1," direction and type prefix; for sent rows
				// imageImage is retagged further down with its path and kind.
				if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.messages.setTag("0," + message.get("type"));
					holder.videoImage.setTag("0," + message.get("type"));
					holder.imageImage.setTag("0," + message.get("type"));
				} else {
					holder.messages.setTag("1," + message.get("type"));
					holder.videoImage.setTag("1," + message.get("type"));
					holder.imageImage.setTag("1," + message.get("type"));
				}

				if (previousDate == 0) {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				} else if (previousDate == previousCal.getTime().getDate()) {
					holder.sectionLayout.setVisibility(View.GONE);
				} else {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				}

				if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.view_space.setVisibility(View.GONE);
					holder.dateTime.setVisibility(View.GONE);
					holder.dateTimeRight.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
					holder.deliveryIcon.setVisibility(View.GONE);

					if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
						holder.gsenderName.setVisibility(View.VISIBLE);
						if (message.get("gparticipant").toString().length() > 0) {
							String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
							if (name == null) {
								holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
							} else {
								holder.gsenderName.setText(name);
							}
						}
					}

				} else {
					holder.view_space.setVisibility(View.VISIBLE);
					holder.dateTime.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setVisibility(View.GONE);
					holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

					if (!message.get("msg_id").toString().contains("bl@@")
							|| message.get("rec_id").toString().contains("broad_list")) {
						holder.dateTime.setCompoundDrawablePadding(2);
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					} else {
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
						holder.dateTime.setCompoundDrawablePadding(5);
					}
					if (!message.get("status").equals("1")) {
						if (!message.get("status").equals("2")) {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.red_tick_icon);
						} else {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.green_tick_icon);
						}
					} else {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_tick);
					}

					if (message.get("isread").equals("1")) {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_double_tick);
					}
				}

				if (message.containsKey("thumb")) {
					String fMsg = "";
					if (message.get("thumb") != null)
						fMsg = message.get("thumb").toString();
					String disThumb = "";
					if (message.get("displayThumb") != null)
						disThumb = message.get("displayThumb").toString();

					if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + disThumb);
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
					} else {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
								+ message.get("rec_id").toString());
					}
				} else {
					holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
					holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
							+ message.get("rec_id").toString());
				}

				if (message.get("type").equals("join")
						|| message.get("type").equals("change_subject")) {
					holder.chk_chat_listItem.setVisibility(View.GONE);
				} else {
					if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")) {
						holder.chk_chat_listItem.setVisibility(View.VISIBLE);
					} else {
						holder.chk_chat_listItem.setVisibility(View.GONE);
					}
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(null);

				if (statuss.size() > position) {
					holder.chk_chat_listItem.setChecked(statuss.get(position));
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							ChatActivity.delete_item_list.add(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, true);
						} else {
							ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, false);
						}
					}
				});

				// The media frame and image are shown but not clickable, so taps go to the
				// download or upload button instead.
				holder.video.setVisibility(View.VISIBLE);
				holder.video.setClickable(false);
				holder.imageImage.setVisibility(View.VISIBLE);
				holder.imageImage.setClickable(false);

				// image, birthday or gift message
				if (message.get("type").equals("image") || message.get("type").equals("tens")) {
					if (message.get("displayThumb") != null && !message.get("displayThumb").equals("")) {

						// Path of the saved copy, for example <external
						// storage>/birdsbeep/Birdsbeep image/<msg>; the folder name ends with the
						// message type.
						String imagePath = Environment.getExternalStorageDirectory().toString() + "/birdsbeep/Birdsbeep " + message.get("type") + "/" + message.get("msg").toString();
						File imgFile = new File(imagePath);
						File imgBase = new File(Environment.getExternalStorageDirectory().toString() + "/birdsbeep/Birdsbeep " + message.get("type"));

						// A missing saved file, or a name that escapes the type folder, falls back
						// to the Base64 thumbnail carried in displayThumb.
						if (!isInside(imgBase, imgFile) || !imgFile.exists()) {
							// A thumbnail that does not decode gives a null bitmap and leaves the
							// image view unchanged.
							byte[] decodedString = Base64.decode(message.get("displayThumb").toString(), Base64.DEFAULT);
							Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

							if (decodedByte != null)
								holder.imageImage.setImageBitmap(decodedByte);
						} else {
							// Files that fail to decode return null, and the view keeps its
							// previous image.
							Bitmap bitmapOriginal = BitmapFactory.decodeFile(imagePath);
							if (bitmapOriginal != null) {
								// Halves each side, so an 800x600 photo is shown as 400x300, a
								// quarter of the pixels.
								Bitmap bitmapsimplesize = Bitmap.createScaledBitmap(bitmapOriginal, bitmapOriginal.getWidth() / 2, bitmapOriginal.getHeight() / 2, true);
								// The full-size bitmap is released once the scaled copy exists,
								// since only the scaled one is shown.
								bitmapOriginal.recycle();
								holder.imageImage.setImageBitmap(bitmapsimplesize);
							}
						}
					}
				} else if (message.get("type").equals("birthday")) {

					// Birthday rows always use the incoming bubble and a fixed icon, whatever
					// their pin.
					holder.msgItem.setBackgroundResource(R.drawable.incoming);
					holder.imageImage.setImageResource(R.drawable.birthday_icon);
					holder.downloadImage.setVisibility(View.GONE);
					holder.tv_videoDuration.setVisibility(View.VISIBLE);
					holder.tv_videoDuration.setText("It's " + message.get("msg").toString() + "'s birthday today");
					// Leaves the switch at once, so birthday rows get no upload or download
					// button, no click handler and no pin-based bubble.
					break;
				} else {
					// Gifts show a fixed gift drawable until opened; only image and tens rows draw
					// the saved picture.
					holder.imageImage.setImageResource(R.drawable.christmasgift);
				}
				holder.downloadImage.setClickable(true);

				// The stored media status goes into the button tag and decides below whether the
				// transfer is still pending ("" or "0") or finished.
				String mstatus = msgDataSource.getMediaStatus(message.get("msg_id").toString());
				if (message.get("type").equals("image") || message.get("type").equals("tens")) {
					// Seven comma fields: source URL, position, name, media status, msg_id, type
					// and rec_id. For example, "<storage>pic.jpg,3,pic.jpg,0,abc123,image,x@y".
					// Gifts use the gift URL prefix instead of the storage one.
					holder.downloadImage.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
							message.get("msg").toString() + "," + mstatus + "," + message.get("msg_id").toString() + "," + message.get("type") + "," + message.get("rec_id"));
				} else {
					holder.downloadImage.setTag(ConstantsData.fileUpload_gift_slash + message.get("msg").toString() + "," + position + "," +
							message.get("msg").toString() + "," + mstatus + "," + message.get("msg_id").toString() + "," + message.get("type") + "," + message.get("rec_id"));
				}

				holder.msgItem.setVisibility(View.VISIBLE);

				// Same consecutive-bubble rule as text rows: the first message of a run is plain,
				// and later ones from the same side get the oval.
				if (!message.get("pin").equals("1")) {
					if (position == 0 || (prevMessage != null && prevMessage.get("pin").equals("1"))) {
						holder.msgItem.setBackgroundResource(R.drawable.incoming);
					} else {
						holder.msgItem.setBackgroundResource(R.drawable.incoming_oval);
					}
				} else {
					if (position == 0 || (prevMessage != null && prevMessage.get("pin").equals("0"))) {
						holder.msgItem.setBackgroundResource(R.drawable.outgoing);
					} else {
						holder.msgItem.setBackgroundResource(R.drawable.outgoing_oval);
					}
				}

				// Any pin other than "0" is handled as a sent image: upload controls are drawn
				// here and the case ends before the download handling below.
				if (!message.get("pin").equals("0")) {
					// own message: upload state
					holder.view_space.setVisibility(View.VISIBLE);
					// Types other than image and tens are gifts, tagged with their full gift
					// folder path; image and tens rows are tagged with the bare name, each
					// followed by "$" and its kind.
					if (!message.get("type").equals("image")) {
						if (!message.get("type").equals("tens")) {
							holder.imageImage.setTag(Environment.getExternalStorageDirectory()
									+ "/birdsbeep/gift/"
									+ message.get("msg") + "$gift");
						} else {
							holder.imageImage.setTag(message.get("msg") + "$tens");
						}
					} else {
						holder.imageImage.setTag(message.get("msg") + "$image");
					}

					// "" or "0" means the upload has not finished, so the button is shown. Any
					// other media status hides the button and wheel.
					if (mstatus.equalsIgnoreCase("") || mstatus.equalsIgnoreCase("0")) {

						holder.downloadImage.setVisibility(View.VISIBLE);
						String up_status = "";
						// Only the first stored row is read; with no row, up_status stays "" and
						// neither branch below changes the button image.
						List<UploadFileModel> ufm = uploadFileDataSrc.getUploadStatusById(message.get("msg_id").toString());
						if (ufm.size() > 0) {
							up_status = ufm.get(0).getUploadStatus();
						}

						// Upload status "1" means stopped, shown with the upload icon. "2" means
						// running, shown with the cancel icon and a spinning wheel.
						if (up_status.equalsIgnoreCase("1")) {
							holder.downloadImage.setImageResource(R.drawable.image_upload_normal);
							holder.uploadProgress.setVisibility(View.GONE);
						} else if (up_status.equalsIgnoreCase("2")) {
							holder.downloadImage.setImageResource(R.drawable.remove_btn_hash);
							holder.uploadProgress.setVisibility(View.VISIBLE);
							holder.uploadProgress.spin();
						}

					} else {
						// A finished upload hides the controls, leaving only the picture.
						holder.downloadImage.setVisibility(View.GONE);
						holder.uploadProgress.setVisibility(View.GONE);
						holder.video.setVisibility(View.VISIBLE);
					}

					// Tapping a stopped upload restarts it; tapping a running one marks it
					// stopped. The table status, not the tag's status field, decides which branch
					// runs.
					holder.downloadImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							try {
								// The first and fourth tokens are skipped; the tag is read again
								// on each tap, so a retag from an earlier tap takes effect on the
								// next one.
								String _url = v.getTag().toString();

								StringTokenizer st = new StringTokenizer(_url, ",");

								st.nextToken();
								String poss = st.nextToken();
								String name = st.nextToken();
								st.nextToken();
								String msgID = st.nextToken();
								String msgType = st.nextToken();
								String jid = st.nextToken();

								// Status comes from the upload table at tap time, so a change made
								// by the upload service after the bind is honoured.
								String up_status = uploadFileDataSrc.getUploadStatus(msgID);

								// Only "1" restarts the upload; any other value, including null,
								// takes the stop branch.
								if (up_status != null && up_status.equalsIgnoreCase("1")) {

									if (checknetwork()) {

										// Clears the per-message stop flag set by the stop branch,
										// so the restarted upload is not treated as stopped.
										Common.setSetting(activity, msgID, "");

										// Only the file name part of the message text is used, so
										// "dir/pic.jpg" is looked up as Birdsbeep
										// image/send/pic.jpg.
										File file = new File(name);
										String root = Environment.getExternalStorageDirectory().toString();
										File imgDir = new File(root + "/birdsbeep/Birdsbeep " + msgType + "/send");
										// The file is always expected in the type's "send" folder,
										// where sent media are kept.
										File sdFile = new File(imgDir, file.getName());

										// The service receives the file path, type, receiver, row
										// position and message id as string extras.
										Intent mServiceIntent = new Intent(activity, UploadService.class);
										mServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mServiceIntent.putExtra("file", sdFile.toString());
										mServiceIntent.putExtra("type", msgType);
										mServiceIntent.putExtra("jid", jid);
										mServiceIntent.putExtra("position", poss);
										mServiceIntent.putExtra("msgId", msgID);

										// Starting the service does not wait for the upload; the
										// cancel icon and status "2" below only mark it as
										// running.
										activity.startService(mServiceIntent);

										// Clears the per-message cancel flag, so the new upload is
										// not treated as cancelled.
										Common.setSetting(activity, "uploadcancle" + msgID, "");
										// v is the button itself, and findViewById on a view
										// returns that view when its own id matches.
										ImageView im = (ImageView) v.findViewById(R.id.downloadImage);
										im.setTag(ConstantsData.fileupload_storage + name + "," + Integer.parseInt(poss) + "," +
												name + ",0," + msgID + "," + msgType + "," + jid);
										im.setImageResource(R.drawable.remove_btn_hash);
										im.setVisibility(View.VISIBLE);
										// Records the upload as running, so a later bind draws the
										// cancel icon and spinning wheel for this message.
										uploadFileDataSrc.updateStatusById(msgID, "2");

									} else {
										Toast.makeText(activity, activity.getResources().getString(R.string.Connecting_to_server), Toast.LENGTH_SHORT).show();
									}

								} else {

									// Marks the upload stopped both in settings and in the table;
									// the upload service is not contacted here.
									Common.setSetting(activity, msgID, "1");
									uploadFileDataSrc.updateStatusById(msgID, "1");

									// list child index of the row for this position
									int wantedPosition = Integer.parseInt(poss);
									// Converts an adapter position to a child index of the visible
									// rows. For example, with one header and first visible
									// position 12, position 15 is child 15 - 11 = 4.
									int firstPosition = ChatActivity.listView.getFirstVisiblePosition() - ChatActivity.listView.getHeaderViewsCount();
									int wantedChild = wantedPosition - firstPosition;

									// Rows scrolled off screen have no child view, so the wheel is
									// left as is and the next bind draws it from the table status.
									if (wantedChild < 0 || wantedChild >= ChatActivity.listView.getChildCount()) {
										Log.w("unbable ", "Unable to get view for desired position, because it's not being displayed on screen.");
									} else {
										// The stop branch reassigns playingRow, the same field the
										// audio updater writes into.
										playingRow = ChatActivity.listView.getChildAt(wantedChild);
										playingRow.findViewById(R.id.uploadProgress).setVisibility(View.GONE);
										ImageView im = (ImageView) v.findViewById(R.id.downloadImage);
										im.setTag(ConstantsData.fileupload_storage + name + "," + Integer.parseInt(poss) + "," +
												name + ",2," + msgID + "," + msgType + "," + jid);
										im.setImageResource(R.drawable.image_upload_normal);
										im.setVisibility(View.VISIBLE);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// Sent rows end here, so everything below applies only to rows whose pin is
					// "0".
					break;
				}

				// received message: download state
				holder.view_space.setVisibility(View.GONE);
				// Received rows always show the button; its icon below tells whether a tap
				// downloads, cancels or opens.
				holder.downloadImage.setVisibility(View.VISIBLE);
				// A media status of "" or "0" means the file is not on the device yet, so the
				// download table decides the icon.
				if (mstatus.equalsIgnoreCase("") || mstatus.equalsIgnoreCase("0")) {
					String dn_status = getDownloadStatus(message.get("msg_id").toString());
					// Download status "1" (stopped) or no row at all shows the download icon.
					if (dn_status.equalsIgnoreCase("1") || dn_status.equalsIgnoreCase("")) {
						holder.downloadImage.setImageResource(R.drawable.image_download_normal);
						holder.uploadProgress.setVisibility(View.GONE);
					} else if (dn_status.equalsIgnoreCase("2")) {
						// Status "2" with the download_complete flag unset means a download is
						// still running. With the flag set, the tag is rewritten with click status
						// 1, so the next tap opens the file.
						if (!Common.getSetting(activity, "download_complete" + message.get("msg_id").toString(), "").equalsIgnoreCase("1")) {
							holder.downloadImage.setImageResource(R.drawable.remove_btn_hash);
						} else {
							if (message.get("type").equals("image") || message.get("type").equals("tens")) {
								holder.downloadImage.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
										message.get("msg").toString() + ",1," + message.get("msg_id").toString() + "," + message.get("type") + "," + message.get("rec_id"));
							} else {
								holder.downloadImage.setTag(ConstantsData.fileUpload_gift_slash + message.get("msg").toString() + "," + position + "," +
										message.get("msg").toString() + ",1," + message.get("msg_id").toString() + "," + message.get("type") + "," + message.get("rec_id"));
							}
							holder.downloadImage.setImageResource(R.drawable.transdownloadimg);
							holder.uploadProgress.setVisibility(View.GONE);
						}
					}
				} else {
					// Any other media status means the file is already saved, so the button shows
					// the open icon.
					holder.downloadImage.setImageResource(R.drawable.transdownloadimg);
					holder.uploadProgress.setVisibility(View.GONE);
				}

				// The fourth tag field selects the action: "0" starts a download, "1" opens the
				// saved file, and anything else stops a running download.
				holder.downloadImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String _url = v.getTag().toString();

							StringTokenizer st = new StringTokenizer(_url, ",");

							// Unlike the sent handler, the first field is kept here; it is the
							// full source URL passed to the download service.
							String data = st.nextToken();
							String poss = st.nextToken();
							String name = st.nextToken();
							String clickID = st.nextToken();
							String msgID = st.nextToken();
							String msgType = st.nextToken();
							String jid = st.nextToken();

							// Each tap retags the button, so the states cycle 0 to 2 to 0 on this
							// view until a bind or the service sets them otherwise.
							if (clickID.equalsIgnoreCase("0")) {
								if (checknetwork()) {
									Common.setSetting(activity, msgID, "");
									Intent mServiceIntent = new Intent(activity, FileDownloadServie.class);
									mServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mServiceIntent.putExtra("position", "" + poss);
									mServiceIntent.putExtra("url", data);
									mServiceIntent.putExtra("urlName", name);
									mServiceIntent.putExtra("msgID", msgID);
									mServiceIntent.putExtra("msgType", msgType);
									activity.startService(mServiceIntent);
									ImageView im = (ImageView) v.findViewById(R.id.downloadImage);
									im.setImageResource(R.drawable.remove_btn_hash);
									// The new tag is built from the name read from v's own tag.
									im.setTag(ConstantsData.fileupload_storage + name + "," + Integer.parseInt(poss) + "," +
											name + ",2," + msgID + "," + msgType + "," + jid);
									im.setVisibility(View.VISIBLE);
									// Marks the download as running in the table, so the next bind
									// shows the cancel icon rather than the download icon.
									downloadFileDataSrc.chageDownloadStatusById(msgID, "2");
								} else {
									Toast.makeText(activity, activity.getResources().getString(R.string.Connecting_to_server), Toast.LENGTH_SHORT).show();
								}
							} else if (clickID.equalsIgnoreCase("1")) {
								// A name that resolves outside the type's media folder opens
								// nothing.
								File mediaDir = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep " + msgType);
								if (!isInside(mediaDir, new File(mediaDir, name))) {
									return;
								}
								// Images open in the full-screen viewer along with every saved
								// image of this chat; other kinds are GIFs or are handed to the
								// system viewer.
								if (msgType.equals("image")) {
									String imagePath = Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep image/" + name;
									Intent tostart = new Intent(activity, FullScreenViewActivity.class);
									// Built fresh on every tap from the message table, so images
									// saved since the last bind are included.
									tostart.putExtra("imagePathList", recentChatImageList());
									tostart.putExtra("imgPath", imagePath);
									tostart.putExtra("intentFrm", "1");
									activity.startActivity(tostart);
									v.findViewById(R.id.downloadImage).setTag(ConstantsData.fileupload_storage + name + "," + Integer.parseInt(poss) + "," +
											name + ",1," + msgID + "," + msgType + "," + jid);
								} else {
									// The last dot-separated part is checked for "gif"; for
									// example "party.gif" splits into "party" and "gif" and opens
									// in GIF_Display.
									String[] splitedName = name.split("\\.");
									if (splitedName[splitedName.length - 1].contains("gif")) {
										String imagePath = Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep " + msgType + "/" + name;
										Intent intent = new Intent(activity, GIF_Display.class);
										intent.putExtra("giftPath", imagePath);
										activity.startActivity(intent);
									} else {
										// Other gift files open in any app that handles images,
										// via a plain file Uri.
										Intent tostart = new Intent(Intent.ACTION_VIEW);
										String movieUrl = Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep " + msgType + "/" + name;
										tostart.setDataAndType(Uri.fromFile(new File(movieUrl)), "image/*");
										activity.startActivity(tostart);
										v.findViewById(R.id.downloadImage).setTag(ConstantsData.fileupload_storage + name + "," + Integer.parseInt(poss) + "," +
												name + ",1," + msgID + "," + msgType + "," + jid);
									}
								}
							} else {
								// Stop marks the download as stopped in settings and in the table,
								// then shows the download icon again.
								Common.setSetting(activity, msgID, "1");
								downloadFileDataSrc.chageDownloadStatusById(msgID, "1");
								// playingRow is the last row view stored by any handler in this adapter,
								// which is not necessarily this row.
								if (playingRow != null) {
									playingRow.findViewById(R.id.uploadProgress).setVisibility(View.GONE);
								}
								ImageView im = (ImageView) v.findViewById(R.id.downloadImage);
								im.setTag(ConstantsData.fileupload_storage + name + "," + Integer.parseInt(poss) + "," +
										name + ",0," + msgID + "," + msgType + "," + jid);
								im.setImageResource(R.drawable.image_download_normal);
								im.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				break;
			}

			case 3: {

				// Video rows reuse the image layout, so the same tagged progress wheel and
				// download button are bound here.
				holder.uploadProgress.setTag(message.get("msg_id").toString() + "progress");

				// full_msg is the caption shown under the video, hidden when null, empty or the
				// text "null".
				if (message.get("full_msg") == null || message.get("full_msg").equals("") || message.get("full_msg").equals("null")) {
					holder.videoCaption.setVisibility(View.GONE);
				} else {
					holder.videoCaption.setVisibility(View.VISIBLE);
					holder.videoCaption.setText(message.get("full_msg").toString());
				}

				holder.mainItem.setTag(position + ","
						+ message.get("msg_id") + "," + message.get("msg").toString());

				holder.deliveryIcon.setTag(message.get("msg_id"));

				holder.mainItem.setLayoutParams(params);

				if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.messages.setTag("0," + message.get("type"));
					holder.videoImage.setTag("0," + message.get("type"));
					holder.imageImage.setTag("0," + message.get("type"));
				} else {
					holder.messages.setTag("1," + message.get("type"));
					holder.videoImage.setTag("1," + message.get("type"));
					holder.imageImage.setTag("1," + message.get("type"));
				}

				if (previousDate == 0) {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				} else if (previousDate == previousCal.getTime().getDate()) {
					holder.sectionLayout.setVisibility(View.GONE);
				} else {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				}

				if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.view_space.setVisibility(View.GONE);
					holder.dateTime.setVisibility(View.GONE);
					holder.dateTimeRight.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
					holder.deliveryIcon.setVisibility(View.GONE);

					if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
						holder.gsenderName.setVisibility(View.VISIBLE);
						if (message.get("gparticipant").toString().length() > 0) {
							String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
							if (name == null) {
								holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
							} else {
								holder.gsenderName.setText(name);
							}
						}
					}

				} else {
					holder.view_space.setVisibility(View.VISIBLE);
					holder.dateTime.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setVisibility(View.GONE);
					holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

					if (!message.get("msg_id").toString().contains("bl@@")
							|| message.get("rec_id").toString().contains("broad_list")) {
						holder.dateTime.setCompoundDrawablePadding(2);
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					} else {
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
						holder.dateTime.setCompoundDrawablePadding(5);
					}
					if (!message.get("status").equals("1")) {
						if (!message.get("status").equals("2")) {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.red_tick_icon);
						} else {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.green_tick_icon);
						}
					} else {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_tick);
					}

					if (message.get("isread").equals("1")) {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_double_tick);
					}
				}

				if (message.containsKey("thumb")) {
					String fMsg = "";
					if (message.get("thumb") != null)
						fMsg = message.get("thumb").toString();
					String disThumb = "";
					if (message.containsKey("displayThumb") && message.get("displayThumb") != null)
						disThumb = message.get("displayThumb").toString();

					if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + disThumb);
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
					} else {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
								+ message.get("rec_id").toString());
					}
				} else {
					holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
					holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
							+ message.get("rec_id").toString());
				}

				if (message.get("type").equals("join")
						|| message.get("type").equals("change_subject")) {
					holder.chk_chat_listItem.setVisibility(View.GONE);
				} else {
					if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")) {
						holder.chk_chat_listItem.setVisibility(View.VISIBLE);
					} else {
						holder.chk_chat_listItem.setVisibility(View.GONE);
					}
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(null);

				if (statuss.size() > position) {
					holder.chk_chat_listItem.setChecked(statuss.get(position));
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							ChatActivity.delete_item_list.add(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, true);
						} else {
							ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, false);
						}
					}
				});

				holder.video.setVisibility(View.VISIBLE);
				holder.video.setClickable(false);
				holder.videoImage.setVisibility(View.VISIBLE);
				holder.videoImage.setClickable(false);

				// Only the embedded Base64 thumbnail is shown; the video file itself is never
				// decoded for the preview.
				if (message.get("displayThumb") != null && !message.get("displayThumb").equals("")) {
					byte[] decodedString = Base64.decode(message.get("displayThumb").toString(), Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					if (decodedByte != null)
						holder.videoImage.setImageBitmap(decodedByte);
				}

				holder.downloadImage.setClickable(true);

				// Both the play button and the preview carry the same seven-field tag, so either
				// one gives the click logic the same data.
				String mstatus1 = msgDataSource.getMediaStatus(message.get("msg_id").toString());
				holder.downloadImage.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
						message.get("msg").toString() + "," + mstatus1 + "," + message.get("msg_id").toString() + "," + message.get("type") + "," + message.get("rec_id"));
				holder.videoImage.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
						message.get("msg").toString() + "," + mstatus1 + "," + message.get("msg_id").toString() + "," + message.get("type") + "," + message.get("rec_id"));

				// Received videos show the length label; on sent videos it is hidden.
				if (!message.get("pin").equals("1")) {
					holder.tv_videoDuration.setVisibility(View.VISIBLE);
					holder.tv_videoDuration.setClickable(false);
					if (position == 0 || (prevMessage != null && prevMessage.get("pin").equals("1"))) {
						holder.msgItem.setBackgroundResource(R.drawable.incoming);
					} else {
						holder.msgItem.setBackgroundResource(R.drawable.incoming_oval);
					}
				} else {
					holder.tv_videoDuration.setVisibility(View.GONE);
					holder.tv_videoDuration.setClickable(false);
					if (position == 0 || (prevMessage != null && prevMessage.get("pin").equals("0"))) {
						holder.msgItem.setBackgroundResource(R.drawable.outgoing);
					} else {
						holder.msgItem.setBackgroundResource(R.drawable.outgoing_oval);
					}
				}

				// Sent videos: a pin other than "0" gets upload controls, and the case ends before
				// the received handling.
				if (!message.get("pin").equals("0")) {

					holder.view_space.setVisibility(View.VISIBLE);
					// The wheel starts hidden and is shown again below only while an upload runs
					// with network available.
					holder.uploadProgress.setVisibility(View.GONE);

					if (mstatus1.equalsIgnoreCase("") || mstatus1.equalsIgnoreCase("0")) {

						holder.video.setVisibility(View.VISIBLE);
						holder.downloadImage.setVisibility(View.VISIBLE);

						// With no upload row, up_status stays "0", which matches neither branch,
						// so the icon is left unchanged.
						List<UploadFileModel> ufm = uploadFileDataSrc.getUploadStatusById(message.get("msg_id").toString());
						String up_status = "0";
						if (ufm.size() > 0) {
							up_status = ufm.get(0).getUploadStatus();
						}

						if (up_status.equalsIgnoreCase("1")) {

							holder.uploadProgress.setVisibility(View.GONE);
							holder.downloadImage.setImageResource(R.drawable.image_upload_normal);
							holder.downloadImage.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
									message.get("msg").toString() + ",2," + message.get("msg_id").toString() + "," + message.get("type") + "," + message.get("rec_id"));

						} else if (up_status.equalsIgnoreCase("2")) {

							// A running upload with no network is drawn as stopped and retagged
							// with status 2; the table value stays "2".
							if (!checknetwork()) {
								holder.uploadProgress.setVisibility(View.GONE);
								holder.downloadImage.setImageResource(R.drawable.image_upload_normal);
								holder.downloadImage.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
										message.get("msg").toString() + ",2," + message.get("msg_id").toString() + "," + message.get("type") + "," + message.get("rec_id"));
							} else {
								holder.downloadImage.setImageResource(R.drawable.remove_btn_hash);
								holder.uploadProgress.setVisibility(View.VISIBLE);
								holder.uploadProgress.spin();
							}

						}

					} else {
						// A finished upload shows the play icon, and the tap opens the video
						// through the click status in the tag.
						holder.downloadImage.setVisibility(View.VISIBLE);
						holder.downloadImage.setImageResource(R.drawable.play);

						holder.downloadImage.setClickable(false);
						holder.downloadImage.setFocusable(false);
						holder.downloadImage.setFocusableInTouchMode(false);
						holder.video.setVisibility(View.VISIBLE);

						// btype "0" uses the message text itself as the file path; the duration
						// goes into the holder of this row.
						getFileDuration(position, message.get("msg").toString(), message.get("type").toString(), "0", message.get("msg_id").toString(), "video");

					}

					// Attaching a click listener makes a view clickable again, so the
					// setClickable(false) above does not block taps on this button.
					holder.downloadImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							try {
								String _url = v.getTag().toString();

								StringTokenizer st = new StringTokenizer(_url, ",");

								st.nextToken();
								String poss = st.nextToken();
								String name = st.nextToken();
								String clickID = st.nextToken();
								String msgID = st.nextToken();
								String msgType = st.nextToken();
								String jid = st.nextToken();

								// Read at tap time, so it follows changes the upload service made
								// after this row was bound.
								String up_status = uploadFileDataSrc.getUploadStatus(msgID);

								// Click status "1" opens the file whatever the upload status is;
								// everything else restarts or stops the upload.
								if (clickID.equalsIgnoreCase("1")) {

									// For sent videos the name field is the stored path, so it is
									// passed to the FileProvider as is.
									Intent androidIntent = getVideoIntent(name);

									activity.startActivity(androidIntent);
								} else {

									// "1" (stopped) restarts the upload only when a network is
									// available; any other value stops it.
									if (up_status != null && up_status.equalsIgnoreCase("1")) {

										if (checknetwork()) {

											// The table is set to running before the service
											// starts, so a bind in between already shows the
											// upload as running.
											uploadFileDataSrc.updateStatusById(msgID, "2");

											File file = new File(name);

											String root = Environment.getExternalStorageDirectory().toString();

											File imgDir = new File(root + "/birdsbeep/Birdsbeep " + msgType + "/send");

											// As with images, the upload reads the copy in the
											// type's "send" folder, matched by file name only.
											File sdFile = new File(imgDir, file.getName());

											Intent mServiceIntent = new Intent(activity, UploadService.class);
											mServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											mServiceIntent.putExtra("file", sdFile.toString());
											mServiceIntent.putExtra("type", msgType);
											mServiceIntent.putExtra("jid", jid);
											mServiceIntent.putExtra("position", poss);
											mServiceIntent.putExtra("msgId", msgID);

											activity.startService(mServiceIntent);
											ImageView im = (ImageView) v.findViewById(R.id.downloadImage);
											im.setTag(ConstantsData.fileupload_storage + name + "," + Integer.parseInt(poss) + "," +
													name + ",0," + msgID + "," + msgType + "," + jid);

											im.setImageResource(R.drawable.remove_btn_hash);

											im.setVisibility(View.VISIBLE);

											// The wheel on the tapped row is shown only if that
											// row is on screen; otherwise the next bind draws it.
											int wantedPosition = Integer.parseInt(poss);
											int firstPosition = ChatActivity.listView.getFirstVisiblePosition() - ChatActivity.listView.getHeaderViewsCount();
											int wantedChild = wantedPosition - firstPosition;

											if (wantedChild < 0 || wantedChild >= ChatActivity.listView.getChildCount()) {
												Log.w("unbable ", "Unable to get view for desired position, because it's not being displayed on screen.");
											} else {
												playingRow = ChatActivity.listView.getChildAt(wantedChild);
												playingRow.findViewById(R.id.uploadProgress).setVisibility(View.VISIBLE);
											}

										} else {
											Toast.makeText(activity, activity.getResources().getString(R.string.Connecting_to_server), Toast.LENGTH_SHORT).show();
										}

									} else {
										// Marks the upload stopped; the wheel is hidden and the
										// icon reset only if the row is on screen.
										uploadFileDataSrc.updateStatusById(msgID, "1");

										int wantedPosition = Integer.parseInt(poss);
										int firstPosition = ChatActivity.listView.getFirstVisiblePosition() - ChatActivity.listView.getHeaderViewsCount();
										int wantedChild = wantedPosition - firstPosition;

										if (wantedChild < 0 || wantedChild >= ChatActivity.listView.getChildCount()) {
											Log.w("unbable ", "Unable to get view for desired position, because it's not being displayed on screen.");
										} else {
											playingRow = ChatActivity.listView.getChildAt(wantedChild);

											playingRow.findViewById(R.id.uploadProgress).setVisibility(View.GONE);
											ImageView im = (ImageView) v.findViewById(R.id.downloadImage);
											im.setTag(ConstantsData.fileupload_storage + name + "," + Integer.parseInt(poss) + "," +
													name + ",2," + msgID + "," + msgType + "," + jid);
											im.setImageResource(R.drawable.image_upload_normal);
											im.setVisibility(View.VISIBLE);
										}

									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					break;
				}

				holder.view_space.setVisibility(View.GONE);
				holder.downloadImage.setVisibility(View.VISIBLE);
				// Received videos: the media status decides between the download controls and the
				// play icon.
				String media_status = msgDataSource.getMediaStatus(message.get("msg_id").toString());
				// Prints the media status of every received video bind to standard output.
				System.out.println("$$$$$$$$$$$$$$$$$ chat adapter $$$$$$$$$$$$$$$$$$$$$$$$$$$$ " + media_status);
				if (media_status.equalsIgnoreCase("") || media_status.equalsIgnoreCase("0")) {
					String dn_status = getDownloadStatus(message.get("msg_id").toString());
					// Status "1" or no download row shows the stored length text and the download
					// icon.
					if (dn_status.equalsIgnoreCase("1") || dn_status.equalsIgnoreCase("")) {
						String len = message.get("length").toString();
						holder.tv_videoDuration.setText(len);
						holder.downloadImage.setImageResource(R.drawable.image_download_normal);
						holder.uploadProgress.setVisibility(View.GONE);
					} else if (dn_status.equalsIgnoreCase("2")) {
						// A running download keeps click status 2 until download_complete is set;
						// after that both views are retagged with status 1 so a tap plays the
						// file.
						if (!Common.getSetting(activity, "download_complete" + message.get("msg_id").toString(), "").equalsIgnoreCase("1")) {
							holder.downloadImage.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
									message.get("msg").toString() + ",2," + message.get("msg_id").toString() + "," + message.get("type") + "," + message.get("rec_id"));
							holder.downloadImage.setImageResource(R.drawable.remove_btn_hash);
						} else {
							holder.downloadImage.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
									message.get("msg").toString() + ",1," + message.get("msg_id").toString() + "," + message.get("type") + "," + message.get("rec_id"));
							holder.videoImage.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
									message.get("msg").toString() + ",1," + message.get("msg_id").toString() + "," + message.get("type") + "," + message.get("rec_id"));
							holder.downloadImage.setImageResource(R.drawable.play);
							holder.uploadProgress.setVisibility(View.GONE);
						}
					}
				} else {
					// A saved video shows the play icon, and its length is read from the file in
					// the type's media folder (btype "1").
					holder.downloadImage.setImageResource(R.drawable.play);
					holder.uploadProgress.setVisibility(View.GONE);
					getFileDuration(position, message.get("msg").toString(), message.get("type").toString(), "1", message.get("msg_id").toString(), "video");
				}

				// Unlike the image handler, failures here are not caught, so an unparsable tag
				// throws on the UI thread.
				holder.downloadImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String _url = v.getTag().toString();
						StringTokenizer st = new StringTokenizer(_url, ",");
						String data = st.nextToken();
						String poss = st.nextToken();
						String name = st.nextToken();
						String clickID = st.nextToken();
						String msgID = st.nextToken();
						String msgType = st.nextToken();
						String jid = st.nextToken();
						// "0" starts the download, "1" plays the saved file, and anything else
						// stops a running download.
						if (clickID.equalsIgnoreCase("0")) {
							if (checknetwork()) {
								Common.setSetting(activity, msgID, "");
								Intent mServiceIntent = new Intent(activity, FileDownloadServie.class);
								mServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mServiceIntent.putExtra("position", poss);
								mServiceIntent.putExtra("url", data);
								mServiceIntent.putExtra("urlName", name);
								mServiceIntent.putExtra("msgID", msgID);
								mServiceIntent.putExtra("msgType", msgType);
								activity.startService(mServiceIntent);
								ImageView im = (ImageView) v.findViewById(R.id.downloadImage);
								im.setTag(ConstantsData.fileupload_storage + name + "," + Integer.parseInt(poss) + "," +
										name + ",2," + msgID + "," + msgType + "," + jid);
								im.setImageResource(R.drawable.remove_btn_hash);
								im.setVisibility(View.VISIBLE);
								// Creates a download row with status "2", while the image path
								// only changes the status of an existing row.
								downloadFileDataSrc.createFileDownload(msgID, "", "2");
							} else {
								Toast.makeText(activity, activity.getResources().getString(R.string.Connecting_to_server), Toast.LENGTH_SHORT).show();
							}
						} else if (clickID.equalsIgnoreCase("1")) {
							// stop any playing audio before opening the video
							if (ChatActivity.mp != null && ChatActivity.mp.isPlaying()) {
								ChatActivity.mp.stop();
								// The player is stopped and replaced before the video opens, so
								// audio never plays over it.
								cleanup();
								int wantedPosition = Integer.parseInt(poss);
								int firstPosition = ChatActivity.listView.getFirstVisiblePosition() - ChatActivity.listView.getHeaderViewsCount();
								int wantedChild = wantedPosition - firstPosition;
								if (wantedChild < 0 || wantedChild >= ChatActivity.listView.getChildCount()) {
									Log.w("unbable ", "Unable to get view for desired position, because it's not being displayed on screen.");
									return;
								}
								playingRow = ChatActivity.listView.getChildAt(wantedChild);
								// Clearing lastClick makes the next audio tap start fresh instead
								// of trying to resume or reset the stopped message.
								Common.setSetting(activity, "lastClick", "");
								ImageView im = (ImageView) playingRow.findViewById(R.id.audio);
								if (im != null) {
									im.setImageResource(R.drawable.mviewer_play);
								}
								SeekBar sb = (SeekBar) playingRow.findViewById(R.id.songProgressBar);
								if (sb != null) {
									sb.setProgress(0);
									sb.setMax(100);
								}
							}
							try {
								// Only names that stay inside the video folder are opened; others
								// are skipped silently.
								File videoDir = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep video");
								if (isInside(videoDir, new File(videoDir, name))) {
									String movieUrl = Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep video/" + name;
									activity.startActivity(getVideoIntent(movieUrl));
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.ToastCenter(activity, activity.getResources().getString(R.string.Please_install_the_video_players_to_this_video));
							}
							// The tag is rewritten with click status 1 even if no player could be
							// opened, so the next tap tries to play again.
							v.findViewById(R.id.downloadImage).setTag(ConstantsData.fileupload_storage + name + "," + Integer.parseInt(poss) + "," +
									name + ",1," + msgID + "," + msgType + "," + jid);
						} else {
							// Stop marks the download as stopped in settings and in the table,
							// then resets the button if the row is on screen.
							Common.setSetting(activity, msgID, "1");
							downloadFileDataSrc.chageDownloadStatusById(msgID, "1");
							int wantedPosition = Integer.parseInt(poss);
							int firstPosition = ChatActivity.listView.getFirstVisiblePosition() - ChatActivity.listView.getHeaderViewsCount();
							int wantedChild = wantedPosition - firstPosition;
							if (wantedChild < 0 || wantedChild >= ChatActivity.listView.getChildCount()) {
								Log.w("unbable ", "Unable to get view for desired position, because it's not being displayed on screen.");
							} else {
								playingRow = ChatActivity.listView.getChildAt(wantedChild);
								playingRow.findViewById(R.id.uploadProgress).setVisibility(View.GONE);
								ImageView im = (ImageView) v.findViewById(R.id.downloadImage);
								im.setTag(ConstantsData.fileupload_storage + name + "," + Integer.parseInt(poss) + "," +
										name + ",0," + msgID + "," + msgType + "," + jid);
								im.setImageResource(R.drawable.image_download_normal);
								im.setVisibility(View.VISIBLE);
							}
						}
					}
				});

				break;
			}

			case 4: {

				// Gives the download progress bar a per-message tag, for example "abc123progress".
				holder.adprogress_progressBar.setTag(message.get("msg_id").toString() + "progress");

				// cancellayout is tagged with the bare message id.
				holder.cancellayout.setTag(message.get("msg_id").toString());

				holder.mainItem.setTag(position + ","
						+ message.get("msg_id") + "," + message.get("msg").toString());

				holder.deliveryIcon.setTag(message.get("msg_id"));

				holder.mainItem.setLayoutParams(params);

				if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.messages.setTag("0," + message.get("type"));
				} else {
					holder.messages.setTag("1," + message.get("type"));
				}

				if (previousDate == 0) {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				} else if (previousDate == previousCal.getTime().getDate()) {
					holder.sectionLayout.setVisibility(View.GONE);
				} else {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				}

				if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.view_space.setVisibility(View.GONE);
					holder.dateTime.setVisibility(View.GONE);
					holder.dateTimeRight.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
					holder.deliveryIcon.setVisibility(View.GONE);

					if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
						holder.gsenderName.setVisibility(View.VISIBLE);
						if (message.get("gparticipant").toString().length() > 0) {
							String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
							if (name == null) {
								holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
							} else {
								holder.gsenderName.setText(name);
							}
						}
					}

				} else {
					holder.view_space.setVisibility(View.VISIBLE);
					holder.dateTime.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setVisibility(View.GONE);
					holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

					if (!message.get("msg_id").toString().contains("bl@@")
							|| message.get("rec_id").toString().contains("broad_list")) {
						holder.dateTime.setCompoundDrawablePadding(2);
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					} else {
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
						holder.dateTime.setCompoundDrawablePadding(5);
					}

					if (!message.get("status").equals("1")) {
						if (!message.get("status").equals("2")) {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.red_tick_icon);
						} else {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.green_tick_icon);
						}
					} else {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_tick);
					}

					if (message.get("isread").equals("1")) {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_double_tick);
					}
					holder.gsenderName.setVisibility(View.GONE);
				}

				if (message.containsKey("thumb")) {
					String fMsg = "";
					if (message.get("thumb") != null)
						fMsg = message.get("thumb").toString();
					String disThumb = "";
					if (message.get("displayThumb") != null)
						disThumb = message.get("displayThumb").toString();

					if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + disThumb);
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
					} else {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
								+ message.get("rec_id").toString());
					}
				} else {
					holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
					holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
							+ message.get("rec_id").toString());
				}

				if (message.get("type").equals("join")
						|| message.get("type").equals("change_subject")) {
					holder.chk_chat_listItem.setVisibility(View.GONE);
				} else {
					if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")) {
						holder.chk_chat_listItem.setVisibility(View.VISIBLE);
					} else {
						holder.chk_chat_listItem.setVisibility(View.GONE);
					}
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(null);

				if (statuss.size() > position) {
					holder.chk_chat_listItem.setChecked(statuss.get(position));
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							ChatActivity.delete_item_list.add(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, true);
						} else {
							ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, false);
						}
					}
				});

				// The seek bar is shown but disabled, so it only displays progress here.
				holder.songProgressBar.setVisibility(View.VISIBLE);
				holder.songProgressBar.setClickable(false);
				holder.songProgressBar.setFocusable(false);
				holder.songProgressBar.setEnabled(false);
				holder.tv_audioDuration.setVisibility(View.VISIBLE);
				holder.audioplayer.setVisibility(View.VISIBLE);
				holder.audio.setVisibility(View.VISIBLE);

				// The stored length text is shown first; getFileDuration below may replace or hide
				// it.
				if (message != null && message.containsKey("length")) {
					String len = message.get("length").toString();
					holder.tv_audioDuration.setText(len);
				}

				// The same adapter-wide listener serves every audio row and always works on the
				// shared player.
				holder.songProgressBar.setOnSeekBarChangeListener(seekbarChangeListner);

				// reset the player row when playback ends
				if (ChatActivity.mp != null) {
					// Set on the player object current at bind time. cleanup() swaps in a new
					// player with no listener until another audio row is bound.
					ChatActivity.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mediaplayer) {
							if (ChatActivity.mp != null) {
								// At completion the player normally reports not playing, so this
								// stop and cleanup run only if playback was restarted meanwhile.
								if (ChatActivity.mp.isPlaying()) {
									ChatActivity.mp.stop();
									cleanup();
								}
								// On completion, the row in playingRow is reset to the play icon with zero
								// progress.
								if (playingRow != null) {
									voiceclick = 0;
									// Tells playAudioFile that the next tap on the same message
									// must start from the beginning instead of resuming.
									Common.setSetting(activity, "complete_audio", "yes");
									((ImageView) playingRow.findViewById(R.id.audio)).setImageResource(R.drawable.mviewer_play);
									SeekBar seekBar = (SeekBar) playingRow.findViewById(R.id.songProgressBar);
									seekBar.setProgress(0);
									seekBar.setMax(100);
									updateProgressBar();
								}
							}
						}
					});
				}

				// The play button and seek bar get six comma fields; audio_cancel adds rec_id as a
				// seventh for the upload service.
				String mstatus = msgDataSource.getMediaStatus(message.get("msg_id").toString());
				holder.audio.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
						message.get("msg").toString() + "," + mstatus + "," + message.get("msg_id").toString() + "," + message.get("type").toString());
				holder.songProgressBar.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
						message.get("msg").toString() + "," + mstatus + "," + message.get("msg_id").toString() + "," + message.get("type").toString());
				// For example "<storage>a.m4a,5,a.m4a,0,abc123,voice,x@y"; the cancel handler
				// reads the last field as the receiver.
				holder.audio_cancel.setTag(ConstantsData.fileupload_storage + message.get("msg").toString() + "," + position + "," +
						message.get("msg").toString() + "," + mstatus + "," + message.get("msg_id").toString() + "," + message.get("type").toString() + "," + message.get("rec_id"));

				// Audio rows decide sent or received from rec_id, not from pin. A receiver other
				// than this user means the message was sent from here.
				if (!message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					// own audio message: upload state
					holder.msgItem.setBackgroundResource(R.drawable.outgoing);
					holder.view_space.setVisibility(View.VISIBLE);
					holder.audio.setClickable(true);

					// Unlike images, the status is read with getUploadStatus, which may return
					// null; null takes the same path as "1".
					String up_status = uploadFileDataSrc.getUploadStatus(message.get("msg_id").toString());
					// "1" means stopped: the player is shown and the cancel row hidden. "2" means
					// running: the player is hidden and the cancel row with progress is shown.
					if (up_status != null && up_status.equalsIgnoreCase("1")) {
						holder.audioSend.setVisibility(View.VISIBLE);
						holder.cancellayout.setVisibility(View.GONE);
						// btype "0" with an empty chattype makes getFileDuration hide the length
						// label; it is shown again with the stored length before the case ends.
						getFileDuration(position, message.get("msg").toString(), message.get("type").toString(), "0", message.get("msg_id").toString(), "");
					} else if (up_status != null && up_status.equalsIgnoreCase("2")) {
						holder.songProgressBar.setVisibility(View.GONE);
						holder.cancellayout.setVisibility(View.VISIBLE);
						holder.audio.setVisibility(View.GONE);
						holder.adprogress_progressBar.setVisibility(View.VISIBLE);
						holder.audio_cancel.setImageResource(R.drawable.inline_audio_cancel_normal);
					} else {
						holder.audioSend.setVisibility(View.VISIBLE);
						holder.cancellayout.setVisibility(View.GONE);
						getFileDuration(position, message.get("msg").toString(), message.get("type").toString(), "0", message.get("msg_id").toString(), "");
					}

					// Restarts a stopped upload, or marks a running one stopped, then rebinds the
					// list so every row is redrawn from the tables.
					holder.audio_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								String _url = v.getTag().toString();

								StringTokenizer st = new StringTokenizer(_url, ",");

								st.nextToken();
								String poss = st.nextToken();
								String name = st.nextToken();
								st.nextToken();
								String msgID = st.nextToken();
								String msgType = st.nextToken();
								String jid = st.nextToken();
								int wantedPosition = Integer.parseInt(poss);

								// Resolves playingRow by absolute position through
								// ChatActivity.getViewByPosition rather than by the child-index
								// arithmetic the other handlers use.
								playingRow = ChatActivity.getViewByPosition(wantedPosition, ChatActivity.listView);

								// findViewWithTag on a view returns that view when its own tag
								// equals the one given, so vt is the tapped button.
								ImageView vt = (ImageView) v.findViewWithTag(v.getTag());

								// The upload table decides the action, so repeated taps alternate
								// between restarting and stopping as the status changes.
								String up_status = uploadFileDataSrc.getUploadStatus(msgID);
								if (up_status != null && up_status.equalsIgnoreCase("1")) {
									if (checknetwork()) {

										v.setVisibility(View.VISIBLE);
										vt.setImageResource(R.drawable.inline_audio_cancel_normal);

										File file = new File(name);

										String root = Environment.getExternalStorageDirectory().toString();

										File imgDir = new File(root + "/birdsbeep/Birdsbeep " + msgType + "/send");

										File sdFile = new File(imgDir, file.getName());
										Intent mServiceIntent = new Intent(activity, UploadService.class);
										mServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mServiceIntent.putExtra("file", sdFile.toString());
										mServiceIntent.putExtra("type", msgType);
										mServiceIntent.putExtra("jid", jid);
										mServiceIntent.putExtra("position", poss);
										mServiceIntent.putExtra("msgId", msgID);

										activity.startService(mServiceIntent);

										uploadFileDataSrc.updateStatusById(msgID, "2");

									} else {
										Toast.makeText(activity, activity.getResources().getString(R.string.Connecting_to_server), Toast.LENGTH_SHORT).show();
									}
								} else {

									// Stop marks the upload stopped both in the table and in
									// settings.
									uploadFileDataSrc.updateStatusById(msgID, "1");

									Common.setSetting(activity, msgID, "1");

									vt.setImageResource(R.drawable.image_upload_normal);
								}
								// The rebind redraws every row, so the visibility of the cancel
								// row and the player follows the new status at once.
								try {
									notifyDataSetChanged();
								} catch (IllegalStateException e) {}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// Sent audio plays from the path stored in the message (btype "") without a
					// read receipt.
					holder.audio.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								String _url = v.getTag().toString();

								StringTokenizer st = new StringTokenizer(_url, ",");

								String data = st.nextToken();
								String poss = st.nextToken();
								String name = st.nextToken();
								String clickID = st.nextToken();
								String msgID = st.nextToken();
								String msgType = st.nextToken();

								// The click status from the tag is passed along, but playAudioFile
								// decides between start, pause and resume from lastClick and
								// voiceclick.
								playAudioFile(v, data, poss, name, clickID, msgID, msgType, "");

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					holder.tv_audioDuration.setVisibility(View.VISIBLE);

					// The stored length is shown whatever getFileDuration did above, so a sent
					// audio row always shows it.
					String length = message.get("length").toString();

					holder.tv_audioDuration.setText(length);

					// Sent audio ends here; the code below applies only to received audio.
					break;
				}

				// received audio message: download state
				holder.msgItem.setBackgroundResource(R.drawable.incoming);
				holder.view_space.setVisibility(View.GONE);
				holder.audio.setClickable(true);

				holder.adprogress_progressBar.setVisibility(View.GONE);
				// "" or "0" means the file is not on the device yet, so download controls and the
				// mic icon are shown.
				if (mstatus.equalsIgnoreCase("") || mstatus.equalsIgnoreCase("0")) {

					holder.audioSend.setVisibility(View.GONE);
					holder.cancellayout.setVisibility(View.VISIBLE);
					holder.audio_cancel.setVisibility(View.VISIBLE);

					holder.audio_cancel.setImageResource(R.drawable.image_download_normal);

					holder.img_audio_mic.setVisibility(View.VISIBLE);

					// "cancle" plus the message id is the toggle audio_cancel reads: "1" means a
					// download was started from that button.
					Common.setSetting(activity, "cancle" + message.get("msg_id").toString(), "");

					// The download table decides whether the player, the cancel row or the plain
					// download button is shown.
					String dn_status = getDownloadStatus(message.get("msg_id").toString());

					// Status "1" shows the player and hides the cancel row; "2" shows the cancel
					// icon with a progress bar.
					if (dn_status.equalsIgnoreCase("1")) {

						holder.cancellayout.setVisibility(View.VISIBLE);
						holder.audio_cancel.setImageResource(R.drawable.image_download_normal);
						holder.adprogress_progressBar.setVisibility(View.GONE);
						holder.audioSend.setVisibility(View.VISIBLE);
						holder.cancellayout.setVisibility(View.GONE);

					} else if (dn_status.equalsIgnoreCase("2")) {

						holder.cancellayout.setVisibility(View.VISIBLE);
						holder.audio_cancel.setImageResource(R.drawable.inline_audio_cancel_normal);
						holder.adprogress_progressBar.setVisibility(View.VISIBLE);

					}

				} else {
					holder.audioSend.setVisibility(View.VISIBLE);
					holder.cancellayout.setVisibility(View.GONE);
					// Saved audio reads its length from the file in the type's media folder (btype
					// "1").
					getFileDuration(position, message.get("msg").toString(), message.get("type").toString(), "1", message.get("msg_id").toString(), "");
				}

				// Toggles the download through the "cancle" flag: a start tap sets it to "1" and
				// the next tap stops the download and clears it.
				holder.audio_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String _url = v.getTag().toString();

							StringTokenizer st = new StringTokenizer(_url, ",");

							// The first field is the full source URL handed to the download
							// service.
							String data = st.nextToken();
							String poss = st.nextToken();
							String name = st.nextToken();
							st.nextToken();
							String msgID = st.nextToken();
							String msgType = st.nextToken();

							int wantedPosition = Integer.parseInt(poss);

							int firstPosition = ChatActivity.listView.getFirstVisiblePosition() - ChatActivity.listView.getHeaderViewsCount();
							int wantedChild = wantedPosition - firstPosition;

							// When the row is not on screen the tap does nothing, not even start a
							// download.
							if (wantedChild < 0 || wantedChild >= ChatActivity.listView.getChildCount()) {
								Log.w("unbable ", "Unable to get view for desired position, because it's not being displayed on screen.");
							} else {
								playingRow = ChatActivity.listView.getChildAt(wantedChild);

								// The cancel icon and progress bar are taken from the resolved
								// row, not from the tapped view.
								ImageView vt = (ImageView) playingRow.findViewById(R.id.audio_cancel);
								ProgressBar pr = (ProgressBar) playingRow.findViewById(R.id.adprogress_progressBar);

								Log.i("Cancel iiiiiiiiiiiid", Common.getSetting(activity, "cancle" + msgID, ""));
								// a second tap on a running download cancels it
								if (Common.getSetting(activity, "cancle" + msgID, "").equalsIgnoreCase("1")) {

									Common.setSetting(activity, msgID, "1");
									vt.setImageResource(R.drawable.image_download_normal);
									pr.setVisibility(View.GONE);

									Common.setSetting(activity, "cancle" + msgID, "");

									downloadFileDataSrc.chageDownloadStatusById(msgID, "1");

								} else {

									// Start: shows the cancel icon and progress, starts the
									// service, sets the toggle flag and marks the row running.
									vt.setImageResource(R.drawable.inline_audio_cancel_normal);
									pr.setVisibility(View.VISIBLE);

									Intent mServiceIntent = new Intent(activity, FileDownloadServie.class);
									mServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mServiceIntent.putExtra("position", poss);
									mServiceIntent.putExtra("url", data);
									mServiceIntent.putExtra("urlName", name);
									mServiceIntent.putExtra("msgID", msgID);
									mServiceIntent.putExtra("msgType", msgType);
									activity.startService(mServiceIntent);

									// Set after the service starts, so the next tap takes the stop
									// branch.
									Common.setSetting(activity, "cancle" + msgID, "1");

									downloadFileDataSrc.chageDownloadStatusById(msgID, "2");

								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// Playing received audio also sends a read receipt for that message to the chat
				// partner.
				holder.audio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String _url = v.getTag().toString();

							StringTokenizer st = new StringTokenizer(_url, ",");

							String data = st.nextToken();
							String pos = st.nextToken();
							String name = st.nextToken();
							String clickID = st.nextToken();
							String msgID = st.nextToken();
							String msgType = st.nextToken();

							// The rebind request comes before playAudioFile, which then finds the
							// tapped row among the visible children.
							try {
								notifyDataSetChanged();
							} catch (IllegalStateException e) {

							}

							// btype "1" builds the path from the type's media folder and the file
							// name.
							playAudioFile(v, data, pos, name, clickID, msgID, msgType, "1");

							// The receipt goes out only with a connected and authenticated
							// connection; otherwise nothing is queued and no receipt is sent
							// later.
							if (MyService.connection != null &&
									MyService.connection.isConnected() &&
									MyService.connection.isAuthenticated()) {
								MyService.sendReadMessage(jid, msgID);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				holder.gsenderName.setVisibility(View.GONE);

				break;
			}

			case 5: {

				// View type 5 covers three kinds: shared locations, location alerts
				// ("juniorLocation") and call log entries ("audio_call").
				if (!message.get("type").toString().equalsIgnoreCase("audio_call")) {

					// Any type other than juniorLocation and audio_call gets the shared-location
					// layout.
					if (!message.get("type").toString().equalsIgnoreCase("juniorLocation")) {
						// shared location
						holder.mainItem.setTag(position + ","
								+ message.get("msg_id") + "," + message.get("msg").toString());

						holder.deliveryIcon.setTag(message.get("msg_id"));

						holder.mainItem.setLayoutParams(params);

						if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
							holder.messages.setTag("0," + message.get("type"));
						} else {
							holder.messages.setTag("1," + message.get("type"));
						}
						if (previousDate == 0) {
							holder.sectionLayout.setVisibility(View.VISIBLE);
							holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
						} else if (previousDate == previousCal.getTime().getDate()) {
							holder.sectionLayout.setVisibility(View.GONE);
						} else {
							holder.sectionLayout.setVisibility(View.VISIBLE);
							holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
						}

						if (message.get("rec_id").toString().split("/")[0]
								.equals(Common.getSetting(activity, "user", "").split("/")[0])) {
							holder.view_space.setVisibility(View.GONE);
							holder.dateTime.setVisibility(View.GONE);
							holder.dateTimeRight.setVisibility(View.VISIBLE);
							holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
							holder.deliveryIcon.setVisibility(View.GONE);

							if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
								holder.gsenderName.setVisibility(View.VISIBLE);
								if (message.get("gparticipant").toString().length() > 0) {
									String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
									if (name == null) {
										holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
									} else {
										holder.gsenderName.setText(name);
									}
								}
							}
						} else {
							holder.view_space.setVisibility(View.VISIBLE);
							holder.dateTime.setVisibility(View.VISIBLE);
							holder.dateTimeRight.setVisibility(View.GONE);
							holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

							if (!message.get("msg_id").toString().contains("bl@@")
									|| message.get("rec_id").toString().contains("broad_list")) {
								holder.dateTime.setCompoundDrawablePadding(2);
								holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							} else {
								holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
								holder.dateTime.setCompoundDrawablePadding(5);
							}

							if (!message.get("status").equals("1")) {
								if (!message.get("status").equals("2")) {
									holder.deliveryIcon.setVisibility(View.VISIBLE);
									holder.deliveryIcon.setImageResource(R.drawable.red_tick_icon);
								} else {
									holder.deliveryIcon.setVisibility(View.VISIBLE);
									holder.deliveryIcon.setImageResource(R.drawable.green_tick_icon);
								}
							} else {
								holder.deliveryIcon.setVisibility(View.VISIBLE);
								holder.deliveryIcon.setImageResource(R.drawable.green_tick);
							}

							if (message.get("isread").equals("1")) {
								holder.deliveryIcon.setVisibility(View.VISIBLE);
								holder.deliveryIcon.setImageResource(R.drawable.green_double_tick);
							}

							long diff = System.currentTimeMillis() - Long.valueOf(message.get("time_stamp").toString());
							String msgStatus = (String) message.get("status");

							if (TimeUnit.MILLISECONDS.toSeconds(diff) >= 100 && msgStatus.equals("0")) {
								holder.deliveryIcon.setVisibility(View.VISIBLE);
								holder.deliveryIcon.setVisibility(View.VISIBLE);
								holder.deliveryIcon.setImageResource(R.drawable.resend);
								holder.deliveryIcon.setClickable(true);
								holder.deliveryIcon.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										String[] resendArray = v.getTag().toString().split("\\$");
										new AlertDialog.Builder(activity)
												.setTitle(activity.getResources().getString(R.string.Message_Failed))
												.setMessage(activity.getResources().getString(R.string.Do_you_want_to_send_this_message_again))
												.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														Common.ReSendMessage(resendArray[5], resendArray[1], resendArray[2], resendArray[3], activity);
													}
												})
												.setNeutralButton("Delete", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														MessageDataSource dataSource =
																new MessageDataSource(activity.getApplicationContext());
														dataSource.deleteMsg(resendArray[3], "");
														ChatActivity.msgList.remove(Integer.parseInt(resendArray[0]));
														try {
															ChatActivity.cAdapter.notifyDataSetChanged();
														} catch (IllegalStateException e) {}
													}
												})
												.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
													}
												})
												.setIcon(android.R.drawable.ic_dialog_alert)
												.show();
									}
								});
							}
							holder.gsenderName.setVisibility(View.GONE);
						}

						if (message.containsKey("thumb")) {
							String fMsg = "";
							if (message.get("thumb") != null)
								fMsg = message.get("thumb").toString();
							String disThumb = "";
							if (message.get("displayThumb") != null)
								disThumb = message.get("displayThumb").toString();

							if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
								holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
										+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
										+ message.get("thumb").toString() + "$" + disThumb);
								holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
										+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
										+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
							} else {
								holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
										+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
								holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
										+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
										+ message.get("rec_id").toString());
							}
						} else {
							holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
							holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
									+ message.get("rec_id").toString());
						}

						if (message.get("type").equals("join")
								|| message.get("type").equals("change_subject")) {
							holder.chk_chat_listItem.setVisibility(View.GONE);
						} else {
							if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")) {
								holder.chk_chat_listItem.setVisibility(View.VISIBLE);
							} else {
								holder.chk_chat_listItem.setVisibility(View.GONE);
							}
						}

						holder.chk_chat_listItem.setOnCheckedChangeListener(null);

						if (statuss.size() > position) {
							holder.chk_chat_listItem.setChecked(statuss.get(position));
						}

						holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									ChatActivity.delete_item_list.add(buttonView.getTag().toString());
									if (statuss.size() > position)
										statuss.set(position, true);
								} else {
									ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
									if (statuss.size() > position)
										statuss.set(position, false);
								}
							}
						});

						// message format: name|address|lat|lng
						String data_map = message.get("msg").toString();
						// The message needs at least four "|" parts; fewer throw
						// ArrayIndexOutOfBoundsException and the row fails to bind.
						String lname = data_map.split("\\|")[0];
						String address = data_map.split("\\|")[1];
						String lat = data_map.split("\\|")[2];
						String lng = data_map.split("\\|")[3];

						// Example tag: "12.97,77.59,Home Main Road". The click handler splits on
						// commas, so a comma inside the name or address cuts the label short.
						holder.location_layout.setTag(lat + "," + lng + "," + lname + " " + address);

						// Name and address are joined with no separator between them.
						holder.location.setText(lname + address);

						// The thumb field holds a Base64 map snapshot. An empty field leaves the
						// image that was already in the view.
						if (message.get("thumb") != null && !message.get("thumb").equals("")) {

							byte[] decodedString = Base64.decode(message.get("thumb").toString(), Base64.DEFAULT);
							Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

							if (decodedByte != null)
								holder.location_image.setImageBitmap(decodedByte);
						}

						// Overrides any earlier background with the plain incoming or outgoing
						// bubble; location rows never use the oval.
						holder.msgItem.setBackgroundResource(!message.get("rec_id").toString().split("/")[0]
								.equals(Common.getSetting(activity, "user", "").split("/")[0])
								? R.drawable.outgoing : R.drawable.incoming);

						// Opens the point in the installed maps app if there is one, otherwise in
						// JuniorLocationOnMap.
						holder.location_layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Looks up the maps package by name; a missing package throws and
								// selects the in-app map.
								PackageManager packageManager = activity.getPackageManager();
								boolean installedMaps;
								try {
									// getPackageInfo throws NameNotFoundException when the package
									// is not installed, which the catch below turns into false.
									packageManager.getPackageInfo("com.google.android.apps.maps", 0);
									installedMaps = true;
								} catch (Exception e) {
									e.printStackTrace();
									installedMaps = false;
								}
								if (installedMaps) {
									String latlng = v.getTag().toString();
									// For example, the tag "12.97,77.59,Home Road" becomes
									// "geo:0,0?q=12.97,77.59(Home Road)", which drops a pin
									// labelled with the third field.
									String geoCode = "geo:0,0?q=" + latlng.split(",")[0] + "," + latlng.split(",")[1] + "(" +
											latlng.split(",")[2] + ")";
									Intent sendLocationToMap = new Intent(Intent.ACTION_VIEW, Uri.parse(geoCode));
									activity.startActivity(sendLocationToMap);
								} else if (!installedMaps) {
									// The fallback passes the label as "jid" and the full
									// "lat,lng,label" as current_pos.
									String latlng = v.getTag().toString();
									Intent intent = new Intent(activity, JuniorLocationOnMap.class);
									intent.putExtra("jid", latlng.split(",")[2]);
									intent.putExtra("current_pos", latlng.split(",")[0] + "," + latlng.split(",")[1] + "," + latlng.split(",")[2]);
									activity.startActivity(intent);
								}
							}
						});

						// The time is set on dateTime again on every location bind, whichever
						// direction view is currently visible.
						holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

						if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
							holder.view_space.setVisibility(View.GONE);
						} else {
							holder.view_space.setVisibility(View.VISIBLE);
						}

					} else {
						// location alert
						holder.mainItem.setTag(position + ","
								+ message.get("msg_id") + "," + message.get("msg").toString());
						holder.deliveryIcon.setTag(message.get("msg_id"));

						holder.mainItem.setLayoutParams(params);

						if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
							holder.messages.setTag("0," + message.get("type"));
						} else {
							holder.messages.setTag("1," + message.get("type"));
						}

						// the date header is never shown for this message type
						if (previousDate == 0) {
							holder.sectionLayout.setVisibility(View.GONE);
							holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
						} else if (previousDate == previousCal.getTime().getDate()) {
							holder.sectionLayout.setVisibility(View.GONE);
						} else {
							holder.sectionLayout.setVisibility(View.GONE);
							holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
						}

						holder.view_space.setVisibility(View.GONE);
						holder.dateTime.setVisibility(View.GONE);
						holder.dateTimeRight.setVisibility(View.VISIBLE);
						holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
						holder.deliveryIcon.setVisibility(View.GONE);

						if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
							holder.gsenderName.setVisibility(View.VISIBLE);
							if (message.get("gparticipant").toString().length() > 0) {
								String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
								if (name == null) {
									holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
								} else {
									holder.gsenderName.setText(name);
								}
							}
						}

						if (message.containsKey("thumb")) {
							String fMsg = "";
							if (message.get("thumb") != null)
								fMsg = message.get("thumb").toString();
							String disThumb = "";
							if (message.get("displayThumb") != null)
								disThumb = message.get("displayThumb").toString();

							if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
								holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
										+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
										+ message.get("thumb").toString() + "$" + disThumb);
								holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
										+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
										+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
							} else {
								holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
										+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
								holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
										+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
										+ message.get("rec_id").toString());
							}
						} else {
							holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
							holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
									+ message.get("rec_id").toString());
						}

						if (message.get("type").equals("join")
								|| message.get("type").equals("change_subject")) {
							holder.chk_chat_listItem.setVisibility(View.GONE);
						} else {
							if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")) {
								holder.chk_chat_listItem.setVisibility(View.VISIBLE);
							} else {
								holder.chk_chat_listItem.setVisibility(View.GONE);
							}
						}

						holder.chk_chat_listItem.setOnCheckedChangeListener(null);

						if (statuss.size() > position) {
							holder.chk_chat_listItem.setChecked(statuss.get(position));
						}

						holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									ChatActivity.delete_item_list.add(buttonView.getTag().toString());
									if (statuss.size() > position)
										statuss.set(position, true);
								} else {
									ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
									if (statuss.size() > position)
										statuss.set(position, false);
								}
							}
						});

						// message format: text|lat|lng
						String data_map = message.get("msg").toString();

						// The alert text fills both the label and the tag's third field, which
						// becomes the pin label or the map screen's jid.
						String messa = data_map.split("\\|")[0];
						String lat = data_map.split("\\|")[1];
						String lng = data_map.split("\\|")[2];
						holder.location_layout.setTag(lat + "," + lng + "," + messa);
						holder.location.setText(messa);
						// Alerts show a fixed warning icon instead of a map snapshot.
						holder.location_image.setImageResource(R.drawable.warning_icon);

						holder.msgItem.setBackgroundResource(!message.get("rec_id").toString().split("/")[0]
								.equals(Common.getSetting(activity, "user", "").split("/")[0])
								? R.drawable.outgoing : R.drawable.incoming);

						holder.location_layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								PackageManager packageManager = activity.getPackageManager();
								boolean installedMaps;
								try {
									packageManager.getPackageInfo("com.google.android.apps.maps", 0);
									installedMaps = true;
								} catch (Exception e) {
									e.printStackTrace();
									installedMaps = false;
								}

								if (installedMaps) {
									String latlng = v.getTag().toString();
									String geoCode = "geo:0,0?q=" + latlng.split(",")[0] + "," + latlng.split(",")[1] + "(" +
											latlng.split(",")[2] + ")";
									Intent sendLocationToMap = new Intent(Intent.ACTION_VIEW, Uri.parse(geoCode));
									activity.startActivity(sendLocationToMap);
								} else if (!installedMaps) {
									String latlng = v.getTag().toString();
									Intent i = new Intent(activity, JuniorLocationOnMap.class);
									i.putExtra("jid", latlng.split(",")[2]);
									i.putExtra("current_pos", latlng.split(",")[0] + "," + latlng.split(",")[1] + "," + latlng.split(",")[2]);
									activity.startActivity(i);
								}
							}
						});

						holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

						if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
							holder.view_space.setVisibility(View.GONE);
						} else {
							holder.view_space.setVisibility(View.VISIBLE);
						}
					}

				} else {
					// audio call log entry
					holder.mainItem.setTag(position + ","
							+ message.get("msg_id") + "," + message.get("msg").toString());

					holder.deliveryIcon.setTag(message.get("msg_id"));

					holder.mainItem.setLayoutParams(params);

					if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
						holder.messages.setTag("0," + message.get("type"));
					} else {
						holder.messages.setTag("1," + message.get("type"));
					}
					if (previousDate == 0) {
						holder.sectionLayout.setVisibility(View.VISIBLE);
						holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
					} else if (previousDate == previousCal.getTime().getDate()) {
						holder.sectionLayout.setVisibility(View.GONE);
					} else {
						holder.sectionLayout.setVisibility(View.VISIBLE);
						holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
					}

					if (message.get("rec_id").toString().split("/")[0]
							.equals(Common.getSetting(activity, "user", "").split("/")[0])) {
						holder.view_space.setVisibility(View.GONE);
						holder.dateTime.setVisibility(View.GONE);
						holder.dateTimeRight.setVisibility(View.VISIBLE);
						holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
						holder.deliveryIcon.setVisibility(View.GONE);

						if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
							holder.gsenderName.setVisibility(View.VISIBLE);
							if (message.get("gparticipant").toString().length() > 0) {
								String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
								if (name == null) {
									holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
								} else {
									holder.gsenderName.setText(name);
								}
							}
						}
					} else {
						holder.view_space.setVisibility(View.VISIBLE);
						holder.dateTime.setVisibility(View.VISIBLE);
						holder.dateTimeRight.setVisibility(View.GONE);
						holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

						if (!message.get("msg_id").toString().contains("bl@@")
								|| message.get("rec_id").toString().contains("broad_list")) {
							holder.dateTime.setCompoundDrawablePadding(2);
							holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						} else {
							holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
							holder.dateTime.setCompoundDrawablePadding(5);
						}
						holder.deliveryIcon.setVisibility(View.GONE);
						holder.gsenderName.setVisibility(View.GONE);
					}

					if (message.containsKey("thumb")) {
						String fMsg = "";
						if (message.get("thumb") != null)
							fMsg = message.get("thumb").toString();
						String disThumb = "";
						if (message.get("displayThumb") != null)
							disThumb = message.get("displayThumb").toString();

						if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
							holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
									+ message.get("thumb").toString() + "$" + disThumb);
							holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
									+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
						} else {
							holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
							holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
									+ message.get("rec_id").toString());
						}
					} else {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
								+ message.get("rec_id").toString());
					}

					if (message.get("type").equals("join")
							|| message.get("type").equals("change_subject")) {
						holder.chk_chat_listItem.setVisibility(View.GONE);
					} else {
						if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")) {
							holder.chk_chat_listItem.setVisibility(View.VISIBLE);
						} else {
							holder.chk_chat_listItem.setVisibility(View.GONE);
						}
					}

					holder.chk_chat_listItem.setOnCheckedChangeListener(null);

					if (statuss.size() > position) {
						holder.chk_chat_listItem.setChecked(statuss.get(position));
					}

					holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								ChatActivity.delete_item_list.add(buttonView.getTag().toString());
								if (statuss.size() > position)
									statuss.set(position, true);
							} else {
								ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
								if (statuss.size() > position)
									statuss.set(position, false);
							}
						}
					});

					// The length value must be present; a missing key throws when toString is
					// called on null.
					String msg = message.get("msg").toString();
					String lengtjh = message.get("length").toString();
					// A non-empty length is shown under the message, for example "Outgoing call"
					// on one line and "02:15" on the next; "DENIED" with no length shows "Call
					// Rejected".
					if (!lengtjh.equals("")) {
						holder.location.setText(msg + "\n" + message.get("length").toString());
					} else if (!msg.equals("DENIED")) {
						holder.location.setText(msg);
					} else {
						holder.location.setText("Call Rejected");
					}

					// Layout params are in raw pixels, so the call icon is 30 px square whatever
					// the screen density.
					holder.location_image.getLayoutParams().height = 30;
					holder.location_image.getLayoutParams().width = 30;
					// Outgoing calls show the cancel icon only for "CANCELED"; incoming ones show
					// it for "Missed call" or "CANCELED".
					if (!message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
						//Outgoing
						if (!msg.equals("CANCELED")) {
							holder.location_image.setBackgroundResource(R.drawable.outgoing_call_dis);
						} else {
							holder.location_image.setBackgroundResource(R.drawable.cancel_call_dis);
						}
					} else {
						//Incoming
						if (!msg.equals("Missed call")) {
							// Any other incoming text, such as a connected call, shows the
							// incoming call icon.
							if (!msg.equals("CANCELED")) {
								holder.location_image.setBackgroundResource(R.drawable.incoming_call_dis);
							} else {
								holder.location_image.setBackgroundResource(R.drawable.cancel_call_dis);
							}
						} else {
							holder.location_image.setBackgroundResource(R.drawable.cancel_call_dis);
						}
					}

					// A do-nothing listener replaces the map handler a recycled location row may
					// carry, so tapping a call entry has no effect.
					holder.location_layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});

					holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

					if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
						holder.view_space.setVisibility(View.GONE);
					} else {
						holder.view_space.setVisibility(View.VISIBLE);
					}
				}
				break;
			}

			case 6: {

				holder.mainItem.setTag(position + ","
						+ message.get("msg_id") + "," + message.get("msg").toString());

				holder.deliveryIcon.setTag(message.get("msg_id"));

				holder.mainItem.setLayoutParams(params);

				if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.messages.setTag("0," + message.get("type"));
				} else {
					holder.messages.setTag("1," + message.get("type"));
				}

				if (previousDate == 0) {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				} else if (previousDate == previousCal.getTime().getDate()) {
					holder.sectionLayout.setVisibility(View.GONE);
				} else {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				}

				if (message.get("rec_id").toString().split("/")[0]
						.equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.view_space.setVisibility(View.GONE);
					holder.dateTime.setVisibility(View.GONE);
					holder.dateTimeRight.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
					holder.deliveryIcon.setVisibility(View.GONE);

					if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
						holder.gsenderName.setVisibility(View.VISIBLE);
						if (message.get("gparticipant").toString().length() > 0) {
							String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
							if (name == null) {
								holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
							} else {
								holder.gsenderName.setText(name);
							}
						}
					}
				} else {
					holder.view_space.setVisibility(View.VISIBLE);
					holder.dateTime.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setVisibility(View.GONE);
					holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

					if (!message.get("msg_id").toString().contains("bl@@")
							|| message.get("rec_id").toString().contains("broad_list")) {
						holder.dateTime.setCompoundDrawablePadding(2);
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					} else {
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
						holder.dateTime.setCompoundDrawablePadding(5);
					}

					if (!message.get("status").equals("1")) {
						if (!message.get("status").equals("2")) {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.red_tick_icon);
						} else {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.green_tick_icon);
						}
					} else {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_tick);
					}

					if (message.get("isread").equals("1")) {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_double_tick);
					}

					long diff = System.currentTimeMillis() - Long.valueOf(message.get("time_stamp").toString());
					String msgStatus = (String) message.get("status");

					if (TimeUnit.MILLISECONDS.toSeconds(diff) >= 100 && msgStatus.equals("0")) {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.resend);
						holder.deliveryIcon.setClickable(true);
						holder.deliveryIcon.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The message text of a YouTube row contains "$" itself, so the
								// fields are cut from both ends instead of with a plain split.
								String tag = v.getTag().toString();
								// e3, e2 and e1 are the last three "$" positions. They bound
								// rec_id, thumb and msg_id, and the text before e1 holds position,
								// type and the message.
								int e3 = tag.lastIndexOf('$'), e2 = tag.lastIndexOf('$', e3 - 1), e1 = tag.lastIndexOf('$', e2 - 1);
								// A limit of 3 keeps every remaining "$" in the last part. For
								// example "3$youtube$LINK$Title" gives "3", "youtube" and
								// "LINK$Title".
								String[] head = tag.substring(0, e1).split("\\$", 3);
								// The rebuilt array uses the same six indices as the other resend
								// dialogs, so index 5 is rec_id.
								String[] resendArray = {head[0], head[1], head[2], tag.substring(e1 + 1, e2), tag.substring(e2 + 1, e3), tag.substring(e3 + 1)};
								new AlertDialog.Builder(activity)
										.setTitle(activity.getResources().getString(R.string.Message_Failed))
										.setMessage(activity.getResources().getString(R.string.Do_you_want_to_send_this_message_again))
										.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Resends with the full link$title text rather than
												// a cut-off part of it.
												Common.ReSendMessage(resendArray[5], resendArray[1], resendArray[2], resendArray[3], activity);
											}
										})
										.setNeutralButton("Delete", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												MessageDataSource dataSource =
														new MessageDataSource(activity.getApplicationContext());
												dataSource.deleteMsg(resendArray[3], "");
												ChatActivity.msgList.remove(Integer.parseInt(resendArray[0]));
												try {
													ChatActivity.cAdapter.notifyDataSetChanged();
												} catch (IllegalStateException e) {}
											}
										})
										.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.setIcon(android.R.drawable.ic_dialog_alert)
										.show();
							}
						});
					}
					holder.gsenderName.setVisibility(View.GONE);
				}

				if (message.containsKey("thumb")) {
					String fMsg = "";
					if (message.get("thumb") != null)
						fMsg = message.get("thumb").toString();
					String disThumb = "";
					if (message.get("displayThumb") != null)
						disThumb = message.get("displayThumb").toString();

					if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + disThumb);
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
					} else {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
								+ message.get("rec_id").toString());
					}
				} else {
					holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
					holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
							+ message.get("rec_id").toString());
				}

				if (message.get("type").equals("join")
						|| message.get("type").equals("change_subject")) {
					holder.chk_chat_listItem.setVisibility(View.GONE);
				} else {
					if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")) {
						holder.chk_chat_listItem.setVisibility(View.VISIBLE);
					} else {
						holder.chk_chat_listItem.setVisibility(View.GONE);
					}
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(null);

				if (statuss.size() > position) {
					holder.chk_chat_listItem.setChecked(statuss.get(position));
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							ChatActivity.delete_item_list.add(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, true);
						} else {
							ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, false);
						}
					}
				});

				// Clears any background a recycled row set on the link area.
				holder.youtube_layout.setBackgroundDrawable(null);

				// message format: link$title
				String msgg = message.get("msg").toString();

				// The message must contain a "$"; without one, reading the title throws
				// ArrayIndexOutOfBoundsException. The link goes into the tag and the title into
				// the text.
				if (msgg.length() > 0) {
					holder.youtube.setTag(msgg.split("\\$")[0]);
					holder.youtube.setText(msgg.split("\\$")[1]);
				}

				// YouTube rows always show a fixed icon instead of a video thumbnail.
				holder.youtubImage.setImageResource(R.drawable.youtube_icon_block);

				holder.msgItem.setBackgroundResource(!message.get("rec_id").toString().split("/")[0]
						.equals(Common.getSetting(activity, "user", "").split("/")[0])
						? R.drawable.outgoing : R.drawable.incoming);

				holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

				if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.view_space.setVisibility(View.GONE);
				} else {
					holder.view_space.setVisibility(View.VISIBLE);
				}

				break;
			}

			case 7: {

				// The contact branch parses a vCard; the weather branch splits the message on "!".
				if (!message.get("type").toString().equalsIgnoreCase("weather")) {
					// contact card

					holder.mainItem.setTag(position + ","
							+ message.get("msg_id") + "," + message.get("msg").toString());

					holder.deliveryIcon.setTag(message.get("msg_id"));

					holder.mainItem.setLayoutParams(params);

					if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
						holder.messages.setTag("0," + message.get("type"));
					} else {
						holder.messages.setTag("1," + message.get("type"));
					}
					if (previousDate == 0) {
						holder.sectionLayout.setVisibility(View.VISIBLE);
						holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
					} else if (previousDate == previousCal.getTime().getDate()) {
						holder.sectionLayout.setVisibility(View.GONE);
					} else {
						holder.sectionLayout.setVisibility(View.VISIBLE);
						holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
					}

					if (message.get("rec_id").toString().split("/")[0]
							.equals(Common.getSetting(activity, "user", "").split("/")[0])) {

						holder.view_space.setVisibility(View.GONE);
						holder.dateTime.setVisibility(View.GONE);
						holder.dateTimeRight.setVisibility(View.VISIBLE);
						holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
						holder.deliveryIcon.setVisibility(View.GONE);

						if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
							holder.gsenderName.setVisibility(View.VISIBLE);
							if (message.get("gparticipant").toString().length() > 0) {
								String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
								if (name == null) {
									holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
								} else {
									holder.gsenderName.setText(name);
								}
							}
						}
					} else {
						holder.view_space.setVisibility(View.VISIBLE);
						holder.dateTime.setVisibility(View.VISIBLE);
						holder.dateTimeRight.setVisibility(View.GONE);
						holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

						if (!message.get("msg_id").toString().contains("bl@@")
								|| message.get("rec_id").toString().contains("broad_list")) {
							holder.dateTime.setCompoundDrawablePadding(2);
							holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						} else {
							holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
							holder.dateTime.setCompoundDrawablePadding(5);
						}

						if (!message.get("status").equals("1")) {
							if (!message.get("status").equals("2")) {
								holder.deliveryIcon.setVisibility(View.VISIBLE);
								holder.deliveryIcon.setImageResource(R.drawable.red_tick_icon);
							} else {
								holder.deliveryIcon.setVisibility(View.VISIBLE);
								holder.deliveryIcon.setImageResource(R.drawable.green_tick_icon);
							}
						} else {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.green_tick);
						}

						if (message.get("isread").equals("1")) {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.green_double_tick);
						}

						long diff = System.currentTimeMillis() - Long.valueOf(message.get("time_stamp").toString());
						String msgStatus = (String) message.get("status");

						if (TimeUnit.MILLISECONDS.toSeconds(diff) >= 100 && msgStatus.equals("0")) {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.resend);
							holder.deliveryIcon.setClickable(true);
							holder.deliveryIcon.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String[] resendArray = v.getTag().toString().split("\\$");
									new AlertDialog.Builder(activity)
											.setTitle(activity.getResources().getString(R.string.Message_Failed))
											.setMessage(activity.getResources().getString(R.string.Do_you_want_to_send_this_message_again))
											.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													Common.ReSendMessage(resendArray[5], resendArray[1], resendArray[2], resendArray[3], activity);
												}
											})
											.setNeutralButton("Delete", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													MessageDataSource dataSource =
															new MessageDataSource(activity.getApplicationContext());
													dataSource.deleteMsg(resendArray[3], "");
													ChatActivity.msgList.remove(Integer.parseInt(resendArray[0]));
													try {
														ChatActivity.cAdapter.notifyDataSetChanged();
													} catch (IllegalStateException e) {}
												}
											})
											.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											})
											.setIcon(android.R.drawable.ic_dialog_alert)
											.show();
								}
							});
						}
						holder.gsenderName.setVisibility(View.GONE);
					}

					if (message.containsKey("thumb")) {
						String fMsg = "";
						if (message.get("thumb") != null)
							fMsg = message.get("thumb").toString();
						String disThumb = "";
						if (message.get("displayThumb") != null)
							disThumb = message.get("displayThumb").toString();

						if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
							holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
									+ message.get("thumb").toString() + "$" + disThumb);
							holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
									+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
						} else {
							holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
							holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
									+ message.get("rec_id").toString());
						}
					} else {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
								+ message.get("rec_id").toString());
					}

					if (message.get("type").equals("join")
							|| message.get("type").equals("change_subject")) {
						holder.chk_chat_listItem.setVisibility(View.GONE);
					} else {
						if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")) {
							holder.chk_chat_listItem.setVisibility(View.VISIBLE);
						} else {
							holder.chk_chat_listItem.setVisibility(View.GONE);
						}
					}

					holder.chk_chat_listItem.setOnCheckedChangeListener(null);

					if (statuss.size() > position) {
						holder.chk_chat_listItem.setChecked(statuss.get(position));
					}

					holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								ChatActivity.delete_item_list.add(buttonView.getTag().toString());
								if (statuss.size() > position)
									statuss.set(position, true);
							} else {
								ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
								if (statuss.size() > position)
									statuss.set(position, false);
							}
						}
					});

					// The whole vCard text is kept on the bubble for the contact screen opened on
					// tap.
					holder.msgItem.setTag(message.get("msg").toString());

					// Ezvcard parses the text and first() returns the first card, or null when
					// none parsed.
					VCard vcard = Ezvcard.parse(message.get("msg").toString()).first();

					// Without a formatted name the text keeps what the recycled view showed
					// before.
					if (vcard != null && null != vcard.getFormattedName()) {

						String fullName = vcard.getFormattedName().getValue();

						if (fullName != null) {
							holder.youtube.setText(fullName);
						}
					}

					holder.msgItem.setVisibility(View.VISIBLE);
					holder.youtube_layout.setBackgroundDrawable(null);
					holder.youtubImage.setClickable(false);

					holder.youtubImage.setImageResource(R.drawable.no_image);

					holder.msgItem.setBackgroundResource(!message.get("rec_id").toString().split("/")[0]
							.equals(Common.getSetting(activity, "user", "").split("/")[0])
							? R.drawable.outgoing : R.drawable.incoming);

					holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

					if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
						holder.view_space.setVisibility(View.GONE);
					} else {
						holder.view_space.setVisibility(View.VISIBLE);
					}

					holder.msgItem.setClickable(true);

					// Tapping the card opens AddToContactActivity with the receiver id and the
					// vCard text taken from the tag.
					holder.msgItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The vCard comes from the bubble's tag, so it matches the row that
							// was tapped.
							Intent i = new Intent(activity, AddToContactActivity.class);
							i.putExtra("rid", message.get("rec_id").toString());
							i.putExtra("vcard", v.getTag().toString());
							activity.startActivity(i);
						}
					});
				} else {
					// weather card

					holder.mainItem.setTag(position + ","
							+ message.get("msg_id") + "," + message.get("msg").toString());

					holder.deliveryIcon.setTag(message.get("msg_id"));

					holder.mainItem.setLayoutParams(params);

					if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
						holder.messages.setTag("0," + message.get("type"));
					} else {
						holder.messages.setTag("1," + message.get("type"));
					}
					if (previousDate == 0) {
						holder.sectionLayout.setVisibility(View.VISIBLE);
						holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
					} else if (previousDate == previousCal.getTime().getDate()) {
						holder.sectionLayout.setVisibility(View.GONE);
					} else {
						holder.sectionLayout.setVisibility(View.VISIBLE);
						holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
					}

					if (message.get("rec_id").toString().split("/")[0]
							.equals(Common.getSetting(activity, "user", "").split("/")[0])) {

						holder.view_space.setVisibility(View.GONE);
						holder.dateTime.setVisibility(View.GONE);
						holder.dateTimeRight.setVisibility(View.VISIBLE);
						holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
						holder.deliveryIcon.setVisibility(View.GONE);

						if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
							holder.gsenderName.setVisibility(View.VISIBLE);
							if (message.get("gparticipant").toString().length() > 0) {
								String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
								if (name == null) {
									holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
								} else {
									holder.gsenderName.setText(name);
								}
							}
						}
					} else {
						holder.view_space.setVisibility(View.VISIBLE);
						holder.dateTime.setVisibility(View.VISIBLE);
						holder.dateTimeRight.setVisibility(View.GONE);
						holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

						if (!message.get("msg_id").toString().contains("bl@@")
								|| message.get("rec_id").toString().contains("broad_list")) {
							holder.dateTime.setCompoundDrawablePadding(2);
							holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						} else {
							holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
							holder.dateTime.setCompoundDrawablePadding(5);
						}

						if (!message.get("status").equals("1")) {
							if (!message.get("status").equals("2")) {
								holder.deliveryIcon.setVisibility(View.VISIBLE);
								holder.deliveryIcon.setImageResource(R.drawable.red_tick_icon);
							} else {
								holder.deliveryIcon.setVisibility(View.VISIBLE);
								holder.deliveryIcon.setImageResource(R.drawable.green_tick_icon);
							}
						} else {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.green_tick);
						}

						if (message.get("isread").equals("1")) {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.green_double_tick);
						}

						long l = System.currentTimeMillis() - Long.valueOf(message.get("time_stamp").toString());
						String s1 = (String) message.get("status");

						holder.gsenderName.setVisibility(View.GONE);
					}

					if (message.containsKey("thumb")) {
						String fMsg = "";
						if (message.get("thumb") != null)
							fMsg = message.get("thumb").toString();
						String disThumb = "";
						if (message.get("displayThumb") != null)
							disThumb = message.get("displayThumb").toString();

						if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
							holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
									+ message.get("thumb").toString() + "$" + disThumb);
							holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
									+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
						} else {
							holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
							holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
									+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
									+ message.get("rec_id").toString());
						}
					} else {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
								+ message.get("rec_id").toString());
					}

					if (message.get("type").equals("join")
							|| message.get("type").equals("change_subject")) {
						holder.chk_chat_listItem.setVisibility(View.GONE);
					} else {
						if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")) {
							holder.chk_chat_listItem.setVisibility(View.VISIBLE);
						} else {
							holder.chk_chat_listItem.setVisibility(View.GONE);
						}
					}

					holder.chk_chat_listItem.setOnCheckedChangeListener(null);

					if (statuss.size() > position) {
						holder.chk_chat_listItem.setChecked(statuss.get(position));
					}

					holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								ChatActivity.delete_item_list.add(buttonView.getTag().toString());
								if (statuss.size() > position)
									statuss.set(position, true);
							} else {
								ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
								if (statuss.size() > position)
									statuss.set(position, false);
							}
						}
					});

					// Weather cards also keep the raw message on the bubble, but are not
					// clickable.
					holder.msgItem.setTag(message.get("msg").toString());

					String mess = message.get("msg").toString();

					// The shown name is the part after the first "!"; a message with no "!" throws
					// ArrayIndexOutOfBoundsException.
					String displayName = mess.split("!")[1];
					if (displayName != null) {
						holder.youtube.setText(displayName);
					}

					// The thumb field must hold Base64 data; a value that does not decode gives a
					// null bitmap and clears the icon.
					byte[] decodedString = Base64.decode(message.get("thumb").toString(), Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					holder.msgItem.setVisibility(View.VISIBLE);
					holder.youtube_layout.setBackgroundDrawable(null);
					holder.youtubImage.setClickable(false);
					holder.youtubImage.setImageBitmap(decodedByte);
					holder.msgItem.setBackgroundResource(!message.get("rec_id").toString().split("/")[0]
							.equals(Common.getSetting(activity, "user", "").split("/")[0])
							? R.drawable.outgoing : R.drawable.incoming);

					holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

					if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
						holder.view_space.setVisibility(View.GONE);
					} else {
						holder.view_space.setVisibility(View.VISIBLE);
					}

					// Turns off the click a recycled contact row may have enabled.
					holder.msgItem.setClickable(false);
				}

				break;
			}

			case 8: {
				// nudge
				holder.mainItem.setTag(position + "," + message.get("msg_id") + "," + message.get("msg").toString());
				holder.deliveryIcon.setTag(message.get("msg_id"));
				holder.mainItem.setLayoutParams(params);

				if (message.get("rec_id").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.messages.setTag("0," + message.get("type"));
				} else {
					holder.messages.setTag("1," + message.get("type"));
				}

				if (previousDate == 0) {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				} else if (previousDate == previousCal.getTime().getDate()) {
					holder.sectionLayout.setVisibility(View.GONE);
				} else {
					holder.sectionLayout.setVisibility(View.VISIBLE);
					holder.section.setText(DateFormat.format("dd-MMMM-yyyy", cal));
				}

				if (message.get("rec_id").toString().split("/")[0]
						.equals(Common.getSetting(activity, "user", "").split("/")[0])) {
					holder.view_space.setVisibility(View.GONE);
					holder.dateTime.setVisibility(View.GONE);
					holder.dateTimeRight.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setText(DateFormat.format("h:mm aa", cal));
					holder.deliveryIcon.setVisibility(View.GONE);

					if (message.get("gparticipant") != null && !message.get("gparticipant").toString().equals("")) {
						holder.gsenderName.setVisibility(View.VISIBLE);
						if (message.get("gparticipant").toString().length() > 0) {
							String name = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
							if (name == null) {
								holder.gsenderName.setText("+" + message.get("gparticipant").toString().split("@")[0]);
							} else {
								holder.gsenderName.setText(name);
							}
						}
					}
				} else {
					holder.view_space.setVisibility(View.VISIBLE);
					holder.dateTime.setVisibility(View.VISIBLE);
					holder.dateTimeRight.setVisibility(View.GONE);
					holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

					if (!message.get("msg_id").toString().contains("bl@@")
							|| message.get("rec_id").toString().contains("broad_list")) {
						holder.dateTime.setCompoundDrawablePadding(2);
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					} else {
						holder.dateTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broad_time, 0, 0, 0);
						holder.dateTime.setCompoundDrawablePadding(5);
					}

					if (!message.get("status").equals("1")) {
						if (!message.get("status").equals("2")) {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.red_tick_icon);
						} else {
							holder.deliveryIcon.setVisibility(View.VISIBLE);
							holder.deliveryIcon.setImageResource(R.drawable.green_tick_icon);
						}
					} else {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_tick);
					}

					if (message.get("isread").equals("1")) {
						holder.deliveryIcon.setVisibility(View.VISIBLE);
						holder.deliveryIcon.setImageResource(R.drawable.green_double_tick);
					}
					holder.gsenderName.setVisibility(View.GONE);
				}

				if (message.containsKey("thumb")) {
					String fMsg = "";
					if (message.get("thumb") != null)
						fMsg = message.get("thumb").toString();
					String disThumb = "";
					if (message.get("displayThumb") != null)
						disThumb = message.get("displayThumb").toString();

					if (fMsg != null && disThumb != null && !fMsg.equalsIgnoreCase("")) {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + disThumb);
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$"
								+ message.get("thumb").toString() + "$" + message.get("rec_id").toString());
					} else {
						holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
						holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
								+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
								+ message.get("rec_id").toString());
					}
				} else {
					holder.chk_chat_listItem.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $ ");
					holder.deliveryIcon.setTag(position + "$" + message.get("type") + "$"
							+ message.get("msg").toString() + "$" + message.get("msg_id").toString() + "$ $"
							+ message.get("rec_id").toString());
				}

				// Nudges never show a selection checkbox, whatever the checkbox setting.
				if (message.get("type").equals("join")
						|| message.get("type").equals("change_subject")
						|| message.get("type").equals("nudge")) {
					holder.chk_chat_listItem.setVisibility(View.GONE);
				} else {
					if (Common.getSetting(activity, "checkbox_flag", "").equalsIgnoreCase("check")) {
						holder.chk_chat_listItem.setVisibility(View.VISIBLE);
					} else {
						holder.chk_chat_listItem.setVisibility(View.GONE);
					}
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(null);

				if (statuss.size() > position) {
					holder.chk_chat_listItem.setChecked(statuss.get(position));
				}

				holder.chk_chat_listItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							ChatActivity.delete_item_list.add(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, true);
						} else {
							ChatActivity.delete_item_list.remove(buttonView.getTag().toString());
							if (statuss.size() > position)
								statuss.set(position, false);
						}
					}
				});

				// Nudges show a fixed nudge icon and no text.
				if (holder.youtubImage != null) {
					holder.youtubImage.setImageResource(R.drawable.nudgeout);
				}
				holder.youtube.setText("");
				holder.dateTime.setText(DateFormat.format("h:mm aa", cal));

				// Received nudges fall back to the plain incoming bubble when there is no previous
				// row or it has no pin; a sent nudge in that case keeps its earlier background.
				if (!message.get("pin").equals("1")) {
					// These null checks let a nudge at the top of a freshly loaded list bind
					// without a previous message.
					if (prevMessage == null || !prevMessage.containsKey("pin")) {
						holder.msgItem.setVisibility(View.VISIBLE);
						holder.msgItem.setBackgroundResource(R.drawable.incoming);
					} else {
						String pin = prevMessage.get("pin").toString();
						if (pin != null) {
							if (position == 0 || pin.equals("1")) {
								holder.msgItem.setBackgroundResource(R.drawable.incoming);
							} else {
								holder.msgItem.setBackgroundResource(R.drawable.incoming_oval);
							}
						}
					}
				} else if (prevMessage != null && prevMessage.containsKey("pin")) {
					// A sent nudge after another sent message gets the oval bubble; after a
					// received one it gets the plain bubble.
					if (position == 0 || (prevMessage != null && prevMessage.get("pin").equals("0"))) {
						holder.msgItem.setBackgroundResource(R.drawable.outgoing);
					} else {
						holder.msgItem.setBackgroundResource(R.drawable.outgoing_oval);
					}
				}

				// Sent nudges keep the spacer visible and received ones hide it, as in the other
				// cases.
				if (!message.get("pin").equals("1")) {
					holder.view_space.setVisibility(View.GONE);
				} else {
					holder.view_space.setVisibility(View.VISIBLE);
				}
				break;
			}

			case 9: {
				// group event line: join, leave, subject or image change, removal

				switch (message.get("type").toString()) {

				case "join":

					// For "join" the message text is the joining member's id, compared without its
					// resource.
					if (!message.get("msg").toString().split("/")[0]
							.equals(Common.getSetting(activity, "user", "").split("/")[0])) {

						// Contacts are looked up by the part before "@", so a saved contact shows
						// by name.
						String name = Common.getContact(activity, message.get("msg").toString().split("@")[0], null);
						if (name == null) {
							// Broadcast lists reuse the join event to show how many recipients the
							// creator added.
							if (!message.get("sender_id").toString().contains("broad_list")) {
								holder.join.setVisibility(View.VISIBLE);
								holder.join.setText("+" + message.get("msg").toString().split("@")[0] + " joined group");
							} else {

								// The recipient count is the number of member rows stored for the
								// list id in sender_id.
								RoomMemberDataSource roomMemberData = new RoomMemberDataSource(activity);
								List<RoomMembersModel> list = roomMemberData.getRoomMemberById(message.get("sender_id").toString());

								holder.join.setVisibility(View.VISIBLE);

								holder.join.setText(activity.getResources().getString(R.string.youcreatedbroad) + list.size() + " " + activity.getResources().getString(R.string.recepients));
							}
						} else {
							holder.join.setVisibility(View.VISIBLE);
							holder.join.setText(name + " " + activity.getResources().getString(R.string.joined_room));
						}
					} else {

						// the admin's own join line is hidden
						RoomDataSource roomDataSource = new RoomDataSource(activity);
						// parseBareAddress drops the resource from sender_id, so the room is
						// looked up by its bare id.
						String adminId = roomDataSource.getAdminId(StringUtils.parseBareAddress(message.get("sender_id").toString()));

						// The current user's own join is shown unless that user is the room admin,
						// as stored by RoomDataSource.
						if (!(message.get("msg").toString().split("/")[0]).equals(adminId.split("/")[0])) {
							holder.join.setVisibility(View.VISIBLE);
							holder.join.setText(activity.getResources().getString(R.string.You_joined_room));
						} else {
							holder.join.setVisibility(View.GONE);
						}
					}
					break;

				case "leave":

					holder.join.setVisibility(View.VISIBLE);

					// Leave messages carry the leaving member's id; with no saved contact the
					// number is shown with "+".
					String pname = Common.getContactName(activity, message.get("msg").toString().split("@")[0]);

					if (pname == null) {
						holder.join.setText("+" + message.get("msg").toString().split("@")[0] + " left group");
					} else {
						holder.join.setText(pname + " left group");
					}

					break;

				case "change_subject":

					// This placeholder is replaced below in every branch.
					holder.join.setVisibility(View.VISIBLE);
					holder.join.setText("change_subject" + " to " + message.get("msg").toString());

					String n = null;

					// gparticipant is the member who changed the subject. If it is this user the
					// line reads as "You", otherwise it uses the contact name or the raw id
					// without "+".
					if (!message.get("gparticipant").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {

						if (message.get("gparticipant").toString() != null && !message.get("gparticipant").toString().equals("")) {
							n = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
						}

						if (n == null) {
							holder.join.setVisibility(View.VISIBLE);
							// Unlike join lines, an unknown changer is shown without a leading
							// "+".
							holder.join.setText(message.get("gparticipant").toString().split("@")[0] + " " + activity.getResources().getString(R.string.changed_subject_to) + " " + message.get("msg").toString());
						} else {
							holder.join.setVisibility(View.VISIBLE);
							holder.join.setText(n + " " + activity.getResources().getString(R.string.changed_subject_to) + " " + message.get("msg").toString());
						}

					} else {
						holder.join.setVisibility(View.VISIBLE);
						holder.join.setText(activity.getResources().getString(R.string.You_changed_group_sub) + " " + message.get("msg").toString());
					}

					break;

				case "change_group_image":

					// As with subject changes, the changer's own event reads as "You", otherwise
					// the contact name or raw id is used.
					if (!message.get("gparticipant").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {
						holder.join.setVisibility(View.VISIBLE);

						String groupName = Common.getContact(activity, message.get("gparticipant").toString().split("@")[0], null);
						if (groupName == null) {
							holder.join.setText(message.get("gparticipant").toString().split("@")[0] + " " + activity.getResources()
									.getString(R.string.changed_group_image));
						} else {
							holder.join.setText(groupName + " " + activity.getResources()
									.getString(R.string.changed_group_image));
						}

					} else {
						holder.join.setVisibility(View.VISIBLE);
						holder.join.setText(activity.getResources()
								.getString(R.string.You_changed_group_image));
					}

					break;

				case "remove":

					holder.join.setVisibility(View.VISIBLE);

					// For "remove" the message text is the removed member's id; the current user
					// sees "You were removed".
					if (!message.get("msg").toString().split("/")[0].equals(Common.getSetting(activity, "user", "").split("/")[0])) {

						String mname = Common.getContactName(activity, message.get("msg").toString().split("@")[0]);

						if (mname == null) {
							holder.join.setText("+" + message.get("msg").toString().split("@")[0]
									+ " was removed");
						} else {
							holder.join.setText(mname
									+ " was removed");
						}

					} else {
						// This line is a fixed English string, while most group lines come from
						// string resources.
						holder.join.setText("You were removed");
					}

					break;
				}

				break;
			}

			default:
				break;
			}
		}
		// For a position past the end, the convertView passed in is returned unchanged, which may
		// be null.
		return convertView;
	}

    /**
     * Reads the media length and writes it as mm:ss into the holder of the row being bound. btype
     * "1" looks in the type's media folder; any other value treats name as a full path. A missing
     * or unreadable file is caught and leaves the label unchanged.
     */
    private void getFileDuration(int position, String name, String msgType, String btype, String msgID, String chattype) {
        try {
            String path = "";

            // "1" marks received media saved under the type folder; sent media keep their own path
            // in the message text.
            if (btype.equalsIgnoreCase("1")) {

                path = Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep " + msgType + "/" + name;

            } else {

                path = name;
            }

            // The platform retriever reads the container metadata only, without decoding the
            // media.
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(path);
            // The duration is a millisecond string; if it is missing, the parse below throws and
            // is caught.
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // Integer division truncates, so 61999 ms becomes 61 seconds.
            long dur = Long.parseLong(duration) / 1000;

            // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds. Hours are not
            // printed, so that file shows 02:05.
            long hours = dur / 3600;
            long minutes = (dur - hours * 3600) / 60;
            long seconds = dur - (hours * 3600 + minutes * 60);
            // Videos always get a length; audio gets one only from a saved file (btype "1"),
            // otherwise the label is hidden.
            if (chattype.equalsIgnoreCase("video")) {
                duration = String.format("%02d:%02d", minutes, seconds);
                // Writes into the holder field, which is the row getView is binding while it calls
                // this method.
                holder.tv_videoDuration.setText(duration);
            } else {
                if (btype.equalsIgnoreCase("1")) {
                    duration = String.format("%02d:%02d", minutes, seconds);
                    holder.tv_audioDuration.setText(duration);
                } else {
                    // Sent audio rows show this label again with the stored length after this
                    // call.
                    holder.tv_audioDuration.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts, pauses or resumes the tapped message on the shared player, and resets the previously
     * playing row when another one is tapped. Example: tap A starts it and stores lastClick=A; a
     * second tap pauses and saves media_length; a third resumes; tapping B while A plays stops A,
     * resets A's row and starts B.
     */
    public void playAudioFile(View v, String data, String poss, String name, String clickID, String msgID, String msgType, String btype) {

        // poss is the row position read from the tag; a value that is not a number throws before
        // the try and is not caught here.
        int position = Integer.parseInt(poss);

        try {
            String path = "";

            // btype "1" means a received file in the type's media folder; other values use name as
            // the full path.
            if (btype.equalsIgnoreCase("1")) {

                path = Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep " + msgType + "/" + name;

            } else {

                path = name;
            }
            // Same message as last time, or none played yet: only the resume flag and playingRow
            // are set here.
            if (Common.getSetting(activity, "lastClick", "").equalsIgnoreCase("") || Common.getSetting(activity, "lastClick", "").equalsIgnoreCase(msgID)) {
                // Confirms that the row at this position still holds the tapped message before
                // using its view.
                messa = birdsbeep_data.get(position);
                if (messa.get("msg_id").toString().equalsIgnoreCase(msgID)) {

                    // Same message again: resume (voiceclick 1) unless playback has completed, in
                    // which case start over and clear the completion flag.
                    if (msgID.equalsIgnoreCase(Common.getSetting(activity, "lastClick", ""))) {
                        if (Common.getSetting(activity, "complete_audio", "").equalsIgnoreCase("yes")) {
                            voiceclick = 0;
                            Common.setSetting(activity, "complete_audio", "");
                        } else {
                            // A repeat tap during playback also sets 1, but the isPlaying check
                            // below pauses before the resume path is reached.
                            voiceclick = 1;
                        }
                    } else {
                        voiceclick = 0;
                    }

                    int wantedPosition = position; // Whatever position you're looking for
                    int firstPosition = chatActicity.listView.getFirstVisiblePosition() - chatActicity.listView.getHeaderViewsCount(); // This is the same as child #0
                    int wantedChild = wantedPosition - firstPosition;
                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                    // So that means your view is child #2 in the ViewGroup:
                    if (wantedChild < 0 || wantedChild >= chatActicity.listView.getChildCount()) {
                        Log.w("unbable ", "Unable to get view for desired position, because it's not being displayed on screen.");
                        return;
                    }

                    playingRow = chatActicity.listView.getChildAt(wantedChild);

                }
                // messa is only a scratch lookup and is cleared after each use.
                messa = null;
            } else {
                // A different message was tapped: the shared player is stopped and replaced before
                // anything else.
                ChatActivity.mp.stop();
                // cleanup creates a new player, so isPlaying below is false and the new message
                // goes to the start path.
                cleanup();
                // The old row is found through the position stored under "lastClick_pos" plus the
                // old id; a missing entry gives an empty string, which throws
                // NumberFormatException and is caught below.
                messa = birdsbeep_data.get(Integer.parseInt(Common.getSetting(activity, "lastClick_pos" + Common.getSetting(activity, "lastClick", ""), "")));
                if (messa.get("msg_id").toString().equalsIgnoreCase(Common.getSetting(activity, "lastClick", ""))) {
                    // lastindex 1 tells the step below to move playingRow to the newly tapped row
                    // once the old row is reset.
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


                    playingRow = chatActicity.listView.getChildAt(wantedChild);

                }

                // If the old message is no longer at its stored position, playingRow still points
                // at whatever row it held before this tap.
                messa = null;


                // playingRow still points at the previously playing row here, so its icon and seek bar are
                // reset to the stopped state.
                ImageView i = (ImageView) playingRow.findViewById(R.id.audio);
                i.setImageResource(R.drawable.mviewer_play);
                SeekBar seekBarProgress;
                seekBarProgress = (SeekBar) playingRow.findViewById(R.id.songProgressBar);
                seekBarProgress.setProgress(0);
                seekBarProgress.setMax(100);
            }


            // Re-targets playingRow to the tapped row and forces a fresh start (voiceclick 0), since the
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

                    playingRow = chatActicity.listView.getChildAt(wantedChild);

                }
                messa = null;
            }


            // A playing player means this tap pauses: the offset is saved and the row shows the
            // play icon.
            if (chatActicity.mp.isPlaying()) {

                // Saved in milliseconds and used by the resume branch with seekTo.
                media_length = chatActicity.mp.getCurrentPosition();
                chatActicity.mp.pause();
                ImageView i = (ImageView) playingRow.findViewById(R.id.audio);
                i.setImageResource(R.drawable.mviewer_play);
                // Storing the id and position lets the next tap on this message resume, and a tap
                // on another message find this row to reset.
                Common.setSetting(activity, "lastClick", msgID);
                Common.setSetting(activity, "lastClick_pos" + msgID, "" + position);
                return;
            } else if (voiceclick == 0) {
                // The player is reset before a new data source, since MediaPlayer accepts
                // setDataSource only in the idle state.
                chatActicity.mp.reset();
                if (!path.equalsIgnoreCase("")) {

                    // A missing file throws FileNotFoundException, which the general catch handles
                    // by replacing the player and resetting the icon.
                    FileInputStream fis = new FileInputStream(path);
                    chatActicity.mp.setDataSource(fis.getFD());
                    // Prepares synchronously on the calling thread before starting.
                    chatActicity.mp.prepare();
                    chatActicity.mp.start();

                    SeekBar seekBarProgress;
                    seekBarProgress = (SeekBar) playingRow.findViewById(R.id.songProgressBar);
                    seekBarProgress.setProgress(0);
                    seekBarProgress.setMax(100);
                    // Starts the 100 ms repaint that fills this row's seek bar and time label.
                    updateProgressBar();

                    ImageView i = (ImageView) playingRow.findViewById(R.id.audio);
                    i.setImageResource(R.drawable.mviewer_pause);
                    Common.setSetting(activity, "lastClick", msgID);
                    Common.setSetting(activity, "lastClick_pos" + msgID, "" + position);
                } else {
                    ToastUtil.ToastCenter(activity, "File Not Found");
                }

            } else {

                // The resume path continues from media_length on the current player, shows the
                // pause icon and stores the click again.
                if (!path.equalsIgnoreCase("")) {

                    Common.setSetting(activity, "lastClick", msgID);
                    Common.setSetting(activity, "lastClick_pos" + msgID, "" + position);

                    ImageView i = (ImageView) playingRow.findViewById(R.id.audio);
                    i.setImageResource(R.drawable.mviewer_pause);
                    // Resume from the position saved when paused
                    chatActicity.mp.seekTo(media_length);
                    // Resumes from the offset saved by the pause tap.
                    chatActicity.mp.start();
                } else {

                    ToastUtil.ToastCenter(activity, activity.getResources().getString(R.string.File_Not_Found));
                }
            }

        } catch (IllegalArgumentException e) {
            // On any failure the player is replaced and the row icon is set back to play; playingRow may
            // still be null here if no row was ever resolved.
            ChatActivity.mp.stop();
            cleanup();
            ImageView i = (ImageView) playingRow.findViewById(R.id.audio);
            i.setImageResource(R.drawable.mviewer_play);
            e.printStackTrace();
        } catch (SecurityException e) {
            ChatActivity.mp.stop();
            cleanup();
            ImageView i = (ImageView) playingRow.findViewById(R.id.audio);
            i.setImageResource(R.drawable.mviewer_play);
            e.printStackTrace();
        } catch (IllegalStateException e) {
            ChatActivity.mp.stop();
            cleanup();
            ImageView i = (ImageView) playingRow.findViewById(R.id.audio);
            i.setImageResource(R.drawable.mviewer_play);
            e.printStackTrace();
        } catch (Exception e) {
            ChatActivity.mp.stop();
            cleanup();
            ImageView i = (ImageView) playingRow.findViewById(R.id.audio);
            i.setImageResource(R.drawable.mviewer_play);
            e.printStackTrace();
        }
    }


    /**
     * Each call schedules one more run of the repaint task; callers that want one loop call
     * mHandler.removeCallbacks(mUpdateTimeTask) first, as the seek-bar listener does.
     */
    public void updateProgressBar() {
        // The first repaint comes 100 ms after the call, and the task keeps rescheduling itself
        // after that.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Get Date Format in "Today", "Yesterday" or a full date format
     *
     * @param smsTimeInMilis Time
     * @return String Date
     */
    public String getFormattedDate(long smsTimeInMilis) {
        // Local time zone calendars are compared field by field, so the labels follow the device's
        // time zone.
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();
        // Both "Today" and "Yesterday" require the same year, so a message from 31 December read
        // on 1 January falls to the full date format.
        boolean sameYear = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR);

        // For example, now on day 100 and the message on day 99 of the same year gives "Yesterday
        // 3:05 PM".
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format("h:mm aa", smsTime);
        } else if (sameYear && now.get(Calendar.DAY_OF_YEAR) - smsTime.get(Calendar.DAY_OF_YEAR) == 1) {
            return "Yesterday " + DateFormat.format("h:mm aa", smsTime);
        } else if (sameYear) {
            // Earlier days of the current year show the weekday and date without the year, and
            // future days land here too.
            return DateFormat.format("EEEE, MMMM d, h:mm aa", smsTime).toString();
        } else {
            // Other years show month, day and year, for example "March 05 2019, 3:05 PM".
            return DateFormat.format("MMMM dd yyyy, h:mm aa", smsTime).toString();
        }
    }

    /**
     * Narrows the rows to messages whose text contains the query, ignoring case. Filtering runs on
     * the Filter's background thread, and the result is published on the UI thread.
     */
    private class ItemFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {

            // A null constraint throws here. An empty one matches every message, which restores
            // the full list.
            String filterString = constraint.toString().toLowerCase();

            Filter.FilterResults results = new Filter.FilterResults();
            // Searches filteredList rather than the shown list, so widening a query can bring back
            // rows hidden by an earlier one.
            final ArrayList<HashMap<String, Object>> list = filteredList;
            int count = list.size();

            final ArrayList<HashMap<String, Object>> nlist = new ArrayList<>();
            HashMap<String, Object> row;
            for (int i = 0; i < count; i++) {
                row = list.get(i);
                String filteredstr = row.get("msg").toString();
                // Simple substring test on lowercased text: "Hello" matches the query "ell", but
                // accents are not ignored here as they are in highlight.
                if (filteredstr.toLowerCase().contains(filterString)) {
                    nlist.add(row);
                }
            }
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // The adapter now shows a new list object; filteredList keeps the full one, and
            // statuss stays indexed by the positions set in the constructor.
            birdsbeep_data = (ArrayList<HashMap<String, Object>>) results.values;
            notifyDataSetChanged();
        }
    }


    /**
     * Returns the lowercase hex of the first code point of the bytes read as UTF-8. For example,
     * the single byte for "A" gives "41" and a four-byte emoji gives a five-digit value such as
     * "1f600". Empty input throws inside the try and returns null.
     */
    public static String convert(byte[] bytesCodepoints) {
        try {

            Charset cs = Charset.forName("UTF-8");
            // Invalid UTF-8 sequences become replacement characters rather than errors, since the
            // String constructor does not throw on them.
            String str = new String(bytesCodepoints, cs);

            String s4 = null;

            int[] codepointArray = toCodePointArray(str);

            // The hex strings made in this loop are not kept; only the first code point below
            // reaches the result.
            for (int i = 0; i < codepointArray.length; ++i) {
                int ch = codepointArray[i];
                Integer.toHexString(ch);
            }


            // Hex value of the first code point
            int standardCodepoint = str.codePointAt(0);
            // Hex without leading zeros, so a tab character gives "9".
            s4 = Integer.toHexString(standardCodepoint);

            return s4;

        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits a string into whole Unicode code points, so a surrogate pair counts as one entry. For
     * example "a" followed by one emoji is three chars but two code points.
     */
    public static int[] toCodePointArray(String str) {
        char[] ach = str.toCharArray();
        int len = ach.length;
        // Sizing by codePointCount makes the array exactly as long as the number of code points
        // the loop writes.
        int[] acp = new int[Character.codePointCount(ach, 0, len)];
        int j = 0;

        // i advances by one or two chars depending on whether the code point needed a surrogate
        // pair.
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
        // Uses the active network only; connected means the network reports it can carry data now.
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network, such as airplane mode, gives null and therefore false.
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        return false;
    }

    /**
     * Collects the saved image files of this chat for the full-screen viewer: for each image
     * message it prefers the copy in the send folder, falls back to the received folder, and keeps
     * only files that exist.
     */
    public ArrayList<String> recentChatImageList() {

        ArrayList<String> imgPathList = new ArrayList<>();
        try {
            MessageDataSource mdataSrc = new MessageDataSource(chatActicity);
            // Loads this chat's messages for the current user in the order getMessageByIdOld
            // returns them.
            List<MessageModel> msgs = mdataSrc.getMessageByIdOld(jid, Common.getSetting(activity, "user", ""));

            if (msgs.size() > 0) {
                // These toString calls sit outside the inner try, so a null field on any message
                // ends the scan, and the paths gathered so far are returned.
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
                            // Only the last path segment is kept, so "dir/pic.jpg" and "pic.jpg"
                            // resolve to the same file name.
                            String[] mediaFiless = msg.split("/");
                            String mediaFile = mediaFiless[mediaFiless.length - 1];

                            String root = Environment.getExternalStorageDirectory().toString();

                            // Sent copies live in the send subfolder; received ones sit directly
                            // in the type folder.
                            String imgDir = root + "/birdsbeep/Birdsbeep " + type + "/send/";
                            String file = imgDir + mediaFile;
                            File mFile = new File(file);
                            // Falls back to the received folder when no sent copy exists.
                            if (!mFile.exists()) {
                                imgDir = root + "/birdsbeep/Birdsbeep " + type + "/";
                                file = imgDir + mediaFile;
                            }

                            File mfile = new File(file);
                            // Messages whose file was deleted are skipped, so the viewer list can
                            // be shorter than the number of image messages.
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
     * Discards the shared player and installs a new idle one. It needs a non-null ChatActivity.mp,
     * and any listener set on the old player is gone afterwards.
     */
    public static void cleanup() {
        // Reset before release returns the player to idle, so release also works after an error
        // state.
        ChatActivity.mp.reset();
        ChatActivity.mp.release();
        ChatActivity.mp = null;
        // Callers read ChatActivity.mp after this call, so they always get the new player rather
        // than a released one.
        ChatActivity.mp = new MediaPlayer();

    }

    /**
     * Returns the stored download status of the first row for the message, or "" when there is no
     * row or the query throws.
     */
    public String getDownloadStatus(String msg_id) {

        String dn_status = "";

        try {

            // Failures in the query are caught below, so a database error reads as "not started".
            List<DownloadFileModel> ufm = downloadFileDataSrc.getDownStatusById(msg_id);
            if (ufm.size() > 0) {
                // Only the first matching row counts; further rows for the same id are ignored.
                dn_status = ufm.get(0).getDownloadStatus();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dn_status;

    }


    /**
     * Builds a view intent that grants read access to a FileProvider Uri. It uses the static
     * activity, so an adapter must have been created first.
     */
    public static Intent getVideoIntent(String fileUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the receiving player open the content Uri, and NEW_TASK allows
        // starting it from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);


        // The authority is the package name plus ".provider", which must match a provider in the
        // manifest; a path outside its configured folders makes getUriForFile throw
        // IllegalArgumentException.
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

            // Missing or empty results fall back to a generic video type, since this helper serves
            // the video player intent.
            if (TextUtils.isEmpty(type)) {
                String str = "video/*";
                return str;
            }
        }
        return type;
    }

    /**
     * View references for one inflated row. Each case fills only the fields its layout contains,
     * so any other field is null for that row type.
     */
    static class ViewHolder {
        TextView dateTime, dateTimeRight, section, messages, location, contactName, videoCaption, gsenderName, join, youtube;
        ImageView deliveryIcon, contactThumb, image, videoImage, imageImage, downloadImage, audio, audio_cancel, img_audio_mic, location_image, sticker, giftIcon, youtubImage;
        RelativeLayout mediaLayout;
        LinearLayout sectionLayout, failedMessage, location_layout, contact, msgItem, mainItem, audioplayer, audioSend, joinLayout, youtube_layout, cancellayout, video, giftLayout;
        /**
         * Set when the row is inflated and never updated on reuse, so after recycling it holds the
         * first position the view showed.
         */
        int position;
        SeekBar songProgressBar;
        CheckBox chk_chat_listItem;
        ProgressBar adprogress_progressBar, stickerProgress;
        TextView tv_displaytime, tv_audioDuration, tv_videoDuration;
        View view_space;
        ProgressWheel uploadProgress;


    }
}
