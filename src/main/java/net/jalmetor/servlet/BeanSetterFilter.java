/*
 * Abstract filter base whose init copies each filter init parameter onto a bean property of the
 * concrete filter, through a ReflectionTool shared by all instances. It also keeps the
 * ServletContext for later use. A subclass can turn the copying off by overriding
 * getAutoSetInitParms. A ReflectionToolException during copying is logged and rethrown as a
 * ServletException, which fails the filter's initialization.
 */
package net.jalmetor.servlet;

import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import net.jalmetor.bean.ReflectionTool;
import net.jalmetor.bean.ReflectionToolException;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * Filter that sets its own bean properties from its init parameters.
 */
public abstract class BeanSetterFilter implements Filter {
    private static final Logger logger = LoggerHelper.getLogger(BeanSetterFilter.class);
    private static final ReflectionTool beanTool_ = new ReflectionTool();

    private ServletContext servletContext_;


    public void init(FilterConfig config ) throws ServletException {

        try {
            // Stored before the parameters are applied, so a property setter that runs during init
            // can already call getServletContext.
            servletContext_ = config.getServletContext();
            if (getAutoSetInitParms()) {
                processInitParmAutoSetting(config );
            }

        } catch (ReflectionToolException e) {
            logger.fatal("error initializing filter", e);
            throw new ServletException(e);
        }
    }


    protected boolean getAutoSetInitParms() {
        return true;
    }


    protected boolean getInitParmsMustHaveSetter() {
        return true;
    }


    private void processInitParmAutoSetting(FilterConfig config)
    throws ReflectionToolException {

        // Refuses to run when auto-setting is off, even if called from somewhere other than init.
        if (!getAutoSetInitParms()) {
            throw new RuntimeException(
                "cannot process bean setters when getAutoSetInitParms() is false");
        }

        for (Enumeration<String> e = config.getInitParameterNames();
                e.hasMoreElements(); ) {
            String parmName = e.nextElement();
            String defaultParmValue = config.getInitParameter(parmName);
            // Each parameter name is used as a property name on this filter, and its string value
            // is handed to ReflectionTool to set.
            beanTool_.setBeanProperty ( this, parmName, defaultParmValue);
        }
    }

    public void destroy() {
    }


    /**
     * @return Returns the servletContext.
     */
    public ServletContext getServletContext() {
        return servletContext_;
    }

    public void setServletContext(ServletContext servletContext) {
        servletContext_ = servletContext;
    }

}
