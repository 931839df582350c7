/*
 * Checks three reusable widgets under Robolectric: the two wheel pickers, the list dialog view and
 * the action sheet. The wheel test covers change reporting and cyclic wrapping, the list dialog
 * test covers item taps, and the action sheet test covers button and cancel callbacks. Each test
 * records callbacks as strings in the shared events list and compares the whole list at the end,
 * so both the order and the count of calls are checked.
 */
package com.drarolin.android.chs.view;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.drarolin.android.chs.AppHarness;
import com.drarolin.android.chs.view.timepick.NumericWheelAdapter;
import com.drarolin.android.chs.view.wheel.OnWheelChangedListener;
import com.drarolin.android.chs.view.wheel.WheelView;
import com.drarolin.android.chs.view.wheel.adapters.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the list, wheel and sheet jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void wheelReportsChangesAndWrapsWhenCyclic() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity, null);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView w, int oldValue, int newValue) { events.add(oldValue + ">" + newValue); }
        };
        // The same listener is registered twice, yet only one "0>2" entry is expected, so the
        // assertion also checks that a duplicate registration is not notified twice.
        wheel.addChangingListener(listener);
        wheel.addChangingListener(listener);
        wheel.setViewAdapter(new ArrayWheelAdapter<>(activity, new String[]{"a", "b", "c"}));
        wheel.setCurrentItem(2);
        wheel.setCurrentItem(5);             // out of range: ignored
        // Swapping in a new adapter keeps index 2 and reports no change, as the single recorded
        // event shows.
        wheel.setViewAdapter(new ArrayWheelAdapter<>(activity, new String[]{"x", "y", "z"}));
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("[0>2]", events.toString());

        // This is the WheelView from the timepick package, not the one above. Its numeric adapter
        // covers 1950 to 2046 inclusive, which is 97 items at indices 0 to 96.
        com.drarolin.android.chs.view.timepick.WheelView years = new com.drarolin.android.chs.view.timepick.WheelView(activity, null);
        years.setAdapter(new NumericWheelAdapter(1950, 2046));
        years.setCyclic(true);
        // Cyclic mode wraps indices that fall outside the range: -1 becomes the last index 96, and
        // 97, one past the end, becomes 0.
        years.setCurrentItem(-1);
        assertEquals(96, years.getCurrentItem());
        years.setCurrentItem(97);
        assertEquals(0, years.getCurrentItem());
    }

    @Test
    public void listDialogViewMadeFromALayoutShowsItsRowsAndReportsTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyAlertDialogView view = new MyAlertDialogView(activity, null); // as a layout inflates it
        view.setData(Arrays.asList("a", "b"));
        view.setOnMyAlertDialogClickListener((position, data) -> events.add(position + " " + data));
        // Position 1 maps to "b", and the listener receives both the position and that row's data.
        view.getMyDaialogContentListView().performItemClick(null, 1, 1);
        assertEquals("[1 b]", events.toString());
    }

    @Test
    public void actionSheetReportsTheButtonIndexAndCancel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            public void onDismiss(ActionSheet sheet, boolean isCancel) { events.add("dismiss " + isCancel); }
            public void onOtherButtonClick(ActionSheet sheet, int index) { events.add("other " + index); }
        };
        // Each round builds and shows a fresh sheet. Tapping the second other button reports index
        // 1 and then a dismiss that is not a cancel, while tapping the cancel title reports only a
        // cancel dismiss.
        for (String tap : new String[]{"从相册选择", "取消"}) {
            ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                    .setCancelButtonTitle("取消").setOtherButtonTitles("拍照", "从相册选择")
                    .setCancelableOnTouchOutside(true).setListener(listener).show();
            // Idling lets the sheet's fragment attach before its buttons are looked up by text,
            // and the second idle lets the dismissal run.
            AppHarness.idle();
            AppHarness.withText(activity.getWindow().getDecorView(), tap).performClick();
            AppHarness.idle();
        }
        assertEquals("[other 1, dismiss false, dismiss true]", events.toString());
    }
}
