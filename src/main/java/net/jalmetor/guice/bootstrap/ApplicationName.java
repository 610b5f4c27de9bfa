/*
 * Fixed string naming the running application; toString returns the bare name with no class
 * prefix.
 */
package net.jalmetor.guice.bootstrap;

import net.jalmetor.guice.ImmutableValue;

public class ApplicationName extends ImmutableValue<String> {
    private static final long serialVersionUID = 2903087247610674494L;

    public ApplicationName(String appName) {
        super(appName);
    }

    public String toString() {
        return get();
    }

}
