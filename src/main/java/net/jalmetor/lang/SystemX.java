package net.jalmetor.lang;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.Directory;

/**
 * Contains methods which interact with the java.lang.System class.
 */
public class SystemX {
    private static final Logger logger = LoggerHelper.getLogger();
    public static String identityHexHashCode(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }
    public static void arraycopy(Object[] src, Object[] dest) {
        // Copies only as many elements as the shorter array holds; the rest of dest is untouched.
        System.arraycopy(src, 0, dest, 0, Math.min(src.length, dest.length));
    }
    public static String identityToString(Object o) {
        if (o == null)
            return "null";
        return o.getClass().getName() + "@" + identityHexHashCode(o);
    }
    
    public static void sleep(TimeDuration duration) {
        logger.trace("sleeping for "+duration);
        try {
            // An interrupt is logged and the method returns early. Thread.sleep clears the
            // interrupt flag, so it is set again for the caller to see.
            Thread.sleep(duration.inMilliseconds());
        } catch (InterruptedException e) {
            logger.warn("waiting interupted", e);
            Thread.currentThread().interrupt();
        }
    }
    public static void sleep(long duration_in_milliseconds) {
        sleep(new TimeDuration(duration_in_milliseconds));
    }
    /**
     * @return a Directory pointing to the System.getProperty("java.io.tmpdir");
     */
    public static Directory getTempDirectory() {
        return new Directory(System.getProperty("java.io.tmpdir"));
    }
    /**
     * 
     * @return true if the major.minor part of java.version is 1.5 or greater.
     * If java.version can't be parsed as a number, false is returned.
     */
    public static boolean isJDK5OrGreater() {
        String ver = System.getProperty("java.version");
        // 1.4.2.7 --> 1.4
        if (StringX.countOccurences(ver, ".") > 1) {
            ver = ver.substring(0, ver.indexOf('.', ver.indexOf('.') + 1));
        }
        try {
            return Double.parseDouble(ver) >= 1.5;
        } catch (NumberFormatException e) {
            return false;
        }
    }
	/**
	 * calculates and returns used memory in bytes. used = total - free.
	 */
	public static long usedMemory() {
		Runtime runtime = Runtime.getRuntime();
		// Measures the currently allocated heap, not the maximum the heap may grow to.
		return runtime.totalMemory() - runtime.freeMemory();
	}
    
    public static void logMemoryUsage() {
        Logger l = LoggerHelper.getLogger("memory");
        Runtime runtime = Runtime.getRuntime();
        l.debug("free={}  max={}  total={}  used={}",byteSize(runtime.freeMemory()),byteSize(runtime.maxMemory()),
                byteSize(runtime.totalMemory()),byteSize(usedMemory()));
    }
    private static String byteSize(long l) {
        // The int cast drops any fraction of a megabyte.
        return (int)new ByteSize(l).inMegabytes()+"mb";
    }
	/**
	 * This method calls gc() as long as the amount of memory in use is being reduced.
	 */
	public static void gcCycle() {
		gcCycle(Integer.MAX_VALUE);
	}
	/**
	 * just like gcCycle() except that there's a cap on how many it will do
	 */
	public static void gcCycle(int maxCycles) {
		logger.debug("gcCycle() started");
		long usedBeforeGc = usedMemory();
		int cycle = 0;
		// Stops at the first gc that does not reduce used memory. cycle counts only the reducing
		// runs, and maxCycles 0 runs no gc.
		while (cycle < maxCycles) {
			System.gc();
			long used = usedMemory();
			if (used>=usedBeforeGc)
				break;
			usedBeforeGc = used;
			cycle++;
		}
		logger.debug("gcCycle() completed at cycle # "+cycle);
	}

    /**
     * @return true if this appears to be windows xp, false if something is undetermined
     */
    public static boolean isWindowsXP() {
        // A missing os.name defaults to "", so every check here then returns false.
        if (System.getProperty("os.name", "").equals("Windows XP")) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if this appears to be Windows, false if something is undetermined
     */
    public static boolean isWindows() {
        if (System.getProperty("os.name", "").contains("Windows")) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if this appears to be Mac OS X, false if something is undetermined
     */
    public static boolean isMacOsX() {
        if (System.getProperty("os.name", "").equals("Mac OS X")) {
            return true;
        }
        return false;
    }
}
