package app.introspect;

import com.fasterxml.jackson.databind.introspect.AnnotatedConstructor;

/**
 * Declares nothing itself; all behaviour comes from AnnotatedConstructor.
 */
public final class ClassInfo extends AnnotatedConstructor {
}
