package com.jalriren.tableup;

import android.support.v7.app.AppCompatActivity;

// SHELL: to be written by its area.
public class MenuListActivity extends AppCompatActivity {
}
