/*
 * Encodes each outgoing message's toString text with the session's cached charset encoder, appends
 * the configured delimiter and hands the flipped buffer to MINA.
 */
package com.jalriren.app.protocol;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.common.AttributeKey;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.LineDelimiter;

public class TextLineEncoder extends ProtocolEncoderAdapter {
	private final Charset charset;
	private final LineDelimiter delimiter;
	/**
	 * Key under which each session keeps its own CharsetEncoder, because a CharsetEncoder holds
	 * state and should not be shared between sessions.
	 */
	private final AttributeKey encoderKey = new AttributeKey(
			TextLineEncoder.class, "encoder");

	private int maxLineLength = Integer.MAX_VALUE;

	public TextLineEncoder(Charset charset, LineDelimiter delimiter) {
		if (charset == null) {
			throw new NullPointerException("charset");
		}

		if (delimiter == null) {
			throw new NullPointerException("delimiter");
		}

		// AUTO names no single byte sequence to append, so only a concrete delimiter is accepted.
		if (LineDelimiter.AUTO.equals(delimiter)) {
			throw new IllegalArgumentException(
					"AUTO delimiter is not allowed for encoder.");
		}

		this.charset = charset;
		this.delimiter = delimiter;
	}

	@Override
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		CharsetEncoder encoder = (CharsetEncoder) session
				.getAttribute(this.encoderKey);

		if (encoder == null) {
			encoder = this.charset.newEncoder();
			session.setAttribute(this.encoderKey, encoder);
		}

		String value = message.toString();

		// The initial capacity is the character count, and auto-expand grows the buffer when
		// multibyte characters or the delimiter need more bytes.
		IoBuffer buf = IoBuffer.allocate(value.length()).setAutoExpand(true);

		buf.putString(value, encoder);

		// The limit counts only the encoded bytes of the text, before the delimiter is added.
		if (buf.position() > this.maxLineLength) {
			throw new IllegalArgumentException("Line length: "
					+ buf.position());
		}

		buf.putString(this.delimiter.getValue(), encoder);

		// For example, "abc" in UTF-8 with a Unix delimiter leaves the position at 4; flip sets
		// position 0 and limit 4, so out.write sends exactly those bytes.
		buf.flip();
		out.write(buf);
	}
}
