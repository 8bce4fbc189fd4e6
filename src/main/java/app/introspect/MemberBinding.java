package app.introspect;

import java.util.Collections;
import java.util.List;

/*
 * s2.c_2 that also keeps its configuration, the configuration's
 * s2.b_2, the declaring class and a list of annotations.
 */
public class MemberBinding extends s2.c_2 {
  public final static Class<?>[] EMPTY_CLASSES = new Class[0];

  public final u2.h_2<?> config;

  public final s2.b_2 introspector;

  public final AnnotatedClass classInfo;

  /**
   * Not final, so the list can be replaced after construction.
   */
  public List<Object> annotations;

  /*
   * @param config (optional) configuration; its s2.b_2 is taken when not null
   * @param clsType type handed to the s2.c_2 constructor
   * @param declClass declaring class
   * @param emptyList initial annotation list
   */
  public MemberBinding(u2.h_2<?> config,
          s2.h_2 clsType,
          AnnotatedClass declClass,
          List<Object> emptyList) {
    super(clsType);
    this.config = config;
    // introspector is null whenever config is null, as in every BasicSerializers binding.
    introspector = (config == null) ? null : config.b();
    classInfo = declClass;
    annotations = emptyList;
  }

  /*
   * Factory method for constructing a binding with an empty annotation list.
   *
   * @param clsType Type of class that owns the property
   * @param declClass Class that contains the property
   */
  public static MemberBinding construct(u2.h_2<?> config, s2.h_2 clsType,
          AnnotatedClass declClass) {
    // Collections.emptyList() is immutable, so replace annotations rather than adding to it.
    return new MemberBinding(config, clsType, declClass,
            Collections.emptyList());
  }
}
