package app;

import java.io.IOException;

import net.jalmetor.servlet.Action;
import net.jalmetor.servlet.ActionFactory;

/**
 * The application's actions, from its own package (WEB-INF/classes) and from lib (WEB-INF/lib).
 * Its templates write the page name and the action's properties as hidden fields.
 */
public class AppActionFactory extends ActionFactory {
  @Override protected void initImpl() {
    loadActionClassesInPackage(FormAction.class);
    loadActionClassesInPackage(lib.LibAction.class);
    setTemplateFactory(page -> (out, model) -> {
      try {
        out.write(("page=" + page + " " + ((Action) model).getParmsAsHiddenFields()).getBytes());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    });
  }
}
