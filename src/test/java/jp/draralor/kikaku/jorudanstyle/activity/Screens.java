package jp.draralor.kikaku.jorudanstyle.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import static jp.selravo.thru.kansai.AppStart.view;
import static jp.selravo.thru.kansai.AppStart.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CustomData;
import jp.draralor.kikaku.jorudanstyle.common.menu.MenuManager;

/** The framework's other screens as their code starts them. */
public final class Screens {

    private Screens() {
    }

    /** Selects the entry of the framework's menu (MenuManager) named by its text; returns what it started. */
    public static Intent menu(CommonActivity from, int textId) {
        // The first entry with a matching textId is used; the menu list is built afresh from the
        // activity.
        for (CustomData d : new MenuManager(from).menuList()) {
            if (d.textId == textId) {
                // Runs the entry's action directly instead of tapping a view.
                d.action.OnSelectedItem();
                Intent next = shadowOf(from).getNextStartedActivity();
                assertNotNull(next);
                return next;
            }
        }
        throw new AssertionError("no menu entry " + textId);
    }

    /** The values of a field of each row of a list, joined with ", ". */
    public static String rows(ListAdapter adapter, String field) {
        StringBuilder b = new StringBuilder();
        try {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object row = adapter.getItem(i);
                // getField sees public fields only (inherited ones too), so the row class must
                // expose the field publicly, e.g. "Title".
                Field f = row.getClass().getField(field);
                // Three rows give "a, b, c"; an empty adapter gives "".
                b.append(i == 0 ? "" : ", ").append(f.get(row));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return b.toString();
    }

    /** Runs an action on a list screen and returns the titles of the list it shows then. */
    public static String reload(Activity a, String list, Runnable action) {
        ListView rows = view(a, list);
        ListAdapter before = rows.getAdapter();
        action.run();
        // Waits for a new adapter instance; an action that only refreshes the existing adapter
        // never satisfies this.
        waitFor("the list", () -> rows.getAdapter() != before);
        return rows(rows.getAdapter(), "Title");
    }

    /** Opens the category table with a filter button and picks the choice of a row (1..9). */
    public static void pick(Activity a, String button, int row) {
        view(a, button).performClick();
        // Builds ids _01 to _09 by prefixing "0"; row 10 would give "010", hence the limit of 9.
        view(a, "category_table_image_button_type_0" + row).performClick();
    }
}
