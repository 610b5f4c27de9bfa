/*
 * Maps the path info of each request to a named action and runs it. init takes the ActionFactory
 * from Guice or, failing that, instantiates the class set through setActionFactory, then
 * initialises it. processRequest splits the path at its first slash into action name and suffix,
 * points the WebRequest at this request and calls Action.process. Afterwards it ends the request
 * it started or restores the outer one.
 */
package net.jalmetor.servlet;

import com.google.inject.Singleton;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

@Singleton
public class ActionDispatchServlet extends BeanSetterServlet
{
    private static final long serialVersionUID = -772024240970938041L;

    private static final Logger logger = LoggerHelper.getLogger();

    /**
     * Class name from setActionFactory, used only when Guice supplies no ActionFactory.
     */
    private String actionFactoryName_;
    private ActionFactory actionFactory_;

    private WebApp webApp_;
    
    public ActionDispatchServlet()
    {}
    
    public void init() throws ServletException
    {
        try
        {
            super.init();
            
            try
            {
                // Any failure here, such as a missing binding, leaves actionFactory_ null and
                // falls through to the class-name route.
                actionFactory_ = DependencyInjector.get().getInstance(ActionFactory.class);
            }
            catch (Exception e)
            {
                // ignore
            }
            
            if (actionFactory_ == null)
            {
                if (actionFactoryName_ == null)
                    throw new ServletException("actionFactory must be set OR provide an ActionFactory instance via guice");
                
                // Loaded through the thread context class loader and built with its no-argument
                // constructor.
                actionFactory_ = (ActionFactory) Thread.currentThread().getContextClassLoader().
                    loadClass(actionFactoryName_).newInstance();
            }
            
            actionFactory_.init(getServletContext());
    
            webApp_ = WebApp.getImpl();
        }
        catch (Throwable t)
        {
            // Every init failure is logged as fatal and rethrown wrapped by ExceptionPropagator.
            logger.fatal("unable to initialize servlet", t);

            throw ExceptionPropagator.wrap(t);
        }
    }
    
    protected void processRequest(HttpServletRequest request,
        HttpServletResponse response) throws ServletException
    {
        response.setHeader("Cache-Control", "no-cache, must-revalidate, max_age=0");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "0");
        
        // the action prefix is stripped.
        String actionNameWithSuffix;

        // Path info starts with a slash, which substring(1) drops; null or empty path info gives
        // an empty action name.
        if (request.getPathInfo() != null && request.getPathInfo().length() > 0)
            actionNameWithSuffix = request.getPathInfo().substring(1);
        else
            actionNameWithSuffix = "";
        
        int firstSlash = actionNameWithSuffix.indexOf('/');
        
        String suffix;
        String actionName;
        // Example: path info "/user_list/a/b" gives action "user_list" and suffix "a/b", while
        // "/user_list" gives suffix null.
        if (firstSlash >= 0)
        {
            suffix = actionNameWithSuffix.substring(firstSlash + 1);
            actionName = actionNameWithSuffix.substring(0, firstSlash);
        } 
        else
        {
            suffix = null;
            actionName = actionNameWithSuffix;
        }
        
        HttpServletRequest oldRequest = null;
        HttpServletResponse oldResponse = null;
        boolean closeRequest = false;
        WebRequest webReq = WebRequest.getImpl();
        
        // No current WebRequest marks a top-level request, so the servlet starts one here and must
        // end it in finally.
        if (webReq == null)
        {
            closeRequest = true;
            webApp_.requestStarted(request, response, false);
        }

        else
        {
            // Nested dispatch: the outer request and response are kept so the finally block can
            // put them back after this action.
            oldRequest = webReq.getHttpServletRequest();
            oldResponse = webReq.getHttpServletResponse();
            webReq.init(request, response);
        }
        
        try
        {
            Action action = actionFactory_.createInstance(actionName, request, response);
    
            // A null action means the factory knows no such name, which is answered with 404.
            if (action != null)
            {
                // The suffix feeds Action.getUrl, which appends it after the action name.
                action.setSuffix(suffix);
                logger.debug(request.getRequestURI());
                
                action.process();            
            }
    
            else
            {
                logger.warn("action {} not found", actionName);
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }
        catch (Exception e)
        {
            throw ExceptionPropagator.wrap(e);
        }
        finally
        {
            // Runs even when the action throws, so a failed action still ends or restores the
            // request context.
            if (closeRequest)
            {
                webApp_.requestEnded();
            }
            else
            {
                webReq.init(oldRequest, oldResponse);
            }
        }
    }
    
    public void setActionFactory(String actionFactoryClassName)
    {
        actionFactoryName_ = actionFactoryClassName;
    }

    public ActionFactory getActionFactory()
    {
        return actionFactory_;
    }
}
