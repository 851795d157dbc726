/*
 * Reads every value stored in the private "recent_emojii" preferences file, turns each into an
 * Emojicon and returns them as an array built from a static list shared by all instances.
 */
package com.rockerhieu.emojicon.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public class RecentUsed {
    private Context ctx;
    public static ArrayList<Emojicon> dataArrayList = new ArrayList<Emojicon>();
    Map<String, ?> keys;
    public RecentUsed(Context ctx) {
        super();
        this.ctx = ctx;

    }

    public Emojicon[] getrecentEmojeesFun() {
        Emojicon DATA[];

        keys = getemojeeSharedPre(ctx);
        for(Map.Entry<String,?> entry : keys.entrySet()){
            Log.d("map values",entry.getKey() + ": " +
                    entry.getValue().toString());
            // Appends to the static list, so the array also holds entries added by earlier calls.
            dataArrayList.add(Emojicon.fromChars(entry.getValue().toString()));


        }

        int si =dataArrayList.size();
        Log.v("sssi",""+si);




                // Sizing the array to the list lets toArray fill it in place.
                DATA = new Emojicon[dataArrayList.size()];
            Emojicon[] DATA1 = dataArrayList.toArray(DATA);
        return DATA1;

       }



    /**
     * An empty preferences file gives an empty map, which leads to an empty array.
     */
    public Map<String, ?> getemojeeSharedPre(Context act) {
        SharedPreferences settings =  act.getSharedPreferences("recent_emojii", Context.MODE_PRIVATE);
        Map<String, ?> keys =  settings.getAll();
        return keys;

    }

}
