package app.introspect;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.AnnotationIntrospector;

/*
 * AnnotationIntrospector with a shared instance that adds nothing
 */
public abstract class NoOpIntrospector
		extends AnnotationIntrospector
{
	/**
	 * Anonymous subclass gives an instance despite the abstract class.
	 */
	public final static NoOpIntrospector INSTANCE = new NoOpIntrospector() {
		@Override
		public Version version() {
			return Version.unknownVersion();
		}
	};
}
