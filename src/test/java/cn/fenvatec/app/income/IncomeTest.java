/*
 * Opens the monthly income page directly, with the month and day of three days ago, after the
 * usual sign-in. It checks that this day's row starts expanded with its amount, and that the row's
 * part opens a web page. It then picks the same month one year earlier from the toolbar's month
 * picker and expects an empty month.
 */
package cn.fenvatec.app.income;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.SimpleX5WebFragment;
import cn.yl.beijing.xijingid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.HostFragment;

/** Monthly income: the days of a month with their parts, another month from the picker. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest extends AppTests {
    @Test
    public void aMonthListsItsDaysAndThePickerLoadsAnother() {
        AppTests.signIn();
        // The seed doctor's voice answer passed three days ago earns five yuan that day.
        Calendar day = Calendar.getInstance();
        // Three days back can fall in the previous month or year. Since both arguments are taken
        // from this Calendar, the page is still asked for the matching month.
        day.add(Calendar.DAY_OF_MONTH, -3);
        Bundle args = new Bundle();
        // "Date" is year-month with a zero-padded month; "Day" is the day of the month as two
        // digits.
        args.putString("Date", String.format("%d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1));
        args.putString("Day", String.format("%02d", day.get(Calendar.DAY_OF_MONTH)));
        // Nothing in the app opens this page: it is opened as the app opens its pages.
        ICMonthDetailFragment income = AppTests.openPage(ICMonthDetailFragment.class, ResizeActivity.class, args);
        // Rows label their day as zero-padded month/day, the same text the loop below matches
        // against.
        String date = String.format("%02d/%02d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        waitUntil(() -> texts().contains(date));
        assertTrue(texts().contains(String.format("%d年%02d月收入", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1)));
        // The day asked for starts open, showing its parts.
        View row = null;
        // Only the rows currently laid out are searched. If none carries the date, row stays null
        // and the next assertion throws NullPointerException.
        for (int i = 0; i < income.recyclerView.listView.getChildCount(); i++) {
            View child = income.recyclerView.listView.getChildAt(i);
            if (date.equals(((TextView) child.findViewById(R.id.item_date)).getText().toString())) row = child;
        }
        assertTrue(row.findViewById(R.id.sub_item_detail_container).isShown());
        assertEquals("5.00", ((TextView) row.findViewById(R.id.item_money)).getText().toString());
        assertEquals("5.00", ((TextView) row.findViewById(R.id.sub_item_d_money)).getText().toString());
        // The part's action opens the X5 web page, with a URL that names the voice kind.
        row.findViewById(R.id.sub_item_d_action).performClick();
        Intent web = shadowOf(income.getActivity()).getNextStartedActivity();
        assertEquals(SimpleX5WebFragment.class.getName(), web.getStringExtra(HostFragment.EXTRA_FRAGMENT));
        assertTrue(web.getBundleExtra(HostFragment.EXTRA_ARGUMENTS).getString(SimpleWebFragment.ARG_LOAD_URL).contains("kind=voice"));

        // The menu item opens the month picker as a dialog; idling shows it before its views are
        // looked up.
        assertTrue(income.rootContainer.toolbar.getMenu().performIdentifierAction(R.id.menu_id_select_month, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ((NumberPicker) AppTests.find(R.id.date_year)).setValue(day.get(Calendar.YEAR) - 1);
        // Only the year was moved back by one, so the month stays the same as before.
        click(R.id.dialog_confirm);
        // That month has no income, so the profit list empties and the sum reads 0.00. The title
        // after a pick shows the month without zero padding.
        waitUntil(() -> income.profits.isEmpty());
        assertEquals("0.00", ((TextView) AppTests.find(R.id.ic_sum_num)).getText().toString());
        assertTrue(texts().contains(String.format("%d年%d月收入", day.get(Calendar.YEAR) - 1, day.get(Calendar.MONTH) + 1)));
    }
}
