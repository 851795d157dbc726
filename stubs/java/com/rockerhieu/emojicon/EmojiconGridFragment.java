package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Stand-in for the emojicon library's EmojiconGridFragment. Only its listener is used: the
 * stand-in EmojiconsFragment shows the grid itself and tells the host activity, which implements
 * OnEmojiconClickedListener, which emoji was clicked.
 */
public class EmojiconGridFragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
