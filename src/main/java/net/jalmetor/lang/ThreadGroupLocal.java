package net.jalmetor.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds an object that can be accessed by all the threads in the supplied ThreadGroup. 
 * If a thread is in a child ThreadGroup, it will look for the object 
 * in the parent ThreadGroup.  You control whether this class recurses to parent ThreadGroups 
 * with the recurseThreadGroups property, which defaults to true.  
 */
public class ThreadGroupLocal<T> {
    private Map<ThreadGroup, T> threadGroupMap_;
    private boolean recurseThreadGroups_ = true;
    public ThreadGroupLocal() {
        // would be nice to have a ConcurrentWeakHashMap
        threadGroupMap_ = new ConcurrentHashMap<ThreadGroup, T>();
    }
    public T get() {
        return get(Thread.currentThread().getThreadGroup());
    }
    public T get(ThreadGroup group) {
        T ret = null;
        // The lookup walks up the parent chain and stops at the first group holding a value, or at
        // the top when nothing is found.
        whileloop: while (group != null)
        {
            ret = threadGroupMap_.get(group);
            if (ret != null || !recurseThreadGroups_)
            {
                break whileloop;
            }
            group = group.getParent();
        }
        return ret;
    }
    public void set(T value) {
        set(value, Thread.currentThread().getThreadGroup());
    }
    public void set(T value, ThreadGroup group) {
        // A null clears the entry, since ConcurrentHashMap rejects null values.
        if (value == null) {
            threadGroupMap_.remove(group);
        } else {
            threadGroupMap_.put(group, value);
        }
    }
    public ThreadGroup getGreatestParent(ThreadGroup group) {
        ThreadGroup ret = group;
        // group must be non-null; the walk returns the root group, the one with no parent.
        while (ret.getParent() != null)
        {
            ret = ret.getParent();
        }
        return ret;
    }
    public boolean getRecurseThreadGroups() {
        return recurseThreadGroups_;
    }

    public void setRecurseThreadGroups(boolean recurseThreadGroups) {
        this.recurseThreadGroups_ = recurseThreadGroups;
    }

}
