/*
 * Exception in the ReflectionToolException family for failed method invocations; it can carry a
 * message, a cause, both or neither.
 */
package net.jalmetor.bean;

public class MethodInvocationFailedException extends ReflectionToolException
{
  private static final long serialVersionUID = 806282751503753822L;

  public MethodInvocationFailedException()
  {
  }

  public MethodInvocationFailedException(String message)
  {
    super(message);
  }

  public MethodInvocationFailedException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public MethodInvocationFailedException(Throwable cause)
  {
    super(cause);
  }
}
