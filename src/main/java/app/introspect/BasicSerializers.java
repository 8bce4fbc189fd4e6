package app.introspect;

import java.io.Serializable;

/**
 * Holds class literals and pre-built bindings for String, boolean, int,
 * long and Object.
 */
public class BasicSerializers extends Introspectable implements Serializable
{
	// Class literals
	public final static Class<?> OBJECT_CLASS = Object.class;

	public final static Class<?> STRING_CLASS = String.class;

	public final static Class<?> JSON_SERIALIZER_CLASS = s2.j_2.class;

	/**
	 * These bindings are built once at class load with no configuration, so each one's config and
	 * introspector are null.
	 */
	public static final MemberBinding STRING_TYPE = MemberBinding.construct(
			null,f3.a_2.j(STRING_CLASS), 
			y2.c_2.a(STRING_CLASS));
	
	public static final MemberBinding BOOLEAN_TYPE = MemberBinding.construct(
			null,f3.a_2.j(boolean.class),
			y2.c_2.a(boolean.class));

	public static final MemberBinding INT_TYPE = MemberBinding.construct(null,
			f3.a_2.j(int.class),
			y2.c_2.a(int.class));
	
	public static final MemberBinding LONG_TYPE = MemberBinding.construct(null,
			f3.a_2.j(long.class),
			y2.c_2.a(long.class));
	
	public static final MemberBinding OBJECT_TYPE = MemberBinding.construct(null,
			f3.a_2.j(Object.class),
			y2.c_2.a(Object.class));
}
