package net.jalmetor.lang;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * Visits objects of a given type
 *
 * @param <T> the type of object to be visited
 */
public interface Visitor<T> {
	void visit(T node) throws Exception;

	public static class Helper {
		static Logger logger = LoggerHelper.getLogger();

		/**
		 * Visit, but catch any errors and log them.
		 */
		static public <T> void safeVisit(Visitor<T> visitor, T t) {
			// Catches Exception only; Errors still reach the caller.
			try {
				visitor.visit(t);
			} catch ( Exception e ) {
				logger.error("swallowing error while visiting {} with {}", t, visitor, e);
			}
		}
	}
}
