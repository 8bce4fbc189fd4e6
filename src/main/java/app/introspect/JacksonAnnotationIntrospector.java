package app.introspect;

import java.lang.annotation.Annotation;

/*
 * {@link s2.b_2} implementation that holds preset lists of annotation
 * types and a cache keyed by class.
 */

public class JacksonAnnotationIntrospector
		extends s2.b_2
{
	/*
	 * Shared x2.a_2 instance; null if it could not be obtained.
	 */
	public final static x2.a_2 JAXB_INTROSPECTOR;

	/**
	 * Catching Throwable keeps a failure in x2.a_2.a() from failing class initialization. The
	 * field is then null.
	 */
	static
	{
		x2.a_2 jaxb;
		try
		{
			jaxb = x2.a_2.a();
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
			t2.b_2.class,
			l2.m_2.class,
			l2.d_2.class,
			l2.k_2.class,
			l2.i_2.class,
			l2.l_2.class,
			l2.c_2.class,
			l2.g_2.class
	};

	/*
	 * Annotation types used for deserialization
	 */
	public final static Class<? extends Annotation>[] DESERIALIZE_ANNOTATIONS = new Class[]{
			t2.a_2.class,
			l2.m_2.class,
			l2.d_2.class,
			l2.k_2.class,
			l2.l_2.class,
			l2.c_2.class,
			l2.g_2.class,
			l2.h_2.class
	};

	/*
	 * Cache of Boolean values keyed by class
	 */
	public transient g3.d_2<Class<?>, Boolean> annotationCache;

	public boolean enabled = true;

	public JacksonAnnotationIntrospector()
	{
		// The cache is created with two arguments of 48. Being transient, it is skipped by Java
		// serialization.
		annotationCache = new g3.d_2<>(48, 48);
	}
}
