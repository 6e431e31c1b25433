/*
 * Settings screen with a push notification switch and a country row; toggling the switch shows a
 * toast, and the action bar arrow ends the screen.
 */
package garvovik.intcart.ui.more.setting;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.garvovik.android.R;

import garvovik.intcart.activity.BaseActivity;
import garvovik.intcart.util.SWToast;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private SwitchCompat switchSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        switchSave = (SwitchCompat) findViewById(R.id.switch_setting);
        switchSave.setOnCheckedChangeListener(this);
        findViewById(R.id.countryLayout_setting).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only confirms the new switch state with a toast; nothing here stores it.
        SWToast.shortToast(getString(isChecked ? R.string.pushEnable_account : R.string.pushDisable_account));
    }

    /**
     * Ends the activity and returns to the previous screen.
     */
    public void onClickArrowAB(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.countryLayout_setting:
                break;

        }
    }
}
