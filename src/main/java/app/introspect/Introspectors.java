package app.introspect;

import java.io.Serializable;

/*
 * Holds a shared no-op g3.a_2 instance
 */
public abstract class Introspectors {

  /**
   * Single shared instance; getNopIntrospector returns this same object each time.
   */
  public final static g3.a_2 nopIntrospector = new NopIntrospector();

  public static g3.a_2 getNopIntrospector() {
    return nopIntrospector;
  }

  /*
   * g3.a_2 implementation without any behaviour of its own
   */
  public static class NopIntrospector implements g3.a_2,
          Serializable {
  }
}
