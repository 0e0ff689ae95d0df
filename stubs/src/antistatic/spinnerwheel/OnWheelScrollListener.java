// Small replacement for the android-spinnerwheel library: told when a scroll starts and ends.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
