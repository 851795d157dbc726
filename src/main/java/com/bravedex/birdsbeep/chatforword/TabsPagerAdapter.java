/*
 * Builds the three pages of a tabbed pager. Page 0 is a FriendsAcrivity, page 1 a ContactActivity
 * and page 2 a GroupsFragment. Each page gets the same Uri list and media type, passed in a fresh
 * Bundle under the keys "imageUri" and "mediaType". The constructor stores both values, and
 * getItem reads them every time the pager asks for a page.
 */
package com.bravedex.birdsbeep.chatforword;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Shared by all three pages; the same list reference is put into every page's Bundle.
     */
    ArrayList<Uri> imageUris = null;
    String type = "";

    public TabsPagerAdapter(FragmentManager fm, ArrayList<Uri> imageUris, String type) {
        super(fm);
        this.imageUris = imageUris;
        this.type = type;
    }

    @Override
    public Fragment getItem(int index) {

        Fragment fragment = null;
        // An index outside 0 to 2 matches no case, so getItem returns null.
        switch (index) {
            case 0:
                FriendsAcrivity acrivity = new FriendsAcrivity();
                fragment = acrivity;
                Bundle args = new Bundle();
                args.putParcelableArrayList("imageUri", imageUris);
                args.putString("mediaType", type);
                acrivity.setArguments(args);
                break;
            case 1:
                ContactActivity myFragment1 = new ContactActivity();
                Bundle args1 = new Bundle();
                args1.putString("mediaType", type);
                args1.putParcelableArrayList("imageUri", imageUris);
                myFragment1.setArguments(args1);
                fragment = myFragment1;
                break;
            case 2:
                GroupsFragment gFrag = new GroupsFragment();
                Bundle args2 = new Bundle();
                args2.putString("mediaType", type);
                args2.putParcelableArrayList("imageUri", imageUris);
                gFrag.setArguments(args2);
                fragment = gFrag;
                break;
        }
        return fragment;
    }

    /**
     * The count of 3 must stay equal to the number of cases in getItem, or the pager asks for a
     * page that comes back null.
     */
    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 3;
    }
}
