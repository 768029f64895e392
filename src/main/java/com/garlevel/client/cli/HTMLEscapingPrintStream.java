package com.garlevel.client.cli;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Escapes the HTML special characters in everything printed, for output shown in a web page.
 */
public class HTMLEscapingPrintStream extends PrintStream {

	public HTMLEscapingPrintStream(PrintStream out) {
		// Auto-flush is on, so println output reaches the wrapped stream without an explicit
		// flush.
		super(out, true);
	}

	@Override
	public void write(int b) {
		String entity;
		switch (b) {
			case '<': entity = "&lt;"; break;
			case '>': entity = "&gt;"; break;
			case '&': entity = "&amp;"; break;
			case '"': entity = "&quot;"; break;
			default:
				super.write(b);
				return;
		}
		byte[] bytes = entity.getBytes(StandardCharsets.US_ASCII);
		super.write(bytes, 0, bytes.length);
	}

	/**
	 * Every byte goes through write(int); the escaped characters are ASCII, so multi-byte
	 * characters pass unchanged.
	 */
	@Override
	public void write(byte[] buf, int off, int len) {
		for (int i = off; i < off + len; i++) {
			// Masking keeps write(int) in 0..255: byte -61 becomes 195 and passes through
			// unescaped.
			write(buf[i] & 0xff);
		}
	}
}
