/*
 * Declares a self-typed visibility checker interface and a standard implementation that keeps one
 * JsonAutoDetect level each for getters, is-getters, setters, creators and fields. The levels are
 * fixed at construction, so the DEFAULT instance can be shared; getDefault returns it, and
 * toString prints all five levels.
 */
package app.introspect;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

public interface VisibilityChecker<T extends VisibilityChecker<T>>
{
	/**
	 * Visibility levels for getters, is-getters, setters, creators and fields.
	 */
	public static class StdVisibilityChecker
			implements VisibilityChecker<StdVisibilityChecker>,
					  Serializable
	{

		/**
		 * Shared default instance.
		 */
		public final static StdVisibilityChecker DEFAULT = new StdVisibilityChecker(
				// getters and is-getters: public only
				JsonAutoDetect.Visibility.PUBLIC_ONLY,
				JsonAutoDetect.Visibility.PUBLIC_ONLY,
				// setters and creators: any
				JsonAutoDetect.Visibility.ANY,
				JsonAutoDetect.Visibility.ANY,
				// fields: public only
				JsonAutoDetect.Visibility.PUBLIC_ONLY
		);

		public final JsonAutoDetect.Visibility getterVisibility;

		public final JsonAutoDetect.Visibility isGetterVisibility;

		public final JsonAutoDetect.Visibility setterVisibility;

		public final JsonAutoDetect.Visibility creatorVisibility;

		public final JsonAutoDetect.Visibility fieldVisibility;

		/**
		 * The argument order is getter, is-getter, setter, creator, field; all five share one
		 * type, so swapping two arguments still compiles.
		 */
		public StdVisibilityChecker(JsonAutoDetect.Visibility getterVis,
									JsonAutoDetect.Visibility isGetterVis, JsonAutoDetect.Visibility setterVis, JsonAutoDetect.Visibility ctorVis,
									JsonAutoDetect.Visibility fieldVis)
		{
			super();
			getterVisibility = getterVis;
			isGetterVisibility = isGetterVis;
			setterVisibility = setterVis;
			creatorVisibility = ctorVis;
			fieldVisibility = fieldVis;
		}

		/**
		 * Returns the shared default instance.
		 */
		public static StdVisibilityChecker getDefault()
		{
			return DEFAULT;
		}

		@Override
		public String toString()
		{
			// For DEFAULT this gives "[Visibility:
			// getter=PUBLIC_ONLY,isGetter=PUBLIC_ONLY,setter=ANY,creator=ANY,field=PUBLIC_ONLY]".
			return String.format("[Visibility: getter=%s,isGetter=%s,setter=%s,creator=%s,field=%s]",
					getterVisibility, isGetterVisibility, setterVisibility, creatorVisibility, fieldVisibility
			);
		}
	}
}
