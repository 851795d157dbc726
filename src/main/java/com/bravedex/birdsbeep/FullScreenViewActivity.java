/*
 * Takes a starting path and an optional list of paths from the launching intent and makes sure the
 * starting path is one of the pages. An inline pager adapter builds one TouchImageView per page
 * when the pager asks for it and removes that view when the pager lets it go. Each bitmap is
 * decoded against the screen size read once in onCreate. The pager jumps to the starting page only
 * after its adapter is set.
 */
package com.bravedex.birdsbeep;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.TouchImageView;
import com.bravedex.birdsbeep.util.UploadService;

import java.util.ArrayList;

/**
 * A chat's pictures full screen, one a page, each zoomable: the pages are the "imagePathList"
 * extra and the first one shown is "imgPath". Without a list holding imgPath, imgPath is the one
 * page.
 */
public class FullScreenViewActivity extends Common {

	ViewPager pager;
	ArrayList<String> imagePaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_view);
		String imgPath = getIntent().getStringExtra("imgPath");
		imagePaths = getIntent().getStringArrayListExtra("imagePathList");
		// A list that lacks imgPath is replaced, not extended: for example, the list [a, b] with
		// imgPath c becomes [c], so indexOf below finds c at 0.
		if (imagePaths == null || !imagePaths.contains(imgPath)) {
			imagePaths = new ArrayList<String>();
			imagePaths.add(imgPath);
		}
		// Final so the anonymous adapter can capture it; each page is decoded against the screen's
		// pixel width and height, not the file's own size.
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imagePaths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so comparing identity
				// is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A fresh view and bitmap are made each time a page is instantiated; destroyItem
				// drops the view when the pager releases the page.
				TouchImageView image = new TouchImageView(FullScreenViewActivity.this);
				Bitmap bitmap = UploadService.decodeScaledBitmapFromSdCard(imagePaths.get(position),
						metrics.widthPixels, metrics.heightPixels);
				image.setImageBitmap(bitmap);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Called after setAdapter because the pager has no pages before that; the check above
		// means indexOf finds imgPath here.
		pager.setCurrentItem(imagePaths.indexOf(imgPath));
	}
}
