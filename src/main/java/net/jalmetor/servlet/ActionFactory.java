/*
 * Holds Action prototypes in a case-insensitive map keyed by each action's own name, and turns a
 * requested name into a new Action of the same class. Actions enter through addAction, either
 * directly or by scanning a package with loadActionClassesInPackage, and each is given a
 * back-reference to this factory. A subclass fills the map in initImpl. init calls initImpl after
 * storing the ServletContext and before handing the factory to ActionFactoryRegistry, so the
 * registry sees only the actions present at that point.
 */
package net.jalmetor.servlet;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.jalmetor.bean.ReflectionTool;
import net.jalmetor.collections.CaseInsensitiveMapWrapper;
import net.jalmetor.lang.ClassX;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.ModifierX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.Directory;

public abstract class ActionFactory {

    private static final Logger logger = LoggerHelper.getLogger();

    /* actionMap_ is a case insensitive map of action names to actions */
    private Map<String,Action> actionMap_ ;

    private TemplateFactory templateFactory_;

    private ServletContext servletContext_;

    private ReflectionTool reflectionTool_;

    private String actionPrefix_;

    /**
     * Ports that isHttpsPort reports as HTTPS; the constructor fills it with 443, 6443 and 8443,
     * and no method here changes it.
     */
    private Set<Integer> httpsPorts_ = new HashSet<Integer>();

    private boolean underscoreActionNames_ = true;

    public ActionFactory() {
        actionMap_ = new CaseInsensitiveMapWrapper<Action>();
        httpsPorts_.add(Integer.valueOf(443) );
        httpsPorts_.add(Integer.valueOf(6443) );
        httpsPorts_.add(Integer.valueOf(8443) );

        // Because the prefix starts as "action", the null check in init fails only if a subclass
        // later sets it to null.
        setActionPrefix("action");
    }

    boolean isHttpsPort(final int port) {
        return httpsPorts_.contains(Integer.valueOf(port));
    }


    /**
     * Instantiates and adds every concrete Action class found in the
     * package of the given class.
     *
     * @param clazz   the class in the action package
     */
    @SuppressWarnings("unchecked")
    public void loadActionClassesInPackage(Class clazz) {

        List<Class<?>> classes = ClassX.getClassesInPackage(clazz);
        for (Class actionClass : classes ) {
            // Abstract classes and classes that are not Actions are skipped without a log entry;
            // each remaining class needs an accessible no-argument constructor for newInstance. A
            // class that fails to instantiate is logged and skipped, so the rest of the package
            // still loads.
            if (!ModifierX.ABSTRACT.isIn(actionClass.getModifiers()) ) {
                if (ClassX.isAssignable(Action.class, actionClass) ) {
                    try {
                        Action action = (Action) actionClass.newInstance();
                        addAction(action);
                    } catch (Exception e) {
                        logger.warn("unable to load action class {}", actionClass.getName(), e);
                    }
                }
            }
        }
    }

    /**
     * Stores the action under its getName() value, and a second action with the same name,
     * ignoring case, replaces the first. Add actions before init so that ActionFactoryRegistry
     * also maps their classes to this factory.
     */
    protected void addAction(final Action action) {
        action.setActionFactory(this);
        logger.debug("added action {}  -  {}", action.getName(), action.getClass().getName());
        actionMap_.put(action.getName(), action);
    }

    /**
     * Builds a new object from the class of the registered prototype on every call, so each caller
     * gets its own Action and never the prototype; returns null when the name is not registered.
     * Instantiation errors are rethrown through ExceptionPropagator.wrap.
     */
    public Action createInstance(  final String actionName,
                                    final HttpServletRequest request,
                                    HttpServletResponse response) {

        Class actionClass = getActionClass(actionName);
        if (actionClass == null) {
            return null;
        }

        try {
            final Action action =  (Action) actionClass.newInstance();
            action.setActionFactory(this);
            return action;

        } catch (Exception exception) {
            throw ExceptionPropagator.wrap(exception);
        }
    }

    /**
     * @return a collection of the actions supported by this action factory.
     */
    public Collection<Action> getActions() {
        return actionMap_.values();
    }

    /**
     * This method will get the action class for the given actionname
     * @param actionName the name for the class to be found
     */
    protected Class getActionClass(final String actionName) {

        final Object action = actionMap_.get(actionName);
        if (action == null) {
            return null;
        }

        return action.getClass();
    }


    public TemplateFactory getTemplateFactory() {
        return templateFactory_;
    }

    public void setTemplateFactory(final TemplateFactory templateFactory) {
        this.templateFactory_ = templateFactory;
    }


    /**
     * @return Returns the servletContext_.
     */
    public ServletContext getServletContext() {
        return servletContext_;
    }

    /**
     * The order matters. The context is stored first so initImpl can use it, and register runs
     * after initImpl because it records the classes of the actions present at that moment.
     */
    protected final void init(final ServletContext servletContext) {
        servletContext_ = servletContext;
        initImpl();

        ActionFactoryRegistry.getInstance().register(this);

        if (getActionPrefix() == null) {
            throw new RuntimeException(getClass().getName() + " must set actionPrefix");
        }
    }


    protected void initImpl() {
    }

    public Directory getErrorReportDirectory() {
        // Needs init to have stored the context; getRealPath may return null when the container
        // cannot map the path to a directory on disk.
        String errorReportPath = getServletContext().getRealPath(
                "./WEB-INF/logs/");

        return new Directory(errorReportPath);
    }

    protected void initReflectionTool() {
        setReflectionTool(new ReflectionTool(false));
    }


    public ReflectionTool getReflectionTool() {
        // Created on first use through the overridable initReflectionTool, so a subclass can
        // supply a different tool.
        if (reflectionTool_ == null) {
            initReflectionTool();
        }
        return reflectionTool_;
    }
    public void setReflectionTool(final ReflectionTool reflectionTool) {
        this.reflectionTool_ = reflectionTool;
    }


    public String getActionPrefix() {
        return actionPrefix_;
    }

    public void setActionPrefix(final String actionPrefix) {
        logger.debug("action prefix set to " + actionPrefix
                + " for " + this);
        this.actionPrefix_ = actionPrefix;
    }
}
