package net.jalmetor.lang;

import java.lang.reflect.Field;

public class ProcessX {

    /** if possible return the unix pid; throws if not unix or pid does not work*/
    public static int getUnixPID(final Process process) {
        try {
            // The pid comes from a private field of java.lang.UNIXProcess; any other Process class
            // is rejected. Every failure leaves through ExceptionPropagator.throwUnchecked.
            if (!process.getClass().getName().equals("java.lang.UNIXProcess")) {
                throw new IllegalArgumentException("Not a UNIXProcess");
            }
            Field f = process.getClass().getDeclaredField("pid");
            f.setAccessible(true);
            return (Integer) f.get(process);
        } catch (Exception ex) {
            throw ExceptionPropagator.throwUnchecked(ex);
        }
    }

}
