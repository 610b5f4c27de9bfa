package net.jalmetor.util;

/**
 * A thread-safe counter: each call to next() returns a new number.
 */
public class SynchronizedCounter {
    private int count_ = 0;

    public synchronized int next() {
        return ++count_;
    }
}
