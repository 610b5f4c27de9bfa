/*
 * Unchecked exception that ReflectionTool uses to report reflection failures; each constructor
 * passes its message and cause straight to RuntimeException.
 */
package net.jalmetor.bean;

public class ReflectionToolException extends RuntimeException {

   private static final long serialVersionUID = -2371152598333286739L;


   public ReflectionToolException() {
      super();
   }


   public ReflectionToolException(String message) {
      super(message);
   }


   public ReflectionToolException(String message, Throwable cause) {
      super(message, cause);
   }


   public ReflectionToolException(Throwable cause) {
      super(cause);
   }

}
