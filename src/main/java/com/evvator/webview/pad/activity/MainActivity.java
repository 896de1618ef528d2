/*
 * Hosts a tabbed settings screen whose pages come from SectionsPagerAdapter and are bound to a
 * TabLayout through the ViewPager. The back control opens IndexActivity only once a server address
 * has been stored; otherwise it shows a prompt and stays. Touches are also watched so the soft
 * keyboard closes when the user lifts or drags outside a focused EditText.
 */
package com.evvator.webview.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evvator.webview.pad.R;
import com.evvator.webview.pad.activity.ui.main.SectionsPagerAdapter;
import com.evvator.webview.pad.utils.SPUtils;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        LinearLayout back = findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty default means a missing entry and an empty saved value both count as
                // no server chosen; finish() after starting IndexActivity removes this screen from
                // the back stack.
                String address = SPUtils.getString(getApplicationContext(), "serverInfo", "serverAddress", "");
                if("".equals(address)){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_server), Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(MainActivity.this, IndexActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs only for release and move events while an EditText holds focus; every event is
        // still passed to the normal dispatch afterwards.
        if (getCurrentFocus() != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && getCurrentFocus() instanceof EditText) {
            // Focused views from the android.webkit package are dispatched unchanged, with no
            // keyboard check.
            if (getCurrentFocus().getClass().getName().startsWith("android.webkit.")) {
                return super.dispatchTouchEvent(event);
            }
            int[] location = new int[2];
            getCurrentFocus().getLocationOnScreen(location);
            // Converts the raw screen point into the focused view's parent coordinates so it can
            // be compared with getLeft and getTop. Example: left 20, on-screen x 120, raw x 100
            // gives x = 100 + 20 - 120 = 0, which is below 20, so the touch is outside and the
            // keyboard is hidden.
            float x = event.getRawX() + getCurrentFocus().getLeft() - location[0];
            float y = event.getRawY() + getCurrentFocus().getTop() - location[1];
            if ((x < getCurrentFocus().getLeft() || x > getCurrentFocus().getRight()) || y < getCurrentFocus().getTop() || y > getCurrentFocus().getBottom()) {
                hideKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }
}
