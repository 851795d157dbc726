/*
 * Shows conference-call participants in a grid, one cell per JID string in the list given to the
 * constructor. Each cell gets a name from Common.getContact, or the part of the JID before "@"
 * when that returns null. Its picture is a PNG read from the "birdsbeep/profile" folder on
 * external storage, or the no_image drawable when no such file exists. The list is kept by
 * reference, so the caller's changes appear once the grid's views are rebuilt.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

import java.io.File;
import java.util.ArrayList;

public class ConferenceCallAdapter extends BaseAdapter
{

	private Context mContext;
	
	/**
	 * Participant JIDs in display order; getCount and getView read them by position.
	 */
	ArrayList<String> userJid;
	

	// Gets the context so it can be used later
	public ConferenceCallAdapter(Context c,ArrayList<String> username)
	{
		mContext = c;
		userJid = username;
	}

	public int getCount()
	{
		return userJid.size();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	// Creates a grid row with the participant's name and profile picture
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;

		if (convertView == null) {

			gridView = new View(mContext);

			gridView = inflater.inflate(R.layout.audiocall_grid_row, null);
			
		} else {
			gridView = convertView;
		}

		TextView name = (TextView)gridView.findViewById(R.id.personName);
		ImageView img = (ImageView)gridView.findViewById(R.id.personImage);
		
		// Only the user part is used. For example, "12345@host" is looked up as "12345", and
		// "12345" is also the fallback label.
		String contactName = Common.getContact(mContext,userJid.get(position).split("@")[0],null);
		if(contactName != null){
			name.setText(contactName);
		}
		else
		{
			name.setText(userJid.get(position).split("@")[0]);
		}
		
		// The same user part names the file: "12345@host" reads <external
		// storage>/birdsbeep/profile/12345.png.
		File file=new File(Environment.getExternalStorageDirectory()+"/birdsbeep/profile/"+userJid.get(position).split("@")[0]+".png");
        if(file.exists()){
        	img.setImageURI(Uri.fromFile(file));
        	
        }
        else
        {
        	img.setImageResource(R.drawable.no_image);
        }

		return gridView;
	}
	
}
