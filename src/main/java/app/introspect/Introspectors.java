package app.introspect;

import com.fasterxml.jackson.databind.util.Annotations;

import java.io.Serializable;

/*
 * Holds a shared no-op Annotations instance
 */
public abstract class Introspectors {

  /**
   * Single shared instance; getNopIntrospector returns this same object each time.
   */
  public final static Annotations nopIntrospector = new NopIntrospector();

  public static Annotations getNopIntrospector() {
    return nopIntrospector;
  }

  /*
   * Annotations implementation without any behaviour of its own
   */
  public static class NopIntrospector implements Annotations,
          Serializable {
  }
}
