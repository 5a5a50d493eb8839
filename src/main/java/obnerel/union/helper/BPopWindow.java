package obnerel.union.helper;

import android.widget.PopupWindow;

/**
 * The pop-up windows TipsManager keeps.
 */
public class BPopWindow extends PopupWindow {
}
