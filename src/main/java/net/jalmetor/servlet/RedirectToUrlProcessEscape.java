package net.jalmetor.servlet;

/**
 * Indicates that processing should stop and the user should be redirected to a URL
 */
public class RedirectToUrlProcessEscape extends Error {

	private static final long serialVersionUID = 7742045839685581458L;
	/**
	 * Extending Error lets this pass through catch (Exception) blocks on its way up.
	 */
	private String url_;


	public RedirectToUrlProcessEscape(String url) {
		url_ = url;
	}


	public String getUrl() {
		return url_;
	}


	public void setUrl(String url) {
		url_ = url;
	}
	

}
