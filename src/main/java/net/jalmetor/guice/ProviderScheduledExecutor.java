/*
 * Creates a scheduled thread pool with a set core size, four by default. Its threads are daemons
 * named "scheduled-" plus the thread id. Each get builds a new pool.
 */
package net.jalmetor.guice;

import com.google.inject.Provider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class ProviderScheduledExecutor implements
        Provider<ScheduledExecutorService> {

    
    int _corePoolSize;

    public ProviderScheduledExecutor(int corePoolSize) {
        _corePoolSize = corePoolSize;
    }

    public ProviderScheduledExecutor() {
        this(4);
    }

    @Override
    public ScheduledExecutorService get() {
        ScheduledExecutorService ex = Executors.newScheduledThreadPool(_corePoolSize,
                                                                       new ThreadFactory() {
            
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setName("scheduled-"+t.getId());
                // Daemon threads do not keep the JVM alive once the other threads end, so pending
                // tasks may not run at exit.
                t.setDaemon(true);
                return t;
            }
        });
        return ex;
    }

    
}
