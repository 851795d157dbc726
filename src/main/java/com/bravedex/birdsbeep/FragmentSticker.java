/*
 * Shows one sticker category in a grid. index picks a 1-based entry of ChatActivity.jarray, and
 * its items string is parsed. Active, non-deleted items go into the static sticker map, with the
 * tooltip as key and the image name as value, and that map feeds StickerImageAdapters. Tapping a
 * cell passes its position and tag to ChatActivity.aActivity.selectSticker. sticker is shared by
 * every instance and cleared in each onCreateView, so it holds the items of whichever fragment
 * built its view last.
 */
package com.bravedex.birdsbeep;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bravedex.birdsbeep.adapter.StickerImageAdapters;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a non-default constructor, which the framework does not use when recreating the fragment;
 * index and mNum are also kept in the arguments so they are restored after recreation.
 */
@SuppressLint("ValidFragment")
public class FragmentSticker extends Fragment
{
	GridView gv;
	StickerImageAdapters ia;
	/**
	 * index is the 1-based category position; mNum is stored and logged but does not affect the
	 * grid.
	 */
	int index, mNum;

	public FragmentSticker()
	{

	}

	public FragmentSticker(int position, int i)
	{
		this.index = position;
		mNum = 0;
		this.mNum = i;
		Bundle args = new Bundle();
		args.putInt("stickerIndex", position);
		args.putInt("stickerNum", i);
		setArguments(args);
	}

	/**
	 * Stores only a "num" argument, while onCreate looks for "stickerIndex", so an instance made
	 * here keeps index 0.
	 */
	static public FragmentSticker newInstance(int num)
	{
		FragmentSticker f = new FragmentSticker();
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Restores the values from the arguments so a fragment recreated through the empty
		// constructor shows the same category.
		if (args != null && args.containsKey("stickerIndex"))
		{
			index = args.getInt("stickerIndex");
			mNum = args.getInt("stickerNum");
		}
		Log.e("getArgument valueeee", "" + getArguments());
		Log.e("numindexxxxx", "" + mNum);
	}

	/**
	 * Keyed by tooltip, so two items with the same tooltip leave only the last image name.
	 */
	public static HashMap<String, String> sticker = new HashMap<String, String>();
	/**
	 * Maps fixed sticker names to drawable ids; it is filled once per class load and not read in
	 * this file.
	 */
	public static HashMap<String, Integer> defaultSticker = new HashMap<String, Integer>();
	static
	{
		defaultSticker.put("s001", R.drawable.s001);
		defaultSticker.put("s002", R.drawable.s002);
		defaultSticker.put("s003", R.drawable.s003);
		defaultSticker.put("s004", R.drawable.s004);
		defaultSticker.put("s005", R.drawable.s005);
		defaultSticker.put("s006", R.drawable.s006);
		defaultSticker.put("s007", R.drawable.s007);
		defaultSticker.put("s008", R.drawable.s008);
		defaultSticker.put("s009", R.drawable.s009);
		defaultSticker.put("s0010", R.drawable.s0010);
		defaultSticker.put("s0011", R.drawable.s0011);
		defaultSticker.put("s0012", R.drawable.s0012);
		defaultSticker.put("s0013", R.drawable.s0013);
		defaultSticker.put("s0014", R.drawable.s0014);
		defaultSticker.put("s0015", R.drawable.s0015);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		sticker.clear();
		JSONObject jobj = new JSONObject();
		JSONObject nJobj = new JSONObject();
		try
		{
			// With index 0, getJSONObject(-1) throws. jobj stays empty, the items lookup below
			// throws too, nJarray stays null, and the grid shows an empty map.
			jobj = ChatActivity.jarray.getJSONObject(index - 1);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		JSONArray nJarray = null;

		try
		{
			// the category's items are serialized under the backing field name
			nJarray = new JSONArray(jobj.getString("<Items>k__BackingField"));
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}

		if (nJarray != null)
		{
			for (int j = 0; j < nJarray.length(); j++)
			{
				HashMap<String, String> map = new HashMap<String, String>();
				try
				{
					// If this lookup fails, nJobj still holds the previous item, which is then
					// read again.
					nJobj = nJarray.getJSONObject(j);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				try
				{
					// An item missing Active or IsDelete throws here and is skipped by the outer
					// catch.
					if (nJobj.getBoolean("Active") && (!nJobj.getBoolean("IsDelete")))
					{

						try
						{
							map.put("image", nJobj.getString("ImageName"));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

						try
						{
							map.put("ToolTip", nJobj.getString("ToolTip"));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

						try
						{
							map.put("category", nJobj.getString("CategoryType"));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

						try
						{
							sticker.put(nJobj.getString("ToolTip"), nJobj.getString("ImageName"));
						}

						catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}

		Log.d("has map sizzz", "" + sticker.toString());
		ia = new StickerImageAdapters(getActivity(), sticker);
		View rootView = inflater.inflate(R.layout.fragment_sticker, container, false);
		gv = (GridView) rootView.findViewById(R.id.gridSticker);
		gv.setAdapter(ia);
		ia.notifyDataSetChanged();

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Cells without a tag are ignored; the tag text is passed to the chat screen as a
				// string, along with the position.
				if (arg1.getTag() != null)
				{

					String rid = arg1.getTag().toString();
					ChatActivity.aActivity.selectSticker(arg2, 1, rid);
				}

			}
		});
		return rootView;
	}
}
