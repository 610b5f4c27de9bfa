/*
 * Makes requests that reach the container on a mapped local port look as if they came in through a
 * proxy port and scheme; the default mappings report https. Mappings are keyed by the local
 * (servlet) port, and each holds the proxy port, the scheme to report and an optional secure flag.
 * For a matched request, doFilter wraps the request so getServerPort, getScheme and isSecure
 * report the mapping. It also wraps the response so sendRedirect turns relative locations into
 * absolute URLs on the proxy scheme and port. Unmatched requests pass down the chain unchanged.
 */
package net.jalmetor.servlet;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.util.Tokenizer;

public class HttpsProxyFilter extends BeanSetterFilter {
	private static final Logger logger = LoggerHelper.getLogger();
	
	/**
	 * Name of a servlet-context attribute whose string value, in the setPortMappings format,
	 * supplies the mappings when none were set directly.
	 */
	public static final String CONTEXT_ATTRIBUTE_PORT_MAPPINGS = HttpsProxyFilter.class.getName() + ".portMappings";
	
	/**
	 * Keyed by servlet (local) port; null until setPortMappings runs or the first request fills it
	 * in doFilter.
	 */
	private Map<Integer,PortMapping> portMappings_;

	@Override public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, final FilterChain filterChain) throws ServletException, IOException {
		// Mappings from setPortMappings (the portMappings init-param) win. Otherwise the context
		// attribute is read on the first request, not at construction, and the result is kept.
		if (portMappings_ == null) {
			String portMappingsString = (String) getServletContext().getAttribute(CONTEXT_ATTRIBUTE_PORT_MAPPINGS);
			if (portMappingsString == null) {
				portMappings_ = new HashMap<Integer, HttpsProxyFilter.PortMapping>();
				// Defaults: local ports 81, 6081 and 8081 are reported as https on 443, 6443 and
				// 8443; the secure flag is left null so it follows the scheme.
				addPortMapping(443, 81, "https", null);
				addPortMapping(6443, 6081, "https", null);
				addPortMapping(8443, 8081, "https", null);
			} else {
				setPortMappings(portMappingsString);
			}
		}
		
		final HttpServletRequest request = (HttpServletRequest) servletRequest;
		final HttpServletResponse response = (HttpServletResponse) servletResponse;
		// Lookup uses the port the request actually arrived on, e.g. a request to local port 8081
		// finds the 8443/https mapping.
		PortMapping portMapping = portMappings_.get(request.getLocalPort());
		if (portMapping != null) {
			// The original URL is parsed before wrapping so its host can be reused in redirect
			// targets.
			final URL httpRequestUrl = new URL(request.getRequestURL().toString());
			request.getRequestURL().replace(0, request.getRequestURL().indexOf(":"), portMapping.toScheme_);
			
			ServletRequest requestWrapper = 
					new HttpServletRequestWrapper(request) {
						// With the 8081 default mapping this reports 8443, getScheme reports https
						// and isSecure reports true.
						public int getServerPort() {
							return portMapping.proxyPort_;
						}
						public String getScheme() {
							return portMapping.toScheme_;
						};
						public boolean isSecure() {
							return portMapping.isSecure();
						}
					};

			ServletResponse responseWrapper = new HttpServletResponseWrapper(response) {
				@Override
				public void sendRedirect(String requestedLocation) throws IOException {
					try {
						String location = requestedLocation;
						String orig = location;
						if (!(location.toLowerCase().startsWith("http://") || location.toLowerCase().startsWith("https://"))) {
							// make absolute URL
							String requestURI = request.getRequestURI();
							StringBuilder sb = new StringBuilder();
							final String scheme = requestWrapper.getScheme().toLowerCase();
							sb.append(scheme).append("://");
							
							// The scheme's default port is left out of the URL. An unknown scheme
							// keeps -1, so the proxy port is always written.
							int port = -1;
							if (scheme.toLowerCase().equals("http")) {
								port = 80;
							} else if (scheme.toLowerCase().equals("https")) {
								port = 443;
							}
							
							// The host comes from the original request URL; only the scheme and
							// port come from the mapping.
							sb.append(httpRequestUrl.getHost());
							if (portMapping.proxyPort_!=port) {
								sb.append(":").append(portMapping.proxyPort_);
							}
							// A location starting with / is appended as given, right after host
							// and port, without the context path.
							if (location.startsWith("/")) {
								// absolute URL
								sb.append(location);
							} else {
								String u = null; // we will set it to the url path to prepend which is everything up to the final slash
								if (requestURI.endsWith("/")) {
									u = requestURI; // entire portion of url
								} else {
									int ndx = requestURI.lastIndexOf("/");
									if (ndx == -1) {
										u = "/";
									} else {
										u = requestURI.substring(0, ndx);
									}
								};
								sb.append(u).append("/");
								sb.append(location);
							}
							location = sb.toString();
						} else {
							// Absolute URL
						}
						logger.debug("redirecting to relative url = " + orig + "   absolute url=" + location);
						super.sendRedirect(location);
					} catch (IOException e) {
						// An IOException from the container is logged and rethrown as an unchecked
						// RuntimeException, so callers see no IOException from this wrapper.
						logger.error("error in responseWrapper.sendRedirect() to " + requestedLocation, e);
						throw new RuntimeException(e);
					}
				};
			};

			// The wrapped pair replaces the originals for the rest of the chain.
			servletRequest = requestWrapper;
			servletResponse = responseWrapper;
		}
		filterChain.doFilter(servletRequest, servletResponse);
	}

	/**
	 * Parses comma-separated entries of the form proxyPort:servletPort:scheme, with an optional
	 * fourth field for the secure flag, and replaces any earlier map. Example: 8443:443:https maps
	 * local port 443 to proxy port 8443 with scheme https. A later entry with the same servlet
	 * port replaces the earlier one, and a non-numeric port makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void setPortMappings(String str) {
		portMappings_ = new HashMap<Integer,PortMapping>();
		Tokenizer tok = new Tokenizer(str, ",");
		while (tok.next()) {
			Tokenizer tok2 = new Tokenizer(tok.currentToken(), ":");
			int proxyPort = Integer.parseInt(tok2.nextToken());
			int servletPort = Integer.parseInt(tok2.nextToken());
			String toScheme = tok2.nextToken();
			Boolean isSecure = null;
			// new Boolean(String) yields true only for true in any case; any other text gives
			// false, which then overrides the scheme-based default.
			if (tok2.next()) isSecure = new Boolean(tok2.currentToken());
			addPortMapping(proxyPort, servletPort, toScheme, isSecure);
		}
	}
	
	private void addPortMapping(int proxyPort, int servletPort, String toScheme, Boolean isSecure) {
		PortMapping pm = new PortMapping();
		pm.proxyPort_ = proxyPort;
		pm.servletPort_ = servletPort;
		pm.toScheme_ = toScheme;
		pm.isSecure_ = isSecure;
		// The map key is the servlet port, matching the local-port lookup in doFilter.
		portMappings_.put(servletPort, pm);
	}
	
	/**
	 * One mapping entry; servletPort_ is stored, but lookups use the map key instead.
	 */
	private class PortMapping {
		private int proxyPort_;
		@SuppressWarnings("unused")
		private int servletPort_;
		private String toScheme_;
		private Boolean isSecure_;
		
		/**
		 * An explicit flag wins; with none, the mapping is secure exactly when the scheme is
		 * https, ignoring case.
		 */
		boolean isSecure() {
			if (isSecure_!=null) {
				return isSecure_.booleanValue();
			} else {
				return toScheme_.equalsIgnoreCase("https");
			}
		}
	}

	/**
	 * Builds a filter and parses a sample mapping string; nothing is printed or kept.
	 */
	public static void main(String[] args) {
		final HttpsProxyFilter filter = new HttpsProxyFilter();
		filter.setPortMappings("8443:443:https");
	}
}
