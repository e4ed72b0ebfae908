package com.welvelia.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Android's switch, whose listener can be left untold when the state is set from outside.
 */
public class SwitchButton extends Switch {
    private OnCheckedChangeListener listener;
    private boolean silent;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!silent && listener != null) {
                    listener.onCheckedChanged(SwitchButton.this, isChecked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the state and tells the listener only when notify is true.
     */
    public void setChecked(boolean checked, boolean notify) {
        silent = !notify;
        setChecked(checked);
        silent = false;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
