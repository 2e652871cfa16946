// Stand-in for the android-wheel picker library, which no registry serves: supplies a
// WheelView's items.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    View getItem(int index, View cachedView, ViewGroup parent);
}
