/*
 * Provides the default Guice bindings: a transaction scope, directory and application-name
 * providers, a scheduled executor, property lookup from system properties, a pooled DataSource
 * with per-injection connections, and hooks that run after each injection. The hooks feed the
 * LifeCycleManager instance this module creates and binds. So the manager that DependencyInjector
 * fires after bootstrap holds the lifecycle listeners Guice has injected by then.
 */
package net.jalmetor.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.sql.Connection;
import java.util.concurrent.ScheduledExecutorService;

import javax.sql.DataSource;

import net.jalmetor.bean.ConverterFactory;
import net.jalmetor.bean.converters.Converter;
import net.jalmetor.guice.LifeCycleListeners.LifeCycleListener;
import net.jalmetor.guice.bootstrap.ApplicationName;
import net.jalmetor.guice.bootstrap.CacheDirectory;
import net.jalmetor.guice.bootstrap.ConfigurationDirectory;
import net.jalmetor.guice.bootstrap.InProduction;
import net.jalmetor.guice.bootstrap.LogDirectory;
import net.jalmetor.guice.bootstrap.ProviderApplicationName;
import net.jalmetor.guice.bootstrap.ProviderCacheDirectory;
import net.jalmetor.guice.bootstrap.ProviderConfigDirectory;
import net.jalmetor.guice.bootstrap.ProviderLogDirectory;
import net.jalmetor.guice.standalone.ProviderStandaloneAppClasspathIndex;
import net.jalmetor.guice.standalone.SystemPropertySource;
import net.jalmetor.lang.ClasspathIndex;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.transaction.ProviderTransaction;
import net.jalmetor.transaction.ProviderTransactionInternal;
import net.jalmetor.transaction.Transaction;
import net.jalmetor.transaction.TransactionInternal;
import net.jalmetor.transaction.TxnScoped;

/**
 * a default implementation of module setup for the core model3 objects.  if you
 * don't have some advanced customization then just use this one
 *
 */
public class M3GuiceModule extends AbstractModule {
  /**
   * Bound with toInstance below, so the listener hooks and anyone injecting LifeCycleManager share
   * this one object.
   */
  LifeCycleManager _lifeCycleManager = new LifeCycleManager();
  
  @Override
  protected void configure() {
    // Classes or bindings annotated @TxnScoped get Transaction.Scope.
    bindScope(TxnScoped.class, Transaction.Scope);
    
    // do any late stage dependency wiring when beans are created
    bindLifeCycleListener();
    
    bind(LifeCycleManager.class).toInstance(_lifeCycleManager);
      
    bind(ConfigurationDirectory.class).toProvider(ProviderConfigDirectory.class).in(Scopes.SINGLETON);
    
    bind(LogDirectory.class).toProvider(ProviderLogDirectory.class).in(Scopes.SINGLETON);
    
    // Declares Set<Converter> even with no elements, so it can be injected empty and other modules
    // can add converters to it.
    Multibinder.newSetBinder(binder(), Converter.class);
    
    bind(ConverterFactory.class).toProvider(ProviderConverterFactory.class).in(Scopes.SINGLETON);
    
    // Unscoped, so the provider is asked anew for each injection.
    bind(Transaction.class).toProvider(ProviderTransaction.class);
    bind(TransactionInternal.class).toProvider(ProviderTransactionInternal.class); 

    bind(ApplicationName.class).toProvider(ProviderApplicationName.class).in(Scopes.SINGLETON); 
    bind(ScheduledExecutorService.class).toProvider(ProviderScheduledExecutor.class).in(Scopes.SINGLETON); 
    
    bind(PropertySource.class).to(SystemPropertySource.class).in(Scopes.SINGLETON); 
    // Each injection of an @InProduction Boolean gets false.
    bind(Boolean.class).annotatedWith(InProduction.class).toInstance(false);
    
    bind(CacheDirectory.class).toProvider(ProviderCacheDirectory.class).in(Scopes.SINGLETON);
    bind(ClasspathIndex.class).toProvider(ProviderStandaloneAppClasspathIndex.class).in(Scopes.SINGLETON);
    
    // One pool per injector; each Connection injected is a new one from it, for the caller to close.
    bind(DataSource.class).toProvider(ProviderDataSource.class).in(Scopes.SINGLETON);
    bind(Connection.class).toProvider(ProviderJdbcConnection.class);
    
  }
  
  /**
   * Two type listeners match every type Guice injects, and each registers an InjectionListener
   * that runs once an instance's members have been injected.
   */
  protected void bindLifeCycleListener() {
    bindListener(Matchers.any(), new TypeListener() {
      public <I> void hear(TypeLiteral<I> typeLiteral, TypeEncounter<I> encounter) {
        encounter.register(new InjectionListener<I>() {
          @Override
          public void afterInjection(I injectee) {
            // A checked exception from the callback is wrapped and rethrown, which fails that
            // injection.
            if (injectee instanceof InjectionCompletedListener) {
              try {
                ((InjectionCompletedListener)injectee).injectionComplete();
              }
              catch (Exception e) {
                throw ExceptionPropagator.wrap(e);
              }
            }
            // Registering may notify the listener at once if its group has already fired.
            if (injectee instanceof LifeCycleListener) {
              _lifeCycleManager.register((LifeCycleListener)injectee);
            }
          }
        });
      }
    });
    
    bindListener(Matchers.any(), new TypeListener() {
      public <I> void hear(TypeLiteral<I> typeLiteral, TypeEncounter<I> encounter) {
        encounter.register(new InjectionListener<I>() {
          @Override
          public void afterInjection(I injectee) {
            // This callback declares no checked exceptions, so unlike injectionComplete it needs
            // no wrapping.
            if (injectee instanceof Injected) {
              ((Injected)injectee).injectionCompleted();
            }
          }
        });
      }
    });
  }
}
