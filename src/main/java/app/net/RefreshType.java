package app.net;

/*
 * An enumeration of refresh types to choose from when refreshing data
 */
public enum RefreshType {
    /**
     * Reordering these constants changes the ordinal of each one.
     */
    FIRST, REFRESH, PULL_REFRESH, LOAD_MORE
}
