/*
 * MIME type strings held as constants in an interface, so code can refer to them as
 * ContentType.HTML or, by implementing the interface, use them without qualification.
 */
package net.jalmetor.servlet;

public interface ContentType {
    public static final String GIF = "image/gif";
    public static final String TIFF = "image/tiff";
    public static final String JPEG = "image/jpeg";
    public static final String PNG = "image/png";
    public static final String HTML = "text/html";
    public static final String XML = "text/xml";
    public static final String PLAIN = "text/plain";
    public static final String JSON = "application/json";
    public static final String JAVASCRIPT = "text/javascript";
    public static final String ICAL = "text/calendar";
    //webstart
    public static final String JNLP = "application/x-java-jnlp-file";
    public static final String BINARY = "application/binary";
}
