/*
 * Copies the text of the clipboard's first item each time the primary clip changes, so
 * getClipString can answer without querying the clipboard; it reads an empty string before any
 * change is seen.
 */
package org.huomei.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.garribex.baoleqipai.AppActivity;

/** Keeps the clipboard's text as of its latest change. */
public class AppClipChangedListener implements ClipboardManager.OnPrimaryClipChangedListener {

	private final AppActivity activity;
	private String clipString = "";

	public AppClipChangedListener(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrimaryClipChanged() {
		ClipboardManager clipboard = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		// A missing or empty clip keeps the text seen before.
		if (clip != null && clip.getItemCount() > 0) {
			// coerceToText also gives text for items that hold a URI or an intent rather than
			// plain text.
			clipString = clip.getItemAt(0).coerceToText(activity).toString();
		}
	}

	public String getClipString() {
		return clipString;
	}
}
