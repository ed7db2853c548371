/*
 * Stand-in for androidx.appcompat.widget.AppCompatTextView (androidx.appcompat). The real AAR's
 * widgets read the library's own R, which an AAR's classes.jar does not carry and this build cannot
 * make, so they cannot run here. A plain TextView with the constructor the code uses; no AppCompat
 * tinting or auto-sizing.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppCompatTextView extends TextView {
    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
