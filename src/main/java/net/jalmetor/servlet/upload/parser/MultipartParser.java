/*
 * Loads the whole multipart body into memory with a CRLF in front, then cuts it into parts by
 * searching for the byte delimiter "\r\n--" plus the boundary. Each readNextPart call starts at
 * _position, reads that part's headers and content up to the next delimiter, and moves _position
 * to that delimiter. Callers loop on readNextPart until it returns null. A part whose
 * Content-Disposition has a filename attribute becomes a FilePart; any other part becomes a
 * ParamPart.
 */
package net.jalmetor.servlet.upload.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads a multipart/form-data request (RFC 7578) part by part. The body is read whole, and a body
 * over maxBytes is refused.
 */
public class MultipartParser {
	/**
	 * Group 2 holds a quoted boundary without its quotes, and group 1 holds an unquoted one.
	 */
	private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	private final byte[] _body;
	private final byte[] _delimiter;
	private final String _encoding;
	/**
	 * Always the index of a delimiter in _body, starting with the first one.
	 */
	private int _position;

	public static boolean isMultiPartRequest(ServletRequest request) {
		String contentType = request.getContentType();
		return contentType != null && contentType.toLowerCase().startsWith("multipart/form-data");
	}

	public MultipartParser(HttpServletRequest request, int maxBytes) throws IOException {
		// A length of -1, meaning unknown, passes this check, so the size check in the read loop
		// is what limits such requests.
		if (request.getContentLength() > maxBytes) {
			throw new IOException("request of " + request.getContentLength() + " bytes is over the limit of " + maxBytes);
		}
		Matcher m = BOUNDARY.matcher(String.valueOf(request.getContentType()));
		if (!m.find()) {
			throw new IOException("no boundary in content type " + request.getContentType());
		}
		// For boundary="a b" group 2 gives a b; for boundary=xyz group 2 is null and group 1 gives
		// xyz.
		String boundary = m.group(2) != null ? m.group(2) : m.group(1);
		// ISO-8859-1 maps each char to exactly one byte, so the delimiter bytes compare directly
		// against the raw body.
		_delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		// This encoding decodes both the part headers and the parameter values.
		_encoding = request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "ISO-8859-1";

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The leading CRLF lets the first boundary match the same delimiter as the others.
		out.write('\r');
		out.write('\n');
		InputStream in = request.getInputStream();
		byte[] buffer = new byte[8192];
		for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
			out.write(buffer, 0, read);
			// Subtracting 2 leaves out the CRLF added in front, so only the request's own bytes
			// count toward maxBytes.
			if (out.size() - 2 > maxBytes) {
				throw new IOException("request is over the limit of " + maxBytes + " bytes");
			}
		}
		_body = out.toByteArray();
		// Any preamble before the first delimiter is skipped.
		_position = indexOf(_delimiter, 0);
		if (_position < 0) {
			throw new IOException("no boundary found in the request body");
		}
	}

	/**
	 * The next part, or null after the closing boundary.
	 */
	public Part readNextPart() throws IOException {
		int start = _position + _delimiter.length;
		// Two dashes right after a delimiter mark the closing boundary, and a body too short to
		// hold two more bytes is also treated as the end.
		if (start + 2 > _body.length || (_body[start] == '-' && _body[start + 1] == '-')) {
			return null;
		}
		// If no CRLF is found, indexOf gives -1 and headersStart becomes 1, which the check below
		// rejects.
		int headersStart = indexOf(CRLF, start) + 2;
		int headersEnd = indexOf(BLANK_LINE, headersStart - 2);
		int next = indexOf(_delimiter, headersEnd);
		if (headersStart < 2 || headersEnd < 0 || next < 0) {
			throw new IOException("malformed multipart body");
		}
		// _position advances before the headers are parsed, so the next call begins at the
		// following delimiter.
		_position = next;

		String disposition = null;
		String contentType = null;
		// Only Content-Disposition and Content-Type are kept; when a header repeats, the later one
		// wins.
		for (String header : new String(_body, headersStart, headersEnd - headersStart, _encoding).split("\r\n")) {
			int colon = header.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String headerName = header.substring(0, colon).trim();
			if (headerName.equalsIgnoreCase("Content-Disposition")) {
				disposition = header.substring(colon + 1);
			} else if (headerName.equalsIgnoreCase("Content-Type")) {
				contentType = header.substring(colon + 1).trim();
			}
		}
		// Content runs from just after the blank line to the start of the next delimiter, so the
		// CRLF before "--boundary" is excluded. With headersEnd 40 and next 50, content is bytes
		// 44 to 49, six bytes.
		byte[] content = new byte[next - (headersEnd + 4)];
		System.arraycopy(_body, headersEnd + 4, content, 0, content.length);

		String name = find(NAME, disposition);
		String fileName = find(FILENAME, disposition);
		// A part without a filename attribute is a plain parameter; filename="" still gives a
		// FilePart, with an empty name.
		if (fileName == null) {
			return new ParamPart(name, content, _encoding);
		}
		// Some browsers send the client's whole path.
		fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
		// For "C:\docs\a.txt" the name was cut to "a.txt"; with no separator both lastIndexOf
		// calls give -1, and the whole name is kept.
		return new FilePart(name, fileName, contentType, content);
	}

	private static String find(Pattern pattern, String text) {
		// A missing header is searched as empty text, so the result is null.
		Matcher m = pattern.matcher(text == null ? "" : text);
		return m.find() ? m.group(1) : null;
	}

	private static final byte[] CRLF = { '\r', '\n' };
	private static final byte[] BLANK_LINE = { '\r', '\n', '\r', '\n' };

	private int indexOf(byte[] target, int from) {
		// The upper bound keeps i + j inside _body, and a negative from is raised to 0.
		outer: for (int i = Math.max(from, 0); i <= _body.length - target.length; i++) {
			for (int j = 0; j < target.length; j++) {
				if (_body[i + j] != target[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
