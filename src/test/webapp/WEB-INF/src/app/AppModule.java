package app;

import com.google.inject.AbstractModule;

import net.jalmetor.servlet.ActionFactory;

/** Binds the application's ActionFactory for dispatch servlets that name none. */
public class AppModule extends AbstractModule {
  @Override protected void configure() {
    bind(ActionFactory.class).to(AppActionFactory.class);
  }
}
