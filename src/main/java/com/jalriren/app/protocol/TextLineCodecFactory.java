/*
 * Gives MINA one encoder and one decoder shared by all sessions. Outgoing text is written in the
 * given charset followed by a Unix line delimiter. Incoming bytes are decoded as UTF-8 frames
 * ending in "$$", whatever charset was passed in.
 */
package com.jalriren.app.protocol;

import java.nio.charset.Charset;

import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.textline.LineDelimiter;

public class TextLineCodecFactory implements ProtocolCodecFactory {
	private final TextLineEncoder encoder;
	private final TextLineDecoder decoder;

	public TextLineCodecFactory(Charset charset) {
		this.encoder = new TextLineEncoder(charset, LineDelimiter.UNIX);
		this.decoder = new TextLineDecoder();
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return this.decoder;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return this.encoder;
	}
}
