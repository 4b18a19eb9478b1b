/*
 * Lets the user pick a stored data file by name and hands that name back to the caller. On
 * creation it lists the app's external "Datefile" directory and keeps only files whose extension
 * matches the "vatue" extra (".xls" or ".data"). The search box copies matching entries from
 * path_item into path_item1 and swaps the list onto a second adapter. Click and delete handlers
 * treat a non-empty path_item1 as "the filtered list is showing" and index into it, otherwise into
 * path_item. A pick returns result code 107 with the name in "path"; the Up button returns 101
 * with "0".
 */
package com.example.bluetooth_test;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathActivity  extends AppCompatActivity {

    /**
     * Full set of matching files found in onCreate, shown through path_adapter. Deletes remove
     * from it so it keeps matching the directory.
     */
    private final List<Path_Item> path_item = new ArrayList<>();
    /**
     * Search results, shown through path_adapter1. It holds the same Path_Item objects as
     * path_item, which lets the delete handler remove an entry from both lists by reference.
     */
    private final List<Path_Item> path_item1 = new ArrayList<>();
    PathAdapter path_adapter;
    PathAdapter path_adapter1;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("文件选择");
        }
        // Dark status-bar icons are only available from API 23, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The status bar colour set below only shows when the window is not translucent, so both
        // translucent flags are cleared first.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(getResources().getColor(R.color.hui));
        setContentView(R.layout.activity_path);
        listView = findViewById(R.id.path_listview);
        path_adapter = new PathAdapter(this, R.layout.path_item, path_item);
        listView.setAdapter(path_adapter);
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Runtime permission requests exist only from API 23, so older versions skip this. The
        // request code is 1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(permissions, 1);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String getpath;
                // Position i belongs to whichever list the ListView is showing. Checking
                // path_item1 first keeps the index in step with the filtered adapter.
                if (path_item1.size() > 0) {
                    getpath = path_item1.get(i).getName();
                    if (getpath != null) {
                        Intent intent = new Intent();
                        intent.putExtra("path", getpath);
                        // Result code 107 marks a real selection. The Up button uses 101 so the
                        // caller can tell the two apart.
                        setResult(107, intent);       //带返回值
                        PathActivity.this.finish();
                    }
                } else {
                    getpath = path_item.get(i).getName();
                    if (getpath != null) {
                        Intent intent = new Intent();
                        intent.putExtra("path", getpath);
                        setResult(107, intent);       //带返回值
                        PathActivity.this.finish();
                    }
                }
            }
        });
        File filelist = new File(this.getExternalFilesDir(null).toString() + "/Datefile");
        // listFiles returns null when the directory is missing or unreadable. That case takes the
        // "未找到存储文件" toast branch.
        File[] flies = filelist.listFiles();    //获取datafile目录下的所有文件
        // Picks the extension filter. Any value other than ".xls" or ".data" adds no items, so the
        // list stays empty.
        String value = (String) getIntent().getExtras().get("vatue");
        path_item.clear();
        path_adapter.notifyDataSetChanged();
        if (flies != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.LoadDiaStyle);
            AlertDialog dialog = builder.create();
            dialog.setView(View.inflate(this, R.layout.loding_layout, null));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            for (int i = 0; i < flies.length; i++) {
                String file_path = flies[i].getPath();  //获取文件路径
                String file_name = flies[i].getName();  //获取文件名称
                int path_index = file_path.lastIndexOf("/");  //查找路径中出现最后一次/的下标
                // Example: for ".../Datefile/run1.xls", the text after the last '.' is "xls" and
                // the text between the last '/' and the '.' is "run1". A file with no '.' yields
                // its whole path as the extension, so it never matches.
                int dian_index = file_path.lastIndexOf(".");//最后一个.位置
                if (value.equals(".xls")) {
                    String data = file_path.substring(dian_index + 1);//截取.后面的字符
                    if (data.equals("xls")) {
                        // The first constructor value is the base name without extension. Delete
                        // later rebuilds the file name from it by appending the "vatue" extension
                        // again.
                        Path_Item Item = new Path_Item(file_path.substring(path_index + 1, dian_index), file_path, R.mipmap.excel);
                        path_item.add(Item);
                    }
                } else if (value.equals(".data")) {
                    String data = file_path.substring(dian_index + 1);//截取.后面的字符
                    if (data.equals("data")) {
                        Path_Item Item = new Path_Item(file_path.substring(path_index + 1, dian_index), file_path, R.mipmap.text_72x72);
                        path_item.add(Item);
                    }
                }
            }
            path_adapter.notifyDataSetChanged();
            dialog.dismiss();
        } else {
            Toast.makeText(PathActivity.this, "未找到存储文件", Toast.LENGTH_LONG).show();
        }
        // The long-press menu has a single entry, id 0, which onContextItemSelected handles as
        // delete.
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                contextMenu.add(Menu.NONE, 0, 0, "删除");
            }
        });

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes the list currently shown, so it follows the same
        // path_item1/path_item choice as the click handler.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 0) {
            String getpath;
            if (path_item1.size() > 0) {
                getpath = path_item1.get(info.position).getName();
                // The file is rebuilt from the shown name plus the extension the list was opened for.
                File file = new File(this.getExternalFilesDir(null).toString() + "/Datefile/" + getpath + getIntent().getStringExtra("vatue"));
                // A file that no longer exists is left in the list, and no toast is shown.
                if (file.exists()) {
                    if (file.delete()) {
                        // remove from the search result and from the full list it was taken from
                        path_item.remove(path_item1.remove(info.position));
                        path_adapter1.notifyDataSetChanged();
                    } else {
                        Toast.makeText(PathActivity.this, "文件删除失败", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                getpath = path_item.get(info.position).getName();
                File file = new File(this.getExternalFilesDir(null).toString() + "/Datefile/" + getpath + getIntent().getStringExtra("vatue"));
                if (file.exists()) {
                    if (file.delete()) {
                        // Only path_item is involved here. The shared notify below refreshes its
                        // adapter.
                        path_item.remove(info.position);
                    } else {
                        Toast.makeText(PathActivity.this, "文件删除失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Runs after either branch. In filtered mode it also refreshes the full list that the
            // entry was removed from.
            path_adapter.notifyDataSetChanged();
        }
        // Delegating to super means this returns false for the delete item as well.
        return super.onContextItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.layout_path_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.path_serch);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setSubmitButtonEnabled(true);// 设置是否显示搜索按钮
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // The result list is rebuilt from scratch on every keystroke, so it never keeps
                // entries from an earlier query.
                path_item1.clear();
                for (int i = 0; i < path_item.size(); i++) {

                    // Matching is a case-sensitive substring test. An empty query matches every
                    // item, so clearing the search still shows path_item1 through path_adapter1
                    // and filtered mode stays on.
                    if (path_item.get(i).getName().indexOf(s) != -1) {

                        path_item1.add(path_item.get(i));
                    }
                }
                // A new adapter is set on each change, replacing whichever adapter the ListView
                // had.
                path_adapter1 = new PathAdapter(PathActivity.this, R.layout.path_item, path_item1);
                listView.setAdapter(path_adapter1);
                path_adapter1.notifyDataSetChanged();
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up (home) reports cancellation: result 101 with "path" set to "0".
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("path", "0");
            setResult(101, intent);       //带返回值
            finish();
        }
        // Every menu item is reported as handled, including ones that are not home.
        return true;
    }
}
