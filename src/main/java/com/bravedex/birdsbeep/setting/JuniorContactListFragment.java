/*
 * Lists the juniors held in JuniorDetail's static arrayList on the fragment's ListView through
 * JuniorContactListAdapter.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.adapter.JuniorContactListAdapter;

public class JuniorContactListFragment extends Fragment {

	View v;
	Activity act;

	ListView listView;
	JuniorContactListAdapter jcAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_junior_list, container, false);
		act = getActivity();
		listView = (ListView) v.findViewById(R.id.lv_fragmentList);
		// The list is read once per onCreateView. When it is null or empty, the ListView gets no
		// adapter and stays blank.
		if (JuniorDetail.arrayList != null) {
			if (JuniorDetail.arrayList.size() > 0) {
				jcAdapter = new JuniorContactListAdapter(act, JuniorDetail.arrayList);
				listView.setAdapter(jcAdapter);
				jcAdapter.notifyDataSetChanged();
			}

		}

		return v;
	}

}
