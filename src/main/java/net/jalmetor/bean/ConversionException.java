/*
 * Reports a failed value conversion, for example when PropertyHelper finds no element converter;
 * it is a ReflectionToolException with the four usual constructors.
 */
package net.jalmetor.bean;

public class ConversionException extends ReflectionToolException
{
  private static final long serialVersionUID = 6006808188867805226L;

  public ConversionException()
  {
  }

  public ConversionException(String message)
  {
    super(message);
  }

  public ConversionException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ConversionException(Throwable cause)
  {
    super(cause);
  }
}
