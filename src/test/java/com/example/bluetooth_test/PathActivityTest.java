/*
 * Under Robolectric, this tests PathActivity. The screen lists the files of the extension named in
 * the "vatue" extra, from a Datefile folder under the app's external files directory, with
 * extensions dropped. It returns a choice through its result. One test runs an .xls screen and a
 * .data screen over the same folder. It covers filtering by extension, search, long-press delete,
 * the up item returning 101 with "0", and a row tap returning 107 with the name.
 */
package com.example.bluetooth_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The file list that EBS250's data_in opens. */
@RunWith(RobolectricTestRunner.class)
public class PathActivityTest {

    @Test
    public void listsFilesOfTheAskedExtensionSearchesPicksDeletesAndGoesBack() throws IOException {
        // mkdirs must return true, so the folder has to be new for this run.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Datefile");
        assertTrue(folder.mkdirs());
        for (String name : new String[]{"run1.data", "run2.data", "label.data", "sheet.xls"}) {
            assertTrue(new File(folder, name).createNewFile());
        }

        PathActivity xls = open(".xls").get();
        // Only sheet.xls matches, and it is listed as "sheet".
        assertEquals(List.of("sheet"), names(xls));
        // a long-press delete takes the file of the listed extension
        ShadowLooper.idleMainLooper();
        ((ListView) xls.findViewById(R.id.path_listview)).getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertFalse(new File(folder, "sheet.xls").exists());
        shadowOf(xls).clickMenuItem(android.R.id.home);
        // Going back sets result code 101 with path "0" and finishes the screen.
        assertEquals(101, shadowOf(xls).getResultCode());
        assertEquals("0", shadowOf(xls).getResultIntent().getStringExtra("path"));
        assertTrue(xls.isFinishing());

        ActivityController<PathActivity> controller = open(".data");
        PathActivity data = controller.get();
        List<String> all = names(data);
        // There are three .data files, and the test does not fix their order, hence containsAll.
        assertEquals(3, all.size());
        assertTrue(all.containsAll(List.of("run1", "run2", "label")));

        // A RoboMenu lets the test build the options menu itself and reach the SearchView.
        Menu menu = new RoboMenu(data);
        data.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.path_serch).getActionView();
        // setQuery filters by name without a submit: run1 and run2 contain "run", and label does
        // not.
        search.setQuery("run", false);
        List<String> found = names(data);
        assertEquals(2, found.size());
        assertTrue(found.containsAll(List.of("run1", "run2")));

        // long-press the first found row and take "删除" from its context menu
        ListView list = data.findViewById(R.id.path_listview);
        // Idling lets the list lay out its rows before getChildAt.
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).performLongClick();
        AlertDialog contextMenu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除", contextMenu.getListView().getAdapter().getItem(0).toString());
        contextMenu.getListView().performItemClick(null, 0, 0);
        // The long press hit the first filtered row, so that file is gone and only the other
        // filtered name is left.
        assertFalse(new File(folder, found.get(0) + ".data").exists());
        assertEquals(List.of(found.get(1)), names(data));

        ShadowLooper.idleMainLooper();
        // Tapping the remaining row returns 107 with its name, still without the extension, and
        // finishes the screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(107, shadowOf(data).getResultCode());
        assertEquals(found.get(1), shadowOf(data).getResultIntent().getStringExtra("path"));
        assertTrue(data.isFinishing());
        controller.pause().stop().destroy();
    }

    private static ActivityController<PathActivity> open(String extension) {
        // The extension goes in the "vatue" extra, and setup runs create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PathActivity.class).putExtra("vatue", extension);
        return Robolectric.buildActivity(PathActivity.class, intent).setup();
    }

    private static List<String> names(PathActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.path_listview)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is read as a Path_Item, and its name is collected.
            names.add(((Path_Item) adapter.getItem(i)).getName());
        }
        return names;
    }
}
