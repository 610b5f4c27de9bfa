/*
 * Utilities that turn throwables into text: the full stack trace, a trace with the frames shared
 * with another stack removed, a RuntimeException that carries the trace only as its message, and
 * an unchecked rethrow.
 */
package net.jalmetor.lang;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.jalmetor.io.IOHelper;

public class ThrowableX {
	public static String getStackTrace(Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		IOHelper.close(printWriter);
		IOHelper.close(stringWriter);
		// The StringWriter's buffer is still readable after close, so the text collected by
		// printStackTrace is returned.
		return stringWriter.getBuffer().toString();
	}

	public static String trimCommonStackTrace(Throwable throwableWithLongStackTrace) {
		// A fresh Throwable captures the caller's current stack, so frames shared with the current
		// call site are dropped.
		return trimCommonStackTrace(throwableWithLongStackTrace,new Throwable());
	}
	public static String trimCommonStackTrace(Throwable throwableWithLongStackTrace, Throwable sharedStackTraceProvider) {
		StackTraceElement[] stack = throwableWithLongStackTrace.getStackTrace();
		StackTraceElement[] sharedStack = sharedStackTraceProvider.getStackTrace();
		int maxIndex = Math.min(stack.length,sharedStack.length);
		int lastCommonIndex = 0;
		// Counts matching frames from the outermost end of both stacks; e.g. 8 frames against 5
		// with the bottom 3 equal gives 3, and the top 5 frames are printed.
		while ( lastCommonIndex < maxIndex ) { 
			if ( stack[stack.length-lastCommonIndex-1].equals(sharedStack[sharedStack.length-lastCommonIndex-1])) {
				lastCommonIndex++;
			} else {
				break;
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append(throwableWithLongStackTrace.toString());
		for ( int i = 0; i < stack.length - lastCommonIndex; i++ ) {
			sb.append("\n\tat ");
			sb.append(stack[i].toString());
		}
		return sb.toString();
	}

	public static Exception makeSafelySerializableException(Throwable throwable) {
		String stackTrace = getStackTrace(throwable);
		String message = "the following is the stack trace of the originating exception\n"+
			"-- BEGIN ORIGINAL STRACK TRACE --\n"+
			stackTrace+"\n"+
			"-- END ORIGINAL STACK TRACE--";
		// The result carries no cause object, only the trace text in its message.
		return new RuntimeException(message);
	}

	/**
	 * The return type lets callers write throw ThrowableX.throwUnchecked(e); the null is returned
	 * only if ExceptionPropagator.throwUnchecked returns.
	 */
	public static RuntimeException throwUnchecked(Throwable throwable) {
		ExceptionPropagator.throwUnchecked(throwable);
		return null;
	}

}
