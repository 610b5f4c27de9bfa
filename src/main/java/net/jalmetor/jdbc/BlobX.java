/*
 * Copies the whole content of a JDBC Blob into one in-memory byte array by reading its binary
 * stream in 4000-byte chunks. Any failure is logged and rethrown wrapped in a RuntimeException.
 */
package net.jalmetor.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class BlobX {

	private final static Logger logger = LoggerHelper.getLogger();

	public static byte[] toByteArray(Blob inputBlob) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4000];
			InputStream is = inputBlob.getBinaryStream();

			try {
			    while (true) {
			        // read may fill only part of the buffer, so only dataSize bytes are copied; -1
			        // marks the end of the stream.
			        int dataSize = is.read(buf);
			        if (dataSize == -1) {
			            break;
			        }
			        baos.write(buf, 0, dataSize);
			    }
			}
			finally {
			    if (is != null) {
			        try {
			            is.close();
			        }
			        catch (IOException ignore) {
			        }
			    }
			}
			return baos.toByteArray();
		} catch (Exception e) {
			logger.error("toByteArray()",e);
			throw new RuntimeException(e);
		}
	}
}
