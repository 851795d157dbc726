/*
 * Binds rows of a contacts cursor into R.layout.row views through the support CursorAdapter, which
 * calls newView to inflate a row and bindView to fill it. Columns are picked by position rather
 * than by name: index 2 is the name, 3 is a Base64-encoded picture and 4 is the status text. An
 * empty picture string shows the no_image drawable. Any other value is decoded to bytes, then to a
 * Bitmap, which AQuery sets on the contact image.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.R;

public class ContactCursorAdapter extends CursorAdapter {
	
	/**
	 * AQuery helper created once in the constructor and reused for every row's contact image.
	 */
	AQuery aquery;
	Context context;

    public ContactCursorAdapter(Context context, Cursor c) {
        super(context, c);
        aquery = new AQuery(context);
        this.context = context;
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent with attachToRoot false keeps the row layout's own layout parameters
        // without adding it to the list; the list adds it itself.
        View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, parent, false);

        return retView;
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        TextView tv_name = (TextView)view.findViewById(R.id.row_title);
        TextView tv_status = (TextView)view.findViewById(R.id.statusText);
        
        ImageView contactImageView = (ImageView)view.findViewById(R.id.contactImage);
        ImageView icon = (ImageView)view.findViewById(R.id.img_isBirdsBeep);

        // getColumnName(2) followed by getColumnIndex maps back to index 2, so the query behind
        // the cursor must place name, picture and status at indexes 2, 3 and 4.
        Log.e("Name", "" +cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2))));

        String contactName = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2))).toString();
        String status = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4))).toString();
        Log.e("status>>>>>",""+status);
        String image = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3))).toString();
        
        Log.e("image>>>>>",""+image);
    
        tv_name.setText(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2))));
       tv_status.setText(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4))));
        Log.e("Status", "" + cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4))));

        // Only an empty string selects the placeholder; every other value goes through
        // Base64.decode as picture data.
        if((image != null) && (image.equals(""))){
        	aquery.id(view.findViewById(R.id.contactImage)).image(R.drawable.no_image);
        	
        }
        else
        {
        	 byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
             Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
             aquery.id(view.findViewById(R.id.contactImage)).image(decodedByte);
        	
        }

        // Set on every bind, regardless of the row's data.
        icon.setVisibility(View.VISIBLE);
    }
    
   
}
