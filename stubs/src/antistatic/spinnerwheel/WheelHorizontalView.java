// Small replacement for the android-spinnerwheel library: the sideways wheel. The
// selector and separator settings are kept for drawing: this replacement shows one item at a time,
// so it draws neither.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class WheelHorizontalView extends AbstractWheel {

    public WheelHorizontalView(Context context) {
        super(context);
    }

    public void setSelectorDividerDrawable(Drawable drawable) {
    }

    public void setSeparatorsPaintAlpha(int alpha) {
    }

    public void setItemsPadding(int padding) {
        setPadding(padding, 0, padding, 0);
    }

    public void setEnableSeparators(boolean enable) {
    }
}
