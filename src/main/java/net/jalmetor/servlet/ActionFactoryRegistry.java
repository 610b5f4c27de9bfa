/*
 * Maps both an Action class and an ActionFactory class to the factory instance that owns them, and
 * ActionFactory.init fills it through register. The two lookups throw a RuntimeException when
 * nothing is registered, instead of returning null.
 */
package net.jalmetor.servlet;

import java.util.HashMap;
import java.util.Map;

public class ActionFactoryRegistry {

    private static final ActionFactoryRegistry instance_ = new ActionFactoryRegistry();

    public static ActionFactoryRegistry getInstance() {
        return instance_;
    }

    /**
     * Keyed by exact runtime class, so looking up a subclass of a registered action class finds
     * nothing. If two factories hold the same action class, the one registered last wins.
     */
    private Map<Class<? extends Action>,ActionFactory> actionClassToActionFactoryMap_;
    private Map<Class<? extends ActionFactory>,ActionFactory> actionFactoryClassToActionFactoryMap_;

    public ActionFactoryRegistry() {
        actionClassToActionFactoryMap_ = new HashMap<Class<? extends Action>,ActionFactory>();
        actionFactoryClassToActionFactoryMap_ = new HashMap<Class<? extends ActionFactory>,ActionFactory>();
    }

    public ActionFactory getActionFactory(Action action) {
        ActionFactory actionFactory =
                actionClassToActionFactoryMap_.get(action.getClass() );
        if (actionFactory != null)
            return actionFactory;
        throw new RuntimeException(
                "action factory not found for " + action.getClass() );
    }

    public ActionFactory getActionFactory(Class<? extends ActionFactory> actionFactoryClass) {
        ActionFactory actionFactory =
            actionFactoryClassToActionFactoryMap_.get(actionFactoryClass);
        if (actionFactory != null)
            return actionFactory;
        throw new RuntimeException(
                "action factory not found for " + actionFactoryClass.getName());
    }

    /**
     * Registering a second factory of the same class replaces the first in the factory map;
     * actions added to a factory after this call are not mapped.
     */
    public void register(ActionFactory actionFactory) {
        actionFactoryClassToActionFactoryMap_.put(
                actionFactory.getClass(), actionFactory );
        for (Action action : actionFactory.getActions() ) {
            actionClassToActionFactoryMap_.put(
                    action.getClass(), actionFactory );
        }
    }
}
