package pada.widget;

/**
 * Told by PadaLoadingUIListView when its first load starts and when the user taps retry.
 */
public interface IPadaLoadingViewListener {

	void onRetryRequestData();

	void onInitRequestData();
}
