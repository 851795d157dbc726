package com.bravedex.birdsbeep.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ToastUtil;

/**
 * Shown to a user of the free plan ("planType" "0") who taps a feature of the upgraded plan. The
 * upgrade is bought in the store, which the button opens on the app's page; this screen never
 * changes the plan: SignUp0Activity takes it from the server's SubscriptionPlan.
 */
public class UpgradePlanActivity extends Common {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade_plan);
		((TextView) findViewById(R.id.textView1)).setText(R.string.upgrade_plan);
	}

	/**
	 * Public, with a single View parameter: the form a layout's android:onClick needs.
	 */
	public void upgradePlan(View v) {
		try {
			// The market: scheme is handled by an installed store app. Without one, startActivity
			// throws ActivityNotFoundException and a toast is shown instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException e) {
			ToastUtil.ToastCenter(this, R.string.no_store);
		}
	}
}
