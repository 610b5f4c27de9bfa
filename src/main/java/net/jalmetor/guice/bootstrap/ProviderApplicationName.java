/*
 * Works out the application name from three sources in turn. It first tries the "app.name"
 * property. It then tries the name reported by ProcessManagerHelper, with a "-" and a suffix when
 * one is set. Last, it uses the short name of the class at the bottom of the main thread's stack.
 * get wraps the result in ApplicationName and throws when no source yields a name.
 */
package net.jalmetor.guice.bootstrap;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.jalmetor.guice.PropertySource;
import net.jalmetor.lang.ClassX;
import net.jalmetor.lang.StringX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.util.ProcessManagerHelper;

public class ProviderApplicationName implements Provider<ApplicationName> {

    Logger                logger = LoggerHelper.getLogger();

   
    
    @Inject PropertySource _propertySource;

    @Override
    public ApplicationName get() {
        String name = resolveApplicationName();
        if ( name == null ) {
            throw new RuntimeException( "property app.name not found" );
        }
        return new ApplicationName( name );
    }

    public String resolveApplicationName() {
        String name = _propertySource.get( "app.name" );
        if ( name == null ) {
            name = ProcessManagerHelper.getAppName();
            // The suffix is appended only when it is not blank; for example, name "app" with
            // suffix "2" gives "app-2".
            if ( StringX.isNotBlank( ProcessManagerHelper.getAppSuffix() ) ) {
                name = name + "-" + ProcessManagerHelper.getAppSuffix();
            }
        }
        if ( name == null ) {
            name = getMainClass();
        }

        return name;
    }

    public String getMainClass() {
        Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
        // Matches by thread name, so if no thread is named "main", the warning is logged and null
        // is returned.
        for ( Thread t : traces.keySet() ) {
            if ( t.getName().equals( "main" ) ) {
                // The bottom stack frame of the main thread is the main class's main().
                StackTraceElement[] trace = traces.get( t );
                return ClassX.getShortName( trace[ trace.length - 1 ].getClassName() );
            }
        }
        logger.warn( "no main thread found to initialize the application name from main class.  best to explicitly supply an app.name via the servlet context or system properties" );

        return null;
    }

   
}
