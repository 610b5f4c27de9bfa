/*
 * Unchecked exception that carries the HTTP response status code given at construction and exposes
 * it through HasHttpResponseStatusCode; the message is optional.
 */
package net.jalmetor.servlet;

public class HttpResponseException extends RuntimeException  implements HasHttpResponseStatusCode {
    
    final int _responseStatusCode;
    
    public HttpResponseException(int responseStatusCode) {
        _responseStatusCode = responseStatusCode;
        
    }

    public HttpResponseException(
            String message,
            int responseStatusCode
            ) {
        super(message);
        _responseStatusCode = responseStatusCode;
    }

    @Override
    public int getResponseStatusCode() {
        return _responseStatusCode;
    }

}
