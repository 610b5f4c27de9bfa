package net.jalmetor.servlet.upload.parser;

/**
 * One part of a multipart/form-data request: a plain parameter or a file.
 */
public abstract class Part {
	private final String _name;

	Part(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public boolean isParam() {
		return false;
	}

	public boolean isFile() {
		return false;
	}
}
