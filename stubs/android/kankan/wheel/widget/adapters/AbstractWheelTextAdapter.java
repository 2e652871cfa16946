// Stand-in for the android-wheel picker library, which no registry serves: an adapter whose
// items are TextViews; subclasses give each item's text and may restyle it in
// configureTextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    private int textSize = 18;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setText(getItemText(index));
        configureTextView(view);
        return view;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(0xFF585858);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setMaxLines(1);
    }
}
