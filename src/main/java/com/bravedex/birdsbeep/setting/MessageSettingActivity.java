package com.bravedex.birdsbeep.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

import java.io.IOException;
import java.util.Arrays;

/**
 * Chat settings: the wallpaper of one-to-one and of group chats (a tap opens
 * FullWallpaperActivity, which saves it and comes back here) and the look of the chat messages,
 * kept in the settings that ChatAdapter reads: chatfont_color (a colour name), chatfont_size,
 * chatfont_style_pos (0 normal, 1 bold, 2 italic, 3 bold italic) and chatfont_theme (a font file
 * of assets/font).
 */
public class MessageSettingActivity extends Common {
	/**
	 * Stored by name rather than by position, so the list can be reordered without changing what a
	 * stored setting means.
	 */
	static final String[] COLOURS = { "Black", "SkyBlue", "Blue", "Green", "Orange", "Yellow", "Red",
			"Dark Gray", "Light Gray", "Gray", "Cyan", "Magenta", "Brown" };
	static final String[] SIZES = { "12", "14", "16", "18", "20", "24" };
	static final String[] STYLES = { "Normal", "Bold", "Italic", "Bold italic" };
	/** In FullWallpaperActivity's order: its wall_pos extra indexes the same list. */
	int[] wallpapers = { R.drawable.walone, R.drawable.waltwo, R.drawable.walthree, R.drawable.walfive, R.drawable.walfour };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_setting);
		((TextView) findViewById(R.id.textView1)).setText(R.string.chat_settings);
		// The second argument goes to FullWallpaperActivity as chat_type: "0" here for one-to-one
		// chats, "1" below for groups.
		addWallpapers((LinearLayout) findViewById(R.id.wallpapers_single), "0");
		addWallpapers((LinearLayout) findViewById(R.id.wallpapers_group), "1");
		// An unreadable assets folder leaves the font list empty instead of stopping the screen.
		String[] fonts;
		try {
			fonts = getAssets().list("font");
		} catch (IOException e) {
			fonts = new String[0];
		}
		bind(R.id.sp_font_colour, COLOURS, "chatfont_color", "Black", false);
		bind(R.id.sp_font_size, SIZES, "chatfont_size", "16", false);
		// Styles alone are stored by position ("0" to "3"), which is the form chatfont_style_pos
		// keeps.
		bind(R.id.sp_font_style, STYLES, "chatfont_style_pos", "0", true);
		bind(R.id.sp_font_face, fonts, "chatfont_theme", "ARIAL.TTF", false);
	}

	/** One thumbnail per wallpaper; chatType "1" sets the group chats' wallpaper. */
	private void addWallpapers(LinearLayout row, final String chatType) {
		for (int i = 0; i < wallpapers.length; i++) {
			final int pos = i;
			ImageView image = new ImageView(this);
			image.setImageResource(wallpapers[i]);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(4, 4, 4, 4);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MessageSettingActivity.this, FullWallpaperActivity.class);
					// Sent as a String, so FullWallpaperActivity reads it with getStringExtra; it
					// indexes the same wallpapers array.
					intent.putExtra("wall_pos", "" + pos);
					intent.putExtra("chat_type", chatType);
					startActivity(intent);
					// This screen closes as FullWallpaperActivity opens; FullWallpaperActivity
					// starts it again when it comes back.
					finish();
				}
			});
			// Width 0 with weight 1 shares the row equally: five wallpapers take a fifth each. The
			// height of 120 is in pixels.
			row.addView(image, new LinearLayout.LayoutParams(0, 120, 1));
		}
	}

	/** Shows the stored choice and stores a new one: the value itself, or its position. */
	private void bind(int id, final String[] values, final String key, final String def, final boolean byPosition) {
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, values));
		String stored = getSetting(this, key, def);
		// A stored value missing from the list (indexOf gives -1, for example a font file no
		// longer in assets) falls back to the first item. In position mode the stored text must
		// parse as an int.
		spinner.setSelection(Math.max(0, byPosition ? Integer.parseInt(stored) : Arrays.asList(values).indexOf(stored)));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: with byPosition, choosing "Bold" stores "1"; otherwise the chosen text
				// itself, such as "Bold", is stored.
				String value = byPosition ? "" + position : values[position];
				// The spinner reports its first selection too: only a change is stored.
				if (!value.equals(getSetting(MessageSettingActivity.this, key, def))) {
					setSetting(MessageSettingActivity.this, key, value);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
