/*
 * Collects incoming bytes until the buffered data ends in "$$", then emits everything buffered as
 * one UTF-8 string, which may hold several "$$"-separated messages.
 */
package com.jalriren.app.protocol;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class TextLineDecoder extends CumulativeProtocolDecoder {
	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws CharacterCodingException {
		boolean result = false;
		Charset charset = Charset.forName("UTF-8");
		CharsetDecoder decoder = charset.newDecoder();
		int oldPos = in.position();

		// 数据以"$$"结尾时才视为完整消息
		int lastIndex = in.remaining() - 1;
		// 36 is the ASCII code of '$'. When the last two bytes do not match, the position is
		// restored and false is returned, so the cumulative base class keeps the bytes until more
		// data arrives.
		if ((lastIndex >= 1) && (in.get(lastIndex) == 36)
				&& (in.get(lastIndex - 1) == 36)) {
			out.write(in.getString(decoder));

			return true;
		}
		in.position(oldPos);

		return result;
	}
}
