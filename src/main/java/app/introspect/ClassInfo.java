package app.introspect;

/**
 * Declares nothing itself; all behaviour comes from y2.f_2.
 */
public final class ClassInfo extends y2.f_2 {
}
