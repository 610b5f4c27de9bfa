/*
 * Prints what the Guice injector supplies: the app.name property and the log directory's name. It
 * also prints whether the injected ServletContext is the same instance as the action factory's,
 * and the class names the ClasspathIndex lists as children of Action.
 */
package app;

import com.google.inject.Injector;

import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.guice.PropertySource;
import net.jalmetor.guice.bootstrap.LogDirectory;
import net.jalmetor.lang.ClasspathIndex;
import net.jalmetor.servlet.Action;

public class WiringAction extends Action {
  @Override protected void validate() {}

  @Override protected void execute() {
    Injector injector = DependencyInjector.get();
    // The TreeSet sorts the names, so the printed list does not depend on the index's iteration
    // order.
    Set<String> actions = new TreeSet<>();
    for (Class<?> c : injector.getInstance(ClasspathIndex.class).getChildClasses(Action.class)) {
      actions.add(c.getName());
    }
    getWriter().print(injector.getInstance(PropertySource.class).get("app.name") + " "
        + injector.getInstance(LogDirectory.class).get().getName() + " "
        + (injector.getInstance(ServletContext.class) == getActionFactory().getServletContext()) + " " + actions);
  }
}
