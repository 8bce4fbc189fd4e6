/*
 * Builds shared MemberBinding values for String, boolean, int, long and Object once, when the
 * class loads. Each binding pairs a SimpleType for the class with a primordial annotated class for
 * the same class. No configuration is passed, so each binding's introspector stays null and its
 * annotation list stays empty.
 */
package app.introspect;

import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.introspect.AnnotatedClassResolver;
import com.fasterxml.jackson.databind.type.SimpleType;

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

	public final static Class<?> JSON_SERIALIZER_CLASS = JsonSerializer.class;

	/**
	 * STRING_CLASS must be declared above this line: static fields are set in textual order, so
	 * moving this binding above it would pass null.
	 */
	public static final MemberBinding STRING_TYPE = MemberBinding.construct(
			null,SimpleType.constructUnsafe(STRING_CLASS), 
			AnnotatedClassResolver.createPrimordial(STRING_CLASS));
	
	public static final MemberBinding BOOLEAN_TYPE = MemberBinding.construct(
			null,SimpleType.constructUnsafe(boolean.class),
			AnnotatedClassResolver.createPrimordial(boolean.class));

	public static final MemberBinding INT_TYPE = MemberBinding.construct(null,
			SimpleType.constructUnsafe(int.class),
			AnnotatedClassResolver.createPrimordial(int.class));
	
	public static final MemberBinding LONG_TYPE = MemberBinding.construct(null,
			SimpleType.constructUnsafe(long.class),
			AnnotatedClassResolver.createPrimordial(long.class));
	
	public static final MemberBinding OBJECT_TYPE = MemberBinding.construct(null,
			SimpleType.constructUnsafe(Object.class),
			AnnotatedClassResolver.createPrimordial(Object.class));
}
