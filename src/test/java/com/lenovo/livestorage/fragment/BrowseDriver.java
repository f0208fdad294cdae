package com.lenovo.livestorage.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.livestorage.AppHost;
import com.lenovo.livestorage.BoxFixture;
import com.lenovo.livestorage.R;
import com.lenovo.livestorage.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A user's hands on the browse screens: taps, long presses, menus and dialogs. */
class BrowseDriver {
    static final long WAIT_MS = BoxFixture.WAIT_MS;
    /** The views that name a row: folder lists, category lists, the editor's first list. */
    private static final int[] NAME_IDS = { R.id.file_name, R.id.tv_music_item_file_name, R.id.backup_item_name };

    final AppHost host;
    final BoxFixture fixture;

    BrowseDriver(AppHost host, BoxFixture fixture) {
        this.host = host;
        this.fixture = fixture;
    }

    /** Taps a view as a finger does: only one that is shown, enabled and takes clicks reacts. */
    void tap(View view) {
        assertNotNull(view);
        assertTrue("shown: " + view, view.isShown());
        if (view.isEnabled() && view.isClickable()) {
            view.performClick();
        }
        host.runFor(100);
    }

    /** From the home screen through the left menu to the box and its clients. */
    ListView openAllClients(HomeActivity home) {
        View menuButton = home.findViewById(R.id.common_back_btn);
        assertTrue("the home screen is up", host.runUntil(menuButton::isShown, WAIT_MS));
        tap(menuButton);
        tap(home.findViewById(R.id.menu_my_computer));
        return list(R.id.all_client_list, fixture.box.getName());
    }

    /**
     * Taps the home screen's tile of a category, in whichever size the home screen shows its
     * tiles (R.id.home_picture / home_small_picture_container, music, video, document).
     */
    void openCategory(HomeActivity home, int tile, int smallTile) {
        View big = home.findViewById(tile);
        View small = home.findViewById(smallTile);
        assertTrue("the tiles are up", host.runUntil(() -> big.isShown() || small.isShown(), WAIT_MS));
        tap(big.isShown() ? big : small);
    }

    /** From the home screen to the box's top level of all files. */
    ListView openAllFiles(HomeActivity home) {
        clickRow(openAllClients(home), fixture.box.getName());
        return list(R.id.file_path_list, "backup");
    }

    /** The list with the id on the current screen, once it shows a row of that name. */
    ListView list(int id, String name) {
        ListView[] found = new ListView[1];
        boolean shown = host.runUntil(() -> {
            found[0] = (ListView) host.current().findViewById(id);
            return found[0] != null && found[0].isShown() && names(found[0]).contains(name);
        }, WAIT_MS);
        assertTrue(name + " listed, in " + (found[0] == null ? null : names(found[0])), shown);
        return found[0];
    }

    /** Runs until the list shows exactly these names (at least as far as its rows are laid out). */
    boolean shows(int id, List<String> expected) {
        return host.runUntil(() -> {
            ListView list = (ListView) host.current().findViewById(id);
            return list != null && list.isShown() && names(list).equals(expected);
        }, WAIT_MS);
    }

    List<String> names(int id) {
        return names((ListView) host.current().findViewById(id));
    }

    /** The names the list's rows show (file_name of a folder list, the title of a category row). */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.file_name);
            for (int id : NAME_IDS) {
                if (name == null) {
                    name = (TextView) list.getChildAt(i).findViewById(id);
                }
            }
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : NAME_IDS) {
                TextView text = (TextView) row.findViewById(id);
                if (text != null && name.equals(text.getText().toString())) {
                    return row;
                }
            }
        }
        throw new AssertionError(name + " not in " + names(list));
    }

    /** Taps the row: one that takes taps itself gets them, else the list tells its item listener. */
    void clickRow(ListView list, String name) {
        View row = row(list, name);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        host.runFor(100);
    }

    /** A long press on the row; one the list's listener leaves unconsumed ends as a click. */
    void longPressRow(ListView list, String name) {
        View row = row(list, name);
        int position = list.getPositionForView(row);
        if (list.getOnItemLongClickListener() == null
                || !list.getOnItemLongClickListener().onItemLongClick(list, row, position, position)) {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        host.runFor(100);
    }

    /** The item of the files action bar with the text. */
    View barItem(String text) {
        View bar = host.current().findViewById(R.id.bottomBar);
        View item = find(bar, text);
        if (item == null) {
            // an item past the fourth waits under the bar's "more" toggle
            ViewGroup row = (ViewGroup) bar.findViewById(R.id.ll_container);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof ImageView) {
                    tap(row.getChildAt(i));
                }
            }
            item = find(bar, text);
        }
        assertNotNull(text + " in the action bar", item);
        // the item is the row holding the text
        while (item.getParent() instanceof View && ((View) item.getParent()).getId() != R.id.ll_container
                && ((View) item.getParent()).getId() != R.id.ll_more_container) {
            item = (View) item.getParent();
        }
        return item;
    }

    /** Taps the entry of the drop-down menu on screen. */
    void tapMenu(String text) {
        View menu = null;
        Context context = host.current();
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.popup_view_listView) != null) {
                menu = view;
            }
        }
        assertNotNull("the menu shows", menu);
        tap(find(menu, text));
    }

    /** The dialog on screen, once one shows that holds a view with the id. */
    Dialog dialog(int id) {
        Dialog[] found = new Dialog[1];
        assertTrue("a dialog shows", host.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            found[0] = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
            return found[0] != null;
        }, WAIT_MS));
        return found[0];
    }

    /** Types the text into the name dialog on screen and taps its confirm button. */
    void enterName(String text) {
        Dialog dialog = dialog(R.id.custom_dialog_content);
        EditText edit = (EditText) dialog.findViewById(R.id.custom_dialog_content);
        edit.setText(text);
        tap(dialog.findViewById(R.id.dialog_confirm));
    }

    void confirmDialog() {
        tap(dialog(R.id.dialog_confirm).findViewById(R.id.dialog_confirm));
    }

    /** The view showing the text under root, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    String text(Activity activity, int id) {
        return activity.getString(id);
    }
}
