// Stand-in for the optionframelibrary option dialog (not served by any registry): a list of options in a
// PopupWindow at the bottom of the activity, dimming the window behind it while shown.
package com.longsh.optionframelibrary;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

public class OptionBottomDialog extends PopupWindow {
    private final ListView listView;

    public OptionBottomDialog(Activity activity, List<String> items) {
        super(activity);
        listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // focusable, so the back key closes the list instead of reaching the activity
        setFocusable(true);
        backgroundAlpha(0.5f, activity);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    // Choosing an item leaves the list open; the caller dismisses it.
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void backgroundAlpha(float alpha, Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
