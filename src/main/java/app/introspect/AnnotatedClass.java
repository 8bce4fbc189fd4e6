/*
 * Wraps a raw Class with fixed introspection state: the only constructor stores the class and sets
 * the member list and type bindings to empty values, the annotation merger to the shared no-op
 * Annotations, and the mix-in, introspector, marker, visibility and parent type fields to null.
 * Equality, hashing and the string form depend only on the wrapped raw class. The nested
 * ClassAnnotations pairs a list of ClassInfo values with a list of extra objects, and EMPTY is one
 * whose two lists are both empty and immutable.
 */
package app.introspect;

import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.type.TypeBindings;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.databind.util.Annotations;
import com.fasterxml.jackson.databind.util.ClassUtil;

import java.util.Collections;
import java.util.List;

/*
 * Models a class that is annotated
 */
public final class AnnotatedClass extends Annotated {
  public final static ClassAnnotations EMPTY = new ClassAnnotations(null,
          Collections.<ClassInfo>emptyList(),
          Collections.emptyList());

  public final Class<?> mixInClass;

  public final Class<?> rawType;

  public final List<JavaType> memberList;

  public final TypeBindings typeBindings;

  public final AnnotationIntrospector introspector;

  public final Annotations annotationMerger;

  public final Introspectable.Marker mixInMarker;

  public final JavaType parentType = null;

  public final TypeFactory visibility;

  public final boolean resolved;

  /**
   * Only rawType comes from the caller; resolved starts false and, being final, stays false.
   */
  public AnnotatedClass(Class<?> cls) {
    rawType = cls;
    memberList = Collections.emptyList();
    mixInClass = null;
    annotationMerger = Introspectors.getNopIntrospector();
    typeBindings = TypeBindings.emptyBindings();
    resolved = false;
    introspector = null;
    mixInMarker = null;
    visibility = null;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // ClassUtil.hasClass returns false for null and for any object whose runtime class is not
    // exactly AnnotatedClass.
    if (!ClassUtil.hasClass(o, AnnotatedClass.class)) {
      return false;
    }
    // equal when both wrap the same raw class
    return (((AnnotatedClass) o).rawType == rawType);
  }

  @Override public int hashCode() {
    // Hashing the class name keeps this consistent with equals: two instances with the same Class
    // object always share a name, so they hash alike.
    return rawType.getName().hashCode();
  }

  @Override
  public String toString() {
    return "[AnnotedClass " + rawType.getName() + "]";
  }

  /*
   * Holder for a list of class infos and a list of extra values
   */
  public static final class ClassAnnotations {
    public final List<ClassInfo> classInfos;

    public final List<Object> extras;

    public ClassAnnotations(ClassInfo ci,
          List<ClassInfo> ciList, List<Object> ex) {
      classInfos = ciList;
      extras = ex;
    }
  }
}
