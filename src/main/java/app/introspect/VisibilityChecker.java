package app.introspect;

import java.io.Serializable;

/**
 * T is the implementing type itself, as StdVisibilityChecker shows.
 */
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
				l2.b_2.PUBLIC_ONLY,
				l2.b_2.PUBLIC_ONLY,
				// setters and creators: any
				l2.b_2.ANY,
				l2.b_2.ANY,
				// fields: public only
				l2.b_2.PUBLIC_ONLY
		);

		public final l2.b_2 getterVisibility;

		public final l2.b_2 isGetterVisibility;

		public final l2.b_2 setterVisibility;

		public final l2.b_2 creatorVisibility;

		public final l2.b_2 fieldVisibility;

		/**
		 * Arguments follow the order DEFAULT uses: getter, is-getter, setter, creator, field. All
		 * share one type, so swapped arguments still compile.
		 */
		public StdVisibilityChecker(l2.b_2 getterVis,
									l2.b_2 isGetterVis, l2.b_2 setterVis, l2.b_2 ctorVis,
									l2.b_2 fieldVis)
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
			// The five levels are printed in constructor order.
			return String.format("[Visibility: getter=%s,isGetter=%s,setter=%s,creator=%s,field=%s]",
					getterVisibility, isGetterVisibility, setterVisibility, creatorVisibility, fieldVisibility
			);
		}
	}
}
