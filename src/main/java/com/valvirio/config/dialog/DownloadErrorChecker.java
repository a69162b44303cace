/*
 * Judges a downloaded body from its first 64 bytes, treating an empty body or one that opens as
 * HTML as an error.
 */
package com.valvirio.config.dialog;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Tells whether the body of a GET download (HttpPostTask) is an error page instead of the file
 * asked for: an empty body, or an HTML document, which no content file of the game is.
 */
class DownloadErrorChecker {

	public boolean isErrorContent(byte[] content) {
		if (content == null || content.length == 0) {
			return true;
		}
		String head;
		try {
			// ISO-8859-1 maps each byte to one char, so markup bytes survive whatever the file's
			// real encoding is.
			head = new String(content, 0, Math.min(content.length, 64), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		// For example, "  <HTML>" becomes "<html>", which the check below treats as an error.
		head = head.trim().toLowerCase(Locale.US);
		return head.startsWith("<!doctype html") || head.startsWith("<html");
	}
}
