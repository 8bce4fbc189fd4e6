package app.introspect;

/*
 * s2.b_2 with a shared instance that adds nothing
 */
public abstract class NoOpIntrospector
		extends s2.b_2
{
	/**
	 * Anonymous subclass gives an instance despite the abstract class.
	 */
	public final static NoOpIntrospector INSTANCE = new NoOpIntrospector() { };
}
