/*
 * Abstract servlet base that, during init, copies each servlet init parameter onto the same-named
 * bean property of the concrete servlet, through a ReflectionTool shared by all instances. GET and
 * POST handling comes from BaseServlet. The copying runs only while autoSetInitParms_ is true, so
 * a subclass that wants it off must call setAutoSetInitParms(false) before init runs, for example
 * in its constructor.
 */
package net.jalmetor.servlet;

import java.util.Enumeration;

import javax.servlet.ServletException;

import net.jalmetor.bean.ReflectionTool;
import net.jalmetor.bean.ReflectionToolException;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * Servlet that sets its own bean properties from its init parameters.
 */
public abstract class BeanSetterServlet
extends BaseServlet {

    /** use serialVersionUID for interoperability */
    private final static long serialVersionUID = 865428894517488558L;
    private static final Logger logger = LoggerHelper.getLogger(BeanSetterServlet.class);
    private static final ReflectionTool beanTool_ = new ReflectionTool();

    private boolean initParmsMustHaveSetter_ = true;
    private boolean autoSetInitParms_ = true;

    /**
     * GenericServlet.init(ServletConfig) calls this no-argument init after it has stored the
     * config, which is why getInitParameterNames and getInitParameter work here.
     */
    public void init(  )
    throws ServletException {
        try {

            if (getAutoSetInitParms()) {
                processInitParmAutoSetting();
            }

        } catch (ReflectionToolException e) {
            // Logged as fatal, then rethrown unchanged to whoever called init.
            logger.fatal("error initializing servlet", e);
            throw e;
        }
    }

    /**
     * @param autoSetInitParms The autoSetInitParms_ to set.
     */
    protected void setAutoSetInitParms(boolean autoSetInitParms) {
        autoSetInitParms_ = autoSetInitParms;
    }

    /**
     * @return Returns the autoSetInitParms_.
     */
    protected boolean getAutoSetInitParms() {
        return autoSetInitParms_;
    }


    protected boolean getInitParmsMustHaveSetter() {
        return initParmsMustHaveSetter_;
    }

    protected void setInitParmsMustHaveSetter(boolean initParmsMustHaveSetter) {
        initParmsMustHaveSetter_ = initParmsMustHaveSetter;
    }

    private void processInitParmAutoSetting()
    throws ReflectionToolException {

        if (!getAutoSetInitParms()) {
            throw new RuntimeException(
                "cannot process bean setters when getAutoSetInitParms() is false");
        }

        for (Enumeration<String> e = getInitParameterNames(  );
                e.hasMoreElements(); ) {
            String parmName = e.nextElement();
            String defaultParmValue = getInitParameter(parmName);
            // The parameter name becomes the property name, and its string value is passed to
            // ReflectionTool to set on this servlet.
            beanTool_.setBeanProperty ( this, parmName, defaultParmValue);
        }
    }

}
