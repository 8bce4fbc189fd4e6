/*
 * Marker that holds another Marker in a final field set once by the constructor, adding no
 * behaviour.
 */
package app.introspect;

import java.io.Serializable;

/*
 * Marker that wraps another Marker instance.
 */
public class DelegatingMarker
		implements Introspectable.Marker,
				   Serializable
{
	public final Introspectable.Marker delegate;
	public DelegatingMarker(Introspectable.Marker delegate) {
		super();
		this.delegate = delegate;
	}
}
