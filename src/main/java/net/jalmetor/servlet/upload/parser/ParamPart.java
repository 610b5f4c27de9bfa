/*
 * A form parameter whose value is kept as raw bytes and decoded to text with the request's
 * encoding each time it is read.
 */
package net.jalmetor.servlet.upload.parser;

import java.io.UnsupportedEncodingException;

import net.jalmetor.lang.ExceptionPropagator;

public class ParamPart extends Part {
	private final byte[] _value;
	private final String _encoding;

	ParamPart(String name, byte[] value, String encoding) {
		super(name);
		_value = value;
		_encoding = encoding;
	}

	public String getStringValue() {
		try {
			// The encoding was already accepted when the headers were decoded, so this catch is
			// not expected to fire.
			return new String(_value, _encoding);
		} catch (UnsupportedEncodingException e) {
			throw ExceptionPropagator.wrap(e);
		}
	}

	@Override
	public boolean isParam() {
		return true;
	}
}
