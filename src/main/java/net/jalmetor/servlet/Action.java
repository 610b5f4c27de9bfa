package net.jalmetor.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.jalmetor.bean.Property;
import net.jalmetor.bean.PropertyHelper;
import net.jalmetor.bean.PropertyNotFoundException;
import net.jalmetor.bean.ReflectionTool;
import net.jalmetor.bean.ReflectionToolException;
import net.jalmetor.collections.ArrayX;
import net.jalmetor.collections.CaseInsensitiveMapWrapper;
import net.jalmetor.collections.SetX;
import net.jalmetor.lang.ClassX;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.SystemX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.util.Tokenizer;

/**
 * One action handles one request. process applies request parameters to bean properties, then
 * validates, executes and commits. Read-write properties can also be written back into URLs and
 * hidden fields.
 */
public abstract class Action
{
    private static final Logger logger = LoggerHelper.getLogger(Action.class);



    private WebRequest webRequest_;
    private ActionFactory actionFactory_;
    private String name_;
    private String suffix_;
    
    private RedirectToUrlProcessEscape redirectToUrlProcessEscape_;

    private String contentType_;
    
    private boolean inProcess_ = false;

    private List<String> requiredProperties_;

    private CaseInsensitiveMapWrapper<String[]> parameterMap_;

    /** Properties that are excluded from the url when getUrlWithParms is called with no 
    exclude set */
    private static final Set<String> defaultExcludeParms =
            Collections.unmodifiableSet(SetX.create(new String[] {"suffix"}));

    /**
     * Resolved from WebRequest.getImpl() on first use and kept for the life of the action.
     */
    public WebRequest getWebRequest()
    {
        if (webRequest_ == null)
        {
            webRequest_ = WebRequest.getImpl();
        }

        return webRequest_;
    }

    /**
    This is the name of the action. It is derived by default from the class name.
    You should override it if a non-default naming is needed.
    The name is important because it used to find the template for output.    
    */
    public String getName()
    {
        if (name_ == null)
        {
            name_ = initName();
        }

        return name_;
    }

    /**
     * Derives the name from the short class name. It drops a trailing "Action", lowercases
     * everything and inserts underscores before capitals. For example, "ShowUserListAction" gives
     * "show_user_list".
     */
    protected String initName()
    {
        String shortName = ClassX.getShortName(getClass());
        StringBuilder result = new StringBuilder();

        if (shortName.endsWith("Action"))
        {
            shortName = shortName.substring(0, shortName.length() - "Action".length());
        }

        boolean appendedUnderscore = false;

        for (int i = 0; i < shortName.length(); i++)
        {
            char currentChar = shortName.charAt(i);
            char lowercased = Character.toLowerCase(currentChar);

            // No underscore goes before the first character, and never two in a row. In a run of
            // capitals they alternate, so "ABCD" gives "a_bc_d".
            if (currentChar != lowercased && i > 0 && appendedUnderscore == false)
            {
                result.append('_');
                appendedUnderscore = true;
            }
            else
            {
                appendedUnderscore = false;
            }
            
            result.append(lowercased);
        }

        return result.toString();
    }

    /**
    Returns details of the current request as an html fragment.
    */
    public Object getRequestAsHtmlString()
    {
        StringBuffer rvalue = new StringBuffer();
        rvalue.append("<br>context-path: " + encodeHtmlValue(getRequest().getContextPath()));
        rvalue.append("<br>method: " + encodeHtmlValue(getRequest().getMethod()));
        rvalue.append("<br>path-info: " + encodeHtmlValue(getRequest().getPathInfo()));
        rvalue.append("<br>path-translated: " + encodeHtmlValue(getRequest().getPathTranslated()));
        rvalue.append("<br>protocol: " + encodeHtmlValue(getRequest().getProtocol()));
        rvalue.append("<br>query-string: " + encodeHtmlValue(getRequest().getQueryString()));
        rvalue.append("<br>remote-addr: " + encodeHtmlValue(getRequest().getRemoteAddr()));
        rvalue.append("<br>remote-host: " + encodeHtmlValue(getRequest().getRemoteHost()));
        rvalue.append("<br>remote-user: " + encodeHtmlValue(getRequest().getRemoteUser()));
        rvalue.append("<br>session-id: " + encodeHtmlValue(getRequest().getRequestedSessionId()));
        rvalue.append("<br>request-uri: " + encodeHtmlValue(getRequest().getRequestURI()));
        rvalue.append("<br>request-url: " + encodeHtmlValue(getRequest().getRequestURL()));
        rvalue.append("<br>scheme: " + encodeHtmlValue(getRequest().getScheme()));
        rvalue.append("<br>server-name: " + encodeHtmlValue(getRequest().getServerName()));
        rvalue.append("<br>server-port: " + getRequest().getServerPort());
        rvalue.append("<br>servlet-path: " + encodeHtmlValue(getRequest().getServletPath()));
        rvalue.append("<br>session-from-cookie: " + getRequest().isRequestedSessionIdFromCookie());
        rvalue.append("<br>session-from-url: " + getRequest().isRequestedSessionIdFromURL());
        rvalue.append("<br>secure: " + getRequest().isSecure());
        return rvalue.toString();
    }

