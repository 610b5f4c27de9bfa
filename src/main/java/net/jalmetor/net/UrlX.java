package net.jalmetor.net;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import net.jalmetor.lang.ExceptionPropagator;

public class UrlX {
    private final URL url_;

    public UrlX(String url) {
        try {
            url_ = new URL(url);
        } catch (MalformedURLException e) {
            throw ExceptionPropagator.wrap(e);
        }
    }

    /**
     * scheme://host[:port], without path, query or fragment.
     */
    public UrlX getRootUrl() {
        String port = url_.getPort() < 0 ? "" : ":" + url_.getPort();
        return new UrlX(url_.getProtocol() + "://" + url_.getHost() + port);
    }

    public String toString() {
        return url_.toString();
    }

    /**
     * A file: URL to a URI; escapes such as %20 are decoded into the path.
     */
    public static URI toURI(URL url) {
        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            throw ExceptionPropagator.wrap(e);
        }
    }
}
