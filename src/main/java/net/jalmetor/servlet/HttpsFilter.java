/*
 * Servlet filter that redirects insecure requests to the same path and query under a configured
 * prefix, and passes secure or already prefixed requests down the chain. The prefix comes from the
 * setter or, failing that, from a servlet context attribute read on the first request. With no
 * prefix, every request passes on unchanged.
 */
package net.jalmetor.servlet;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class HttpsFilter extends BeanSetterFilter {

    private static final Logger logger = LoggerHelper.getLogger();

    /**
     * Servlet context attribute holding the prefix, read only when none was set through
     * setRedirectPrefix.
     */
    public static final String CONTEXT_ATTRIBUTE_REDIRECT_PREFIX = HttpsFilter.class.getName()+".redirectPrefix";
    
    private String redirectPrefix_;
    
    private boolean configured_ = false;
    
    public HttpsFilter() {
    }

    public void doFilter(
            ServletRequest request,
            ServletResponse response,
            FilterChain chain) {
        
        // Settled once, on the first request; the trailing slash is stripped only then, so a
        // prefix set afterwards keeps its slash.
        if (!configured_) {
            if( redirectPrefix_ == null ) {
                redirectPrefix_ = (String) this.getServletContext().getAttribute( CONTEXT_ATTRIBUTE_REDIRECT_PREFIX );
                if( redirectPrefix_ == null ) {
                    logger.warn("no redirect prefix defined will not do any https redirecting");
                }
            }
            configured_ = true;
            if (redirectPrefix_!=null && redirectPrefix_.endsWith("/")) {
                redirectPrefix_ = redirectPrefix_.substring(0, redirectPrefix_.length() - 1);
            }
        }
        
        try {
            HttpServletRequest servletRequest = (HttpServletRequest) request;
            // Example: prefix P, URI /app/page and query x=1 redirect to P/app/page?x=1; the
            // startsWith test lets a request already under the prefix go down the chain instead of
            // being redirected again.
            if (!request.isSecure() && !(redirectPrefix_==null) && !servletRequest.getRequestURL().toString().startsWith(redirectPrefix_) ) {

                HttpServletResponse servletResponse = (HttpServletResponse) response;
                
                String qs = servletRequest.getQueryString();
                String suffix;
                if (qs == null) {
                    suffix = "";
                } else {
                    suffix = "?" + qs;
                }
                String redir = redirectPrefix_ +servletRequest.getRequestURI() + suffix;

                logger.trace("enforcing https redirecting to "+redir);
                servletResponse.sendRedirect(redir);
            } else {
                chain.doFilter(request, response);
            }
        } catch (Exception e) {
            // Checked exceptions from the chain or sendRedirect leave through
            // ExceptionPropagator.wrap as unchecked ones, since doFilter declares no throws.
            throw ExceptionPropagator.wrap(e);
        }
    }

    public String getRedirectPrefix() {
        return redirectPrefix_;
    }

    public void setRedirectPrefix(
            String redirectPrefix) {
        redirectPrefix_ = redirectPrefix;
    }
}
