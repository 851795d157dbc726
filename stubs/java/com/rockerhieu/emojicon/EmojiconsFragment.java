package com.rockerhieu.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Stand-in for the emojicon library's EmojiconsFragment: a small emoji picker (declared in a
 * layout with a fragment tag). Its view, built in code, is a grid of a few emoji and a backspace
 * key; a click on an emoji goes to the host activity's
 * EmojiconGridFragment.OnEmojiconClickedListener, the backspace key to its
 * OnEmojiconBackspaceClickedListener. The static helpers edit an EditText as a keyboard would.
 */
public class EmojiconsFragment extends Fragment {
	private static final int COLUMNS = 8;
	private static final String[] EMOJI = {
		"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE09", "\uD83D\uDE0D", "\uD83D\uDE18",
		"\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDE2E", "\uD83D\uDC4D", "\uD83D\uDC4E",
		"\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F", "\uD83C\uDF89", "\uD83D\uDC26", "\uD83C\uDF39",
		"\u2600\uFE0F", "\u2B50"
	};

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i <= EMOJI.length; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				grid.addView(row);
			}
			TextView key = new TextView(context);
			key.setGravity(Gravity.CENTER);
			key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			if (i < EMOJI.length) {
				final Emojicon emojicon = Emojicon.fromChars(EMOJI[i]);
				key.setText(emojicon.getEmoji());
				key.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
							((EmojiconGridFragment.OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicon);
						}
					}
				});
			} else {
				key.setText("\u232B");
				key.setContentDescription("backspace");
				key.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
							((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
						}
					}
				});
			}
		}
		return grid;
	}

	/**
	 * Like a keyboard's backspace: deletes the selection, or else the one emoji or character
	 * before the cursor (a surrogate pair, and an emoji with its variation selector, go whole).
	 */
	public static void backspace(EditText editText) {
		// Edits the text directly; the library's backspace dispatches a delete key event instead.
		Editable text = editText.getText();
		int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
		int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
		if (start < 0) {
			start = end = text.length();
		}
		if (start == end) {
			if (start == 0) {
				return;
			}
			start = Character.offsetByCodePoints(text, start, -1);
			if (start > 0 && text.charAt(start) == '\uFE0F') {
				start = Character.offsetByCodePoints(text, start, -1);
			}
		}
		text.delete(start, end);
	}

	/** Inserts the emoji at the cursor, replacing the selection, and puts the cursor after it. */
	public static void input(EditText editText, Emojicon emojicon) {
		Editable text = editText.getText();
		String emoji = emojicon.getEmoji();
		int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
		int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
		if (start < 0) {
			start = end = text.length();
		}
		text.replace(start, end, emoji);
		editText.setSelection(Math.min(start + emoji.length(), text.length()));
	}
}