    /**
     * String.valueOf turns null into "null" before escaping, so absent request values show as
     * "null".
     */
    private static String encodeHtmlValue(Object value)
    {
        return HtmlProcessor.encodeSpecialCharacters(String.valueOf(value));
    }
    /** Equivalent of request.getServletPath() */
     public String getServletPath()
     {
        return getRequest().getServletPath();
     }

    /**
    Returns the root URL for this action. Does not include request parameters.
     */    
   public String getUrl()
    {
        String suffixPart;

        if (getSuffix() == null)
            suffixPart = "";
        else
            suffixPart = "/" + getSuffix(); 

        return getBaseUrl() + '/' + getName() + suffixPart;
    }

    /** Returns the "dispatcher" URL for this application. The URL is for
    the servlet + prefix.
     */    
    public String getBaseUrl()
    {
        return getContextPath() + "/" + getActionFactory().getActionPrefix();
    }

    /**
    Returns the result content type string. e.g. "text/html; charset=us-ascii".
    @return the content type, may be null
     */    
    @ParmExcludeFromUrl
    public String getContentType()
    {
        return contentType_;
    }

    /**
    Displays a template using this object as the data model. The template name
    defaults to the name of the action followed by ".html". The data 
    model is this object (i.e. "action") 
    */
    public void outputHtml()
    {
        if (getContentType() == null)
            setContentType("text/html");

        outputHtml(this);
    }

