/*
 * Reports text edits only when the trimmed content really changes. beforeTextChanged stores a
 * trimmed copy of the old text, and afterTextChanged compares the new trimmed text against it
 * before calling onTrimmedTextChanged.
 */
package com.jalriren.app.interfaces;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TrimmedTextWatcher implements TextWatcher {

	int previousLength = 0;
	private String previousText = "";
	
	@Override
	public void afterTextChanged(Editable s) {
		// Edits that only add or remove outer whitespace, e.g. "ab" to "ab ", trim to the same
		// string, so no callback fires.
		String text = s.toString().trim();
		if (!text.equals(previousText)) {
			onTrimmedTextChanged(text);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (s != null) {
			previousLength = s.length();
			previousText = s.toString().trim();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	public abstract void onTrimmedTextChanged(String text);

}
