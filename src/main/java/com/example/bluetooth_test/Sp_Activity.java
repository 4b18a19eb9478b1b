/*
 * Splash screen that shows the welcome layout full screen without an action bar. It then opens
 * MainActivity after a short delay and closes itself.
 */
package com.example.bluetooth_test;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class Sp_Activity extends AppCompatActivity{  //欢迎界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        ImageView view =findViewById(R.id.imageView2);
        setContentView(R.layout.activity_sp_);
       // The wait runs on a separate thread so the UI thread can draw the layout. After 400 ms it
       // starts MainActivity and finishes this screen.
       new Thread () {
            @Override
            public void run() {
                try {
                    sleep(400);
                    Intent intent =new Intent(Sp_Activity.this.getApplicationContext(),MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