    /**
    Displays a template using the given object as the data model
     */
    public void outputHtml(Object dataModel)
    {
        try
        {
            // setContentType keeps the first type set. A later, different type is only logged.
            if (getContentType() == null)
            {
                setContentType("text/html");
            }

            getResponse().setContentType(getContentType());
            ServletOutputStream responseStream = getResponse().getOutputStream();
            getTemplate().write(responseStream, dataModel);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
    Returns the action's template
     */
    public Template getTemplate()
    {
        TemplateFactory tf = getActionFactory().getTemplateFactory();
        return tf.getTemplate(getName() + ".html");
    }

    /**
    Returns the web application's context path. Equivalent of HttpServletRequest.getContextPath. 
    */
    public String getContextPath()
    {
        return getRequest().getContextPath();
    }


    /**
     * ActionDispatchServlet already sends these same three headers on every request it dispatches.
     */
    public void setHeadersForNoCaching()
    {
        getResponse().setHeader("Cache-Control", "no-cache, must-revalidate, max_age=0");
        getResponse().setHeader("Pragma", "no-cache");
        getResponse().setHeader("Expires", "0");
    }
    
    /**
     * Order matters. initialize runs first, then request parameters are set on properties, then
     * validate and execute, then commit and completed. Any Throwable triggers rollback(e) and is
     * rethrown wrapped. A captured redirect is sent only after all of this succeeds.
     */
    public void process()
    {
        // Stays true after process returns or throws.
        inProcess_ = true;
        
        try
        {
            initialize();
            processRequestParmAutoSetting(getParameterMap());
            
            dispatch();

            commit();
            completed();            
        }
        catch (Throwable e)
        {
            // Errors from rollback are only logged, so they cannot replace the original cause.
            try
            {
                rollback(e);
            }
            
            catch (Exception e2)
            {
                logger.error("error during rollback", e2);
            }

            throw ExceptionPropagator.wrap(e);
        }
        
        // Reached only when nothing was thrown, so the redirect always follows commit and
        // completed. A failed sendRedirect is logged, not thrown.
        if (redirectToUrlProcessEscape_ != null)
        {
            try
            {
                getResponse().sendRedirect(redirectToUrlProcessEscape_.getUrl());
            }
            catch (IOException e)
            {
                logger.error("error redirecting to {}", redirectToUrlProcessEscape_.getUrl(), e);
            }
        }
    }
	
    /**
    Runs the validation and execution of the given action within the current request.
    */    
    public void dispatchToAction(Action child)
    {
        child.dispatch();
    }

    /**
     * A redirect escape is stored rather than rethrown. This stops execute, while process still
     * commits, completes and then redirects. Other exceptions are wrapped and rethrown.
     */
    protected void dispatch()
    {
        inProcess_ = true;
        
        try
        {
            logger.trace("dispatch action start  action=" + getName());
            validate();
            execute();
            logger.trace("dispatch action complete  action=" + getName());
        }
        catch (RedirectToUrlProcessEscape e)
        {
            redirectToUrlProcessEscape_ = e;
            logger.debug("Process escape: " + e.getMessage());
        }
        catch (Exception e)
        {
            throw ExceptionPropagator.wrap(e);
        }                
    }
    
    /**
	 * This loggin context is built upon the action name and id.
	 * This way any log entries made on the context are easily associated with the action+id.
     * This is a special purpose method to be used with care.
     * @deprecated do not use logging contexts
	 */
    @Deprecated
	protected final String getLoggingContext()
    {
		return getName() + "@" + SystemX.identityHexHashCode(this);
	}

    /**
    This method is called after the result of the execute method is complete, assuming
    no exceptions are thrown. This method can be used to handle actions related the to
    result of execution, where an exception throw and the related actions should not
    occur.
    */
    protected void completed()
    {}

    /**
	Called after successful dispatch, before completed.
	*/
    protected void commit()
    {}

	/**
	 * The first type set wins and is also put on the response. Setting the same value again does
	 * nothing. A different value is logged with a stack trace and ignored.
	 */
	protected void setContentType(String type)
    {
		if (contentType_ != null)
        {
			if (contentType_.equals(type) == false)
            {
				logger.warn("content type already set '" + getResponse().getContentType()
                        + "' cannot set to '" + type + "'", new Throwable());
			}
		}
        else
        {
	    contentType_ = type;
	    getResponse().setContentType(type);
	}
    }

    protected abstract void validate() throws Exception;
    
    protected abstract void execute() throws Exception;

    /**
    @deprecated use rollback to save cause stack trace, use the param method
    */
    @Deprecated
	protected final void rollback()
    {    
    }

	protected void rollback(Throwable cause)
    {
	}

    /**
    Called at the start of process, before the request parameters are applied.
    */
    protected void initialize()
    {
    }


    public ReflectionTool getBeanTool()
    {
        return getActionFactory().getReflectionTool();
    }

    public String getParmsAsHiddenFields()
    {
        return getParmsAsHiddenFields("");
    }

    /**
     * excludeParms is a comma- or colon-separated list of property names, e.g. "id:page". Values
     * are HTML-escaped. The no-argument form passes an empty list, so suffix is not excluded by
     * default.
     */
    public String getParmsAsHiddenFields(String excludeParms)
    {
        Tokenizer excludeParmsTk = new Tokenizer(excludeParms, ",:");
        Set<String> excludeParmSet = new HashSet<String>();
        for (String excludeParm : excludeParmsTk.getAllTokens())
        {
            excludeParmSet.add(excludeParm);
        }
        return processParametersWithoutAnnotationExclusions(excludeParmSet, new PropertyProcessor()
        {
            public void processProperty(StringBuilder builder, Property prop, 
                    String beanPropertyAsString)
            {
                builder.append("<input type=\"hidden\" name=\"");
                builder.append(prop.name());
                builder.append("\" value=\"");
                builder.append(HtmlProcessor.encodeSpecialCharacters(beanPropertyAsString));
                builder.append("\" />");
                builder.append("\n");
            }
        });
    }

    /**
     * Tokens are split on comma or colon. The given list replaces the default exclusions, so
     * suffix is included unless named.
     */
    public String getUrlWithParms(String excludes)
    {
        Tokenizer tk = new Tokenizer(excludes, ",:");
        Set<String> tokens = new HashSet<String>();
        for (String string : tk.getAllTokens())
        {
            tokens.add(string);
        }
        
        return getUrlWithParms(tokens);
    }

    /**
     * @param excludeParmSet names of the properties to skip
     * @param propProcessor either adds the property to the builder or does nothing.
     */
    String processParametersWithoutAnnotationExclusions(Set<String> excludeParmSet,
            PropertyProcessor propProcessor)
    {
        StringBuilder parms = new StringBuilder();
        for (Property prop : getBeanTool().getClassHelper(getClass())
                .getPropertyList())
        {
            // Only read-write properties qualify, so a value written out can be set again when the
            // request comes back.
            if (prop.getter() == null || prop.setter() == null)
            {
                continue;
            }

            // Properties marked ParmExcludeFromUrl are skipped here despite this method's name.
            if (usePropertyOnRedirect(prop) == false)
            {
                continue;
            }

            if (excludeParmSet.contains(prop.name()))
            {
                continue;
            }

            String beanPropertyAsString;

            try
            {
                beanPropertyAsString = getBeanTool().getBeanPropertyAsString(this, prop.name());
            }
            catch (Exception e)
            {
                throw new RuntimeException("unable to retrieve property " + prop
                        + " from " + getClass().getName(), e);
            }
            
            // Null values are skipped, so the processor never sees null.
            if (beanPropertyAsString == null)
            {
                continue;
            }            

            propProcessor.processProperty(parms, prop, beanPropertyAsString);
        }
        return parms.toString();
    }
    interface PropertyProcessor
    {
        void processProperty(StringBuilder parms, Property property, String value);
    }
    
    /**
    Returns an action's URL, including instance parameters. URL parameters are
    derived from the action's property methods.
    */    
    public String getUrlWithParms()
    {
        return getUrlWithParms(defaultExcludeParms);
    }

    /**
    Same as getUrlWithParms but takes a list of excluded field names.
    */    
    public String getUrlWithParms(Set<String> excludedPropertyNames)
    {
        String questionMark;
        String parms = getParmsAsUrlQueryString(excludedPropertyNames);
        
        // No "?" is added when no property yields a value.
        if (parms.length() > 0)
            questionMark = "?";
        else
            questionMark = "";

        return getUrl() + questionMark + parms;
    }

    /**
    Returns a query string that represents the property values along with their
    names. If no property values are set then an empty string is returned.    
    */    
    public String getParmsAsUrlQueryString()
    {
        return getParmsAsUrlQueryString(null);
    }


    /**
    Returns a query string that represents the property values along with their
    names. If no property values are set then an empty string is returned.    
    */    
    public String getParmsAsUrlQueryString(Set<String> excludedPropertyNames)
    {
        // replace null set with empty set.
        if (excludedPropertyNames == null)
        {
            excludedPropertyNames = SetX.emptySet();
        }
        
        return processParametersWithoutAnnotationExclusions(excludedPropertyNames, 
                new PropertyProcessor()
        {
            public void processProperty(StringBuilder builder, Property property,
                    String value)
            {
                if (value != null)
                {
                    // Separators go only between pairs, e.g. id=5 and page=2 give "id=5&page=2".
                    // Values are encoded, names are not.
                    if (builder.length() > 0)
                    {
                        builder.append("&");
                    }
                    builder.append(property.name());
                    builder.append("=");
                    builder.append(HtmlProcessor.encodeParameter(value));
                }            
            }
        });
    }

    /**
    process escape - This process stops method processing and runs "completed" method.
    */    
    protected void redirectToAction(Action action)
    {
        redirectToUrl(action.getUrlWithParms());
    }

    /**
    This method throws a redirect exception to stop the processing. After completed is called
    (after the calling method that does final processing completes) a redirect will 
    be issued for the locationUrl.
    
    process escape - This process stops method processing and runs "completed" method.
     */
    protected void redirectToUrl(String locationUrl)
    {
        logger.trace("throwing RedirectToUrlProcessEscape error url=" + locationUrl);
        // The throw unwinds execute. dispatch stores it, and process sends the redirect after
        // commit and completed.
        throw new RedirectToUrlProcessEscape(locationUrl);
    }

    protected void setHeader(String headerName, String headerValue) 
    {
        getResponse().setHeader(headerName, headerValue);
    }

	public HttpServletResponse getResponse()
	{
        return getWebRequest().getHttpServletResponse();
	}
	
	public HttpServletRequest getRequest()
	{
        return getWebRequest().getHttpServletRequest();
	}
	
	/**
	 * Reads WebRequest.getImpl() directly rather than the instance cached by getWebRequest.
	 */
	public BrowserProperties getBrowser()
	{
		return WebRequest.getImpl().getBrowserProperties();
	}

	public String getUserAgent()
    {
		return WebRequest.getImpl().getUserAgent();
	}

    @ParmExcludeFromUrl
    protected CaseInsensitiveMapWrapper<String[]> getParameterMap()
    {    
        if (parameterMap_ == null)
        {
            parameterMap_ = initParameterMap();
        }
        return parameterMap_;
    }
    
    /**
     * Copies every request parameter with all of its values under a case-insensitive key.
     */
    protected CaseInsensitiveMapWrapper<String[]> initParameterMap()
    {
        Map parametersMap = getRequest().getParameterMap();
        CaseInsensitiveMapWrapper<String[]> map = new CaseInsensitiveMapWrapper<String[]>();
        
        for (String parmName : (Set<String>) parametersMap.keySet())
        {
            map.put(parmName, getRequest().getParameterValues(parmName));
        }
        return map; 
    }
    
    /**
    This method is called by process to populate properties from the request
    parameters. It is not intended to be used directly. This method is called
    before the dispatch method runs.
    @param parameters case insensitive parameter map of the request
    @throws ReflectionToolException property set error
    */
    public void processRequestParmAutoSetting(CaseInsensitiveMapWrapper<String[]> parameters) 
            throws ReflectionToolException
    {
        try
        {
            setParameterMap(parameters);
            Set<String> unhandledParams = SetX.create(parameters.keySet());
            
            Collection<Property<Object, Object>> properties = (Collection) getBeanTool()
            	.getClassHelper(this)
            	.getProperties()
            	.values();
            
            for (Property<Object, Object> property : properties)
            {
                // Lookup relies on the case-insensitive map, so any spelling of the parameter name
                // reaches the property.
                String propertyName = property.name().toLowerCase();
    
                if (parameters.containsKey(propertyName))
                {
                    unhandledParams.remove(propertyName);      
                    invokePropertySetter(property, parameters);
                }
            }
    
            // Every parameter that matched no property goes to throwPropertyNotFoundException.
            // With the default, any unknown parameter fails the request before validate runs.
            for (String key : unhandledParams)
            {
                if (throwPropertyNotFoundException(key, parameters.get(key)))
                {
                    throw new PropertyNotFoundException("property " + key + " not found in " + 
                            getClass().getName());
                }
            }
        }
        catch (PropertyNotFoundException e)
        {
            logger.trace("Property not found listing valid properties");
            logger.trace("    bean tool   case insensitive={}", getBeanTool().isCaseSensitive());
            
            for (Property property : getBeanTool().getClassHelper(getClass()).getPropertyList())
            {
                logger.trace("    {} - {}", property.name(), property.type().getName());
            }

            logger.trace("{} see previous messages for valid properties",
                    e.getMessage());
            throw e;
        }
    }

    /**
     * A missing key or null values leave the property unchanged. A setter failure is logged and
     * rethrown, naming the class, property and values.
     */
    protected void invokePropertySetter(Property<Object, Object> property, 
    	CaseInsensitiveMapWrapper<String[]> parameters)
    {
        String propertyName = property.name().toLowerCase();
        if (parameters.containsKey(propertyName) == false)
        {
            return;
        }
        
        String[] values = parameters.get(propertyName);
        if (values == null)
        {
            return;
        }
        else
        {
            try
            {
                PropertyHelper.setPropertyFromStringArray(getBeanTool(), 
                        property, this, values);
            }
            catch (Exception e)
            {
                String s = "unable to set " + getClass().getName() + "." + property + 
                        "=" + ArrayX.toString(values);
                
                logger.error(s, e);
                throw new RuntimeException(s, e);
            }            
        }
    }

    /**
     * Looked up from the registry on first use unless setActionFactory assigned one earlier.
     */
    @ParmExcludeFromUrl
    protected ActionFactory getActionFactory()
    {
        if (actionFactory_ == null)
        {
            actionFactory_ = ActionFactoryRegistry.getInstance().getActionFactory(this);
        }
        return actionFactory_;
    }
    
    void setActionFactory(ActionFactory actionFactory)
    {
        actionFactory_ = actionFactory;
    }

    public String toString()
    {
        return getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    public Object getDataModelRoot()
    {
        return this;
    }

    /**
     * Returning false lets a subclass tolerate request parameters that have no matching property.
     */
    protected boolean throwPropertyNotFoundException(String key, String[] values) {
        return true;
    }

    /**
     * Properties annotated ParmExcludeFromUrl are left out of query strings and hidden fields.
     */
    protected boolean usePropertyOnRedirect(Property prop) {
        ParmExcludeFromUrl excludeAnnotation;
        excludeAnnotation = PropertyHelper.getAnnotation(prop, ParmExcludeFromUrl.class);
        if (excludeAnnotation != null)
        {
            return false;
        }
            
        return true;
    }

    protected void setParameterMap(CaseInsensitiveMapWrapper<String[]> paramMap) {
        parameterMap_ = paramMap;
    }

    public boolean isInProcess()
    {
        return inProcess_;
    }
    
    /**
     * The servlet API does not allow both getWriter and getOutputStream on one response, so don't
     * mix this with outputHtml.
     */
    public PrintWriter getWriter()
    {
        try
        {
            return getResponse().getWriter();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * The part of the path info after the action name, set by ActionDispatchServlet. It is null
     * when the path had no slash after the name.
     */
    public String getSuffix()
    {
        return suffix_;
    }
    
    public void setSuffix(String suffix)
    {
        suffix_ = suffix;
    }
}
