/*
 * Static helpers for ripple colors: one turns a possibly null ColorStateList into a usable one,
 * and the other tests a view state set for enabled plus an interaction state.
 */
package ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

public abstract class RippleUtils {
    public static final int[] ENABLED_PRESSED_STATE_SET = {android.R.attr.state_enabled, android.R.attr.state_pressed};
    public static final String TAG = RippleUtils.class.getSimpleName();

    public static ColorStateList nonNullColorStateList(ColorStateList colorStateList) {
        if (colorStateList != null) {
            // On API 27 and lower, a transparent default with a visible enabled-pressed color only
            // logs a warning, and the list is still returned unchanged.
            if (Build.VERSION.SDK_INT <= 27 && Color.alpha(colorStateList.getDefaultColor()) == 0 && Color.alpha(colorStateList.getColorForState(ENABLED_PRESSED_STATE_SET, 0)) != 0) {
                Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
            }
            return colorStateList;
        }
        // Null becomes a single-color list of 0, which has zero alpha.
        return ColorStateList.valueOf(0);
    }

    /**
     * Order does not matter: {state_pressed, state_enabled} gives true, while state_enabled alone
     * or state_pressed alone gives false.
     */
    public static boolean hasEnabledAndActiveState(int[] stateSet) {
        boolean enabled = false;
        boolean active = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused || state == android.R.attr.state_pressed || state == android.R.attr.state_hovered) {
                active = true;
            }
        }
        return enabled && active;
    }
}
