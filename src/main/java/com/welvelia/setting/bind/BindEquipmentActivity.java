/*
 * Shows the binding code read from the app's private preferences, which are named after its
 * package, and closes the screen when the back view is tapped.
 */
package com.welvelia.setting.bind;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvelia.settings.R;

/**
 * Shows the code a phone client binds with: the Wi-Fi MAC that FragmentSwitch saves.
 */
public class BindEquipmentActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_yxsettings);
        SharedPreferences wxConfig = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        TextView tvCode = (TextView) findViewById(R.id.tv_code);
        // Shows "00" while nothing has been saved under mac_address.
        tvCode.setText(wxConfig.getString("mac_address", "00"));
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back view gets this listener, so any click closes the screen.
        finish();
    }
}
