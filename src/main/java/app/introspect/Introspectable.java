package app.introspect;

/*
 * Base class that declares the Marker interface.
 */
public abstract class Introspectable {

  /**
   * Empty marker type; DelegatingMarker implements it and AnnotatedClass holds one.
   */
  public interface Marker {
  }
}
