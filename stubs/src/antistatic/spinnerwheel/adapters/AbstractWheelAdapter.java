// Small replacement for the android-spinnerwheel library: an adapter that tells its wheels when
// its data changes.
package antistatic.spinnerwheel.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    private final DataSetObservable mObservable = new DataSetObservable();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    protected void notifyDataChangedEvent() {
        mObservable.notifyChanged();
    }
}
