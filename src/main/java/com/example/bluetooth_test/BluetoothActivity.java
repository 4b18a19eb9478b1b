/*
 * Lists the phone's bonded Bluetooth devices and hands the one the user taps back to the calling
 * screen as an activity result. onCreate wires the ListView to device_list through ListAdapter. It
 * then fills the list at once, or, on Android 12 and later without BLUETOOTH_CONNECT, asks for
 * that permission and leaves the list empty until onRequestPermissionsResult reports a grant.
 * list_devices is the only writer of device_list, and the click listener only reads it.
 */
package com.example.bluetooth_test;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Device picker: lists the paired devices; a tap returns "<address>,<name>" in the extra
 * "mBluetooth" and closes the screen.
 */
public class BluetoothActivity extends AppCompatActivity {
    /**
     * Backing list the adapter shows. It is filled in place, so the adapter must be told through
     * notifyDataSetChanged after each change.
     */
    private final List<list_Item> device_list = new ArrayList<>();
    private ListView bluetooth_list;
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("选择蓝牙设备");
        }
        bluetooth_list = findViewById(R.id.bluetooth_list);
        adapter = new ListAdapter(this, R.layout.bluetooth_item, device_list);
        bluetooth_list.setAdapter(adapter);
        bluetooth_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list_Item item = device_list.get(position);
                Intent intent = new Intent();
                // The caller splits this on the comma. A device at 00:11:22:33:44:55 named EBS250
                // gives "00:11:22:33:44:55,EBS250", and a null name is concatenated as "null".
                intent.putExtra("mBluetooth", item.getAddress() + "," + item.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The check applies only from API 31, where BLUETOOTH_CONNECT is a runtime permission. The
        // return keeps list_devices from running before the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1001 must match the one checked in onRequestPermissionsResult, or the
            // list never fills.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1001);
            return;
        }
        list_devices();
    }

    /** Once BLUETOOTH_CONNECT is allowed, the paired devices are listed. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, another request code, or an empty result from an interrupted request all leave
        // the list empty.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            list_devices();
        }
    }

    private void list_devices() {
        BluetoothAdapter mbluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter nothing is added, but the adapter is still notified.
        if (mbluetooth_adapter != null) {
            for (BluetoothDevice device : mbluetooth_adapter.getBondedDevices()) {  //已配对设备
                device_list.add(new list_Item(device.getName(), device.getAddress(), R.mipmap.bluetooth));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
