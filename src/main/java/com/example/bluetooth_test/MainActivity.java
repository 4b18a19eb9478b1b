/*
 * Main menu screen. Each of the four buttons starts its own activity through one listener factory,
 * and no result is expected back.
 */
package com.example.bluetooth_test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main menu: one button for each screen that the splash leads to.
 */
public class MainActivity extends AppCompatActivity {
    private Button main_bt1, main_bt2, main_bt3, main_bt4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_bt1 = findViewById(R.id.main_bt1);  //蓝牙动态通讯
        main_bt2 = findViewById(R.id.main_bt2);  //EXCEL蓝牙动态通讯
        main_bt3 = findViewById(R.id.main_bt3);  //EBS250信息编辑
        main_bt4 = findViewById(R.id.main_bt4);  //EBS260 Wifi动态通讯
        // The order of buttons and screens here is the one menuButtonsOpenTheirScreens checks,
        // button 1 to button 4.
        main_bt1.setOnClickListener(open(BluetoothCommunicationActivity.class));
        main_bt2.setOnClickListener(open(ExcelActivity.class));
        main_bt3.setOnClickListener(open(EBS250.class));
        main_bt4.setOnClickListener(open(EBS_260_WIFI.class));
    }

    /**
     * Returns a new listener that captures the target class. Each click builds a fresh explicit
     * Intent from this activity to that screen.
     */
    private View.OnClickListener open(final Class<?> screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        };
    }
}
