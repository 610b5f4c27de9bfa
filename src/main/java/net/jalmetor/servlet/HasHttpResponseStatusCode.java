/*
 * Implemented by exceptions that carry an HTTP status code to respond with.
 */
package net.jalmetor.servlet;

public abstract interface HasHttpResponseStatusCode {

    public int getResponseStatusCode();
}
