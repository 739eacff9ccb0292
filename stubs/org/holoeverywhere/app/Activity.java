// Stand-in for HoloEverywhere's Activity (not served in the version this app uses): an appcompat-v7
// AppCompatActivity.
package org.holoeverywhere.app;

import android.support.v7.app.AppCompatActivity;

public class Activity extends AppCompatActivity {
}
