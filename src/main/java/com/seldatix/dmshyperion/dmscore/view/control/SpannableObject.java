/*
 * Accumulates text in one SpannableStringBuilder. Each addSpan call appends a piece and can style
 * just that piece, then returns this so that calls chain. getSpan returns the live builder, not a
 * copy, so later addSpan calls still change it.
 */
package com.seldatix.dmshyperion.dmscore.view.control;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Ghep nhieu doan chu, moi doan co mau va kieu chu rieng (Typeface.NORMAL / BOLD)
 */
public class SpannableObject {
	private final SpannableStringBuilder span = new SpannableStringBuilder();

	public SpannableObject addSpan(String text) {
		if (text != null) {
			span.append(text);
		}
		return this;
	}

	public SpannableObject addSpan(String text, int color, int typeface) {
		if (text != null) {
			// start is read before the append so the spans cover only the new text.
			// EXCLUSIVE_EXCLUSIVE keeps text appended later from inheriting the style.
			int start = span.length();
			span.append(text);
			span.setSpan(new ForegroundColorSpan(color), start, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new StyleSpan(typeface), start, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this;
	}

	/**
	 * @param textSize: co chu (dp)
	 */
	public SpannableObject addSpan(String text, int color, int typeface, int textSize) {
		// start is read before the nested call appends, so the size span covers the same range as
		// the colour and style spans.
		int start = span.length();
		addSpan(text, color, typeface);
		// true makes textSize count as dip rather than pixels.
		span.setSpan(new AbsoluteSizeSpan(textSize, true), start, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	public SpannableStringBuilder getSpan() {
		return span;
	}
}
