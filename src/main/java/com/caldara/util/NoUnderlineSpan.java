/*
 * Is still an UnderlineSpan, but its updateDrawState clears the underline flag instead of setting
 * it, so the text under it draws plain.
 */
package com.caldara.util;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Draws the text it covers without an underline, over the underline a ClickableSpan set before it
 * adds. text is the covered text.
 */
public class NoUnderlineSpan extends UnderlineSpan {
	private String text;

	public NoUnderlineSpan(String text) {
		this.text = text;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
