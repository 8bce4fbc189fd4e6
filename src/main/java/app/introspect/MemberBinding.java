package app.introspect;

import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.BasicBeanDescription;

import java.util.Collections;
import java.util.List;

/*
 * BasicBeanDescription that also keeps its configuration, the configuration's
 * AnnotationIntrospector, the declaring class and a list of annotations.
 */
public class MemberBinding extends BasicBeanDescription {
  public final static Class<?>[] EMPTY_CLASSES = new Class[0];

  public final MapperConfig<?> config;

  public final AnnotationIntrospector introspector;

  public final AnnotatedClass classInfo;

  /**
   * Not final, so the list can be replaced after construction.
   */
  public List<Object> annotations;

  /*
   * @param config (optional) configuration; its AnnotationIntrospector is taken when not null
   * @param clsType type handed to the BasicBeanDescription constructor
   * @param declClass declaring class
   * @param emptyList initial annotation list
   */
  public MemberBinding(MapperConfig<?> config,
          JavaType clsType,
          AnnotatedClass declClass,
          List<Object> emptyList) {
    super(config, clsType, declClass, Collections.emptyList());
    this.config = config;
    // introspector is null whenever config is null, as in every BasicSerializers binding.
    introspector = (config == null) ? null : config.getAnnotationIntrospector();
    classInfo = declClass;
    annotations = emptyList;
  }

  /*
   * Factory method for constructing a binding with an empty annotation list.
   *
   * @param clsType Type of class that owns the property
   * @param declClass Class that contains the property
   */
  public static MemberBinding construct(MapperConfig<?> config, JavaType clsType,
          AnnotatedClass declClass) {
    // Collections.emptyList() is immutable, so replace annotations rather than adding to it.
    return new MemberBinding(config, clsType, declClass,
            Collections.emptyList());
  }
}
