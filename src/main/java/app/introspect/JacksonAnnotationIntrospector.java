package app.introspect;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonMerge;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ext.Java7Support;
import com.fasterxml.jackson.databind.util.LRUMap;

import java.lang.annotation.Annotation;

/*
 * {@link AnnotationIntrospector} implementation that holds preset lists of annotation
 * types and a cache keyed by class.
 */

public class JacksonAnnotationIntrospector
		extends AnnotationIntrospector
{
	/*
	 * Shared Java7Support instance; null if it could not be obtained.
	 */
	public final static Java7Support JAXB_INTROSPECTOR;

	/**
	 * Catching Throwable keeps a failure in Java7Support.instance() from failing class initialization. The
	 * field is then null.
	 */
	static
	{
		Java7Support jaxb;
		try
		{
			jaxb = Java7Support.instance();
		}
		catch (Throwable t)
		{
			jaxb = null;
		}
		JAXB_INTROSPECTOR = jaxb;
	}

	/*
	 * Annotation types used for serialization
	 */
	public final static Class<? extends Annotation>[] SERIALIZE_ANNOTATIONS = new Class[]{
			JsonSerialize.class,
			JsonView.class,
			JsonFormat.class,
			JsonTypeInfo.class,
			JsonRawValue.class,
			JsonUnwrapped.class,
			JsonBackReference.class,
			JsonManagedReference.class
	};

	/*
	 * Annotation types used for deserialization
	 */
	public final static Class<? extends Annotation>[] DESERIALIZE_ANNOTATIONS = new Class[]{
			JsonDeserialize.class,
			JsonView.class,
			JsonFormat.class,
			JsonTypeInfo.class,
			JsonUnwrapped.class,
			JsonBackReference.class,
			JsonManagedReference.class,
			JsonMerge.class
	};

	/*
	 * Cache of Boolean values keyed by class
	 */
	public transient LRUMap<Class<?>, Boolean> annotationCache;

	public boolean enabled = true;

	public JacksonAnnotationIntrospector()
	{
		// The cache is created with two arguments of 48. Being transient, it is skipped by Java
		// serialization.
		annotationCache = new LRUMap<>(48, 48);
	}
}
