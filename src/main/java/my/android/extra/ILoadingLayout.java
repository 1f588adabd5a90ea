package my.android.extra;

/**
 * Pull-to-refresh loading view contract: it reports its state and reacts to pull progress.
 */
public interface ILoadingLayout {

    enum State {
        NONE,
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING,
        @Deprecated
        LOADING,
        NO_MORE_DATA
    }

    State getState();

    void onPull(float scale);

    void setState(final State state);

    /**
     * Get the height of your contentView.
     * 
     * Not the height of {@link ILoadingLayout}
     * 
     * @return In pixel
     */
    int getContentSize();

}
