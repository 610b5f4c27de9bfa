package net.jalmetor.servlet.upload.parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FilePart extends Part {
	private final String _fileName;
	private final String _contentType;
	private final byte[] _content;

	FilePart(String name, String fileName, String contentType, byte[] content) {
		super(name);
		_fileName = fileName;
		_contentType = contentType;
		_content = content;
	}

	/**
	 * The file name without the client's path; empty when no file was chosen.
	 */
	public String getFileName() {
		return _fileName;
	}

	public String getContentType() {
		return _contentType;
	}

	/**
	 * The part's body, up to the next boundary.
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(_content);
	}

	@Override
	public boolean isFile() {
		return true;
	}
}
