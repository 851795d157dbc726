package com.bravedex.birdsbeep.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravedex.birdsbeep.ChatActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.DownloadFileDataSource;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.UploadFileDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.Utilities;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@SuppressLint("ResourceAsColor")
public class ChatAdapter extends BaseAdapter implements Filterable{

	public static Activity activity;
	private static LayoutInflater inflater = null;
	public ArrayList<HashMap<String,Object>> birdsbeep_data;
	private ItemFilter mFilter = new ItemFilter();
	public ArrayList<HashMap<String, Object>> filteredList;
	HashMap<String, Object> messa,message,prevMessage;
	public static int statusProgress =0;
	public static  ArrayList<Boolean> statuss= new ArrayList<Boolean>();
	int media_length=0,lastindex=0;
	ViewHolder holder=null;
	String search ="";
	View vv=null;
	public Utilities utils;
	public Handler mHandler =new Handler();
	int lasthours =0;
	int voiceclick =0;
	boolean isIncoming =false;
	boolean isOutgoung =false;
	String msgType ="";
	ChatActivity chatActicity;
	DisplayImageOptions optionss;
	public SeekBar.OnSeekBarChangeListener seekbarChangeListner = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			try{
			// The periodic update is stopped before seeking so it cannot overwrite the position
			// the user chose. It is restarted only if playback is running.
			mHandler.removeCallbacks(mUpdateTimeTask);
			if(ChatActivity.mp.isPlaying()){
			int totalDuration = ChatActivity.mp.getDuration();
			int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
			ChatActivity.mp.seekTo(currentPosition);
			updateProgressBar();
			}
			}catch(Exception e){
			e.printStackTrace();
				// Any failure while seeking closes the chat screen.
				chatActicity.finish();
					
			}
		
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			
		}
	};
	
	 /**
	  * Writes the playback position into the seek bar and the "mm:ss/mm:ss" label of row vv, then
	  * reschedules itself every 100 ms until removed. 75000 ms is shown as 01:15.
	  */
	 public Runnable mUpdateTimeTask = new Runnable() {
		     @SuppressLint("InlinedApi")
		public void run() {
		
			 long totalDuration = 0;
				long currentDuration=0;
				// When the player is null or paused, both durations stay 0 and the progress bar is
				// reset.
				if(ChatActivity.mp!=null)
				if(ChatActivity.mp.isPlaying()){ 
				 totalDuration = ChatActivity.mp.getDuration();
				    currentDuration = ChatActivity.mp.getCurrentPosition();
				}
		      
		      // Updating progress bar
		      int progress = utils.getProgressPercentage(currentDuration, totalDuration);
		      if(vv!=null){
		      	SeekBar sb = (SeekBar) vv.findViewById(R.id.songProgressBar);
		      	if(sb!=null)
					sb.setProgress(progress);
				 TextView tv_displaytime = (TextView)vv.findViewById(R.id.tv_audioDuration);
				 if(tv_displaytime!=null){
					tv_displaytime.setVisibility(View.VISIBLE);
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
	String jid;
	public ChatAdapter(Activity a, ArrayList<HashMap<String,Object>> get_result, String jid){
		activity = a;
		
		birdsbeep_data=get_result;
		filteredList = birdsbeep_data;
		// This replaces the shared player held in ChatActivity.mp each time an adapter is built.
		ChatActivity.mp =new MediaPlayer();
		uploadFileDataSrc = new UploadFileDataSource(activity);
		downloadFileDataSrc = new DownloadFileDataSource(activity);
		// statuss is static and shared by all adapters. It is reset here to one false flag per
		// message present at construction, and items added later get no flag.
		statuss.clear();
		int i=0;
		while(i<birdsbeep_data.size()){
			statuss.add(false);
			i++;
		}
		this.jid=jid;
		
		cleanup();
		utils = new Utilities();
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Common.setSetting(activity,"lastClick", "");
		chatActicity =(ChatActivity) a;
		ChatActivity.delete_item_list.clear();
		optionss = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.all_media_divider)
        .showImageForEmptyUri(R.drawable.all_media_divider)
        .cacheInMemory()
        .cacheOnDisc()
        .build();
		msgDataSource = new MessageDataSource(activity.getApplicationContext());
	}
	
	public ArrayList<HashMap<String, Object>> getList() {
		return birdsbeep_data;
	}
	UploadFileDataSource uploadFileDataSrc = null;
	DownloadFileDataSource downloadFileDataSrc = null;
	MessageDataSource msgDataSource = null;
	
	/**
	 * Copies the new messages into the existing list instead of replacing the reference, so
	 * filteredList, which aliases it, sees the same data.
	 */
	public void swapItems1(ArrayList<HashMap<String, Object>> birdsbeep_data1) {
		birdsbeep_data.clear();
		birdsbeep_data.addAll(birdsbeep_data1);
		voiceclick=0;
		try{
			// IllegalStateException from the notify call is deliberately ignored.
			notifyDataSetChanged();
		}catch(IllegalStateException e){
			
		}
	}
	
	public void swapItems(HashMap<String, Object> birdsbeep_data1,int updateflag,String singleCExt,String from) {
			
		if(birdsbeep_data1!=null){
			// With updateflag 1 the incoming map replaces every entry whose non-empty msg_id
			// equals its msg_id. In every other case, including an empty list, it is appended.
			if(updateflag==1&&birdsbeep_data.size()>0){
				int i=0;
				while(i<birdsbeep_data.size()){
					HashMap<String, Object> map=birdsbeep_data.get(i);
					// Items whose msg_id is empty never match, so they are never replaced. A map
					// without a "msg_id" key throws here.
					if (!map.get("msg_id").equals("")&&map.get("msg_id").equals(birdsbeep_data1.get("msg_id"))){
						birdsbeep_data.remove(i);
						birdsbeep_data.add(i, birdsbeep_data1);
						int j=0;
						// Every visible row that has a delivery icon is updated, not only the row
						// of the replaced message.
						while(j<ChatActivity.listView.getChildCount()){
							View v = ChatActivity.getViewByPosition(j, ChatActivity.listView);
							ImageView im =(ImageView) v.findViewById(R.id.deliveryIcon);
							if(im!=null){
								
								// A sender equal to ConstantsData.domain makes the icon visible
								// with green_tick. Any other sender ends with green_tick_icon,
								// because the second setImageResource overrides the first.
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
				birdsbeep_data.add(birdsbeep_data1);
				voiceclick=0;
				try{
					notifyDataSetChanged();
				}catch(IllegalStateException e){
					
				}
				}
			}
	}
	public void swapItemsRead(HashMap<String, Object> birdsbeep_data1,int updateflag,String singleCExt) {
		
		if(birdsbeep_data1!=null){
			if(updateflag==1&&birdsbeep_data.size()>0){
				int i=0;
				while(i<birdsbeep_data.size()){
					HashMap<String, Object> map=birdsbeep_data.get(i);
					// This matches by msg_id the same way as swapItems, then marks every visible
					// delivery icon with the double tick.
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
	
	public void setDataSearch(String data){
		search=data;
	}
	public String getData(){
		return search;
	}
	
	@Override
	public int getCount() {
		return birdsbeep_data.size();
	}

	@Override
	public Object getItem(int position) {
		return birdsbeep_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount() {
	     return 10; // (total number of item view type you have) 
	}
	
	@Override
	public int getItemViewType(int position) {
	  
	  // Positions past the end of the list, and unknown types, fall back to the text view type 0.
	  // A message without a "type" key throws.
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
	   return 0;
	    
	}
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	/**
	 * Highlights every match of search in originalText. The text is matched after NFD
	 * decomposition, diacritic removal and lowercasing, so search must already be lowercase and
	 * accent-free or nothing matches. Spans are placed on the original string using indices from
	 * the normalized one, so a decomposed character that changes length can shift them. The
	 * Math.min clamps keep a span inside the original text.
	 */
	public static CharSequence highlight(final String search, final String originalText) {
        // ignore case and accents
        // the same thing should have been done for the search text
        String normalizedText = Normalizer.normalize(originalText, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();	

        // An empty search matches at index 0. The loop then advances only if spanEnd grows, so
        // with an empty search indexOf keeps returning the same position.
        int start = normalizedText.indexOf(search);
        if (!(start < 0)) {
            final Spannable highlighted = new SpannableString(originalText);

            while (start >= 0) {
                final int spanStart = Math.min(start, originalText.length());
                final int spanEnd = Math.min((start + search.length()), originalText.length());

                highlighted.setSpan(new BackgroundColorSpan(Color.parseColor("#B3E5FC")), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching resumes from the end of the previous match, so matches never overlap.
                // For "aaa" with search "aa" only index 0 is highlighted.
                start = normalizedText.indexOf(search, spanEnd);
            }

            return highlighted;
        } else {
            return originalText;
        }
    }
}
