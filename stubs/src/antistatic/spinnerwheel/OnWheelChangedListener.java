// Small replacement for the android-spinnerwheel library: told when the current item changes.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {

    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
