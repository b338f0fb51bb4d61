/*
 * Collects a recipient phone number, typed or picked from the contacts app, checks it, and hands
 * it with the device MAC to the friend confirmation screen. The pick button launches a contacts
 * picker for a result. onActivityResult queries the picked row's number and writes it into the
 * edit text, so both routes end in the same field. The share button then reads that field, rejects
 * empty input, and strips spaces and a leading 86 or +86. It checks the remainder with
 * PhoneNumberUtil.isMobileNO and only then opens PurifierSettingDeviceShareFriend.
 */
package com.draberen.smarthome.app.airpurifier.setting.deviceshare;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.PhoneNumberUtil;

public class PurifierSettingDeviceSharePhone extends AppCompatActivity implements View.OnClickListener {

    private TitleBarCustom mTitleBar;
    private TextView mBtnPickPhoneNumber;
    private TextView mBtnShareDevice;
    private EditText mEdtPickNumber;

    /**
     * Request code that onActivityResult matches to recognise the contact pick.
     */
    private static final int REQUEST_PICK_PHONE_NUMBER = 1000;
    private String mDeviceShareMac = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purifier_setting_deviceshare_phone_activity);

        // Not used on this screen except to forward it unchanged to the friend screen.
        mDeviceShareMac = getIntent().getStringExtra(PurifierSettingDeviceShare.DEVICE_SHARE_MAC);

        findView();
        initView();
    }

    private void findView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.setting_deviceShare_phone_title);
        mBtnPickPhoneNumber = (TextView) findViewById(R.id.setting_deviceShare_phone_btn);
        mBtnShareDevice = (TextView) findViewById(R.id.setting_deviceShare_phone_btn_share);
        mEdtPickNumber = (EditText) findViewById(R.id.setting_deviceShare_phone_edt);
    }

    private void initView() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnPickPhoneNumber.setOnClickListener(this);
        mBtnShareDevice.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_deviceShare_phone_btn) {
            startPickPhoneNumber();
        } else if (id == R.id.setting_deviceShare_phone_btn_share) {
            startShareDevice();
        }
    }

    private void startShareDevice() {
        String inputPhoneNumber = mEdtPickNumber.getText().toString();
        // Only a truly empty field is caught here. Input made only of spaces passes this check and
        // reaches the mobile-number check after formatting.
        if (TextUtils.isEmpty(inputPhoneNumber)) {
            ToastShowUtil.showSmartisanToast(this, R.string.invalid_phone_number_empty, Toast.LENGTH_SHORT);
            return;
        }

        // Normalizes before validating, so the number that was checked is exactly the one passed
        // on.
        String phoneNumber = formatPhoneNumber(inputPhoneNumber);
        if (!PhoneNumberUtil.isMobileNO(phoneNumber)) {
            ToastShowUtil.showSmartisanToast(this, R.string.invalid_phone_number, Toast.LENGTH_SHORT);
            return;
        }

        Intent intent = new Intent(this, PurifierSettingDeviceShareFriend.class);
        intent.putExtra(PurifierSettingDeviceShareFriend.EXTRA_FRIEND_PHONE_NUMBER, phoneNumber);
        intent.putExtra(PurifierSettingDeviceShare.DEVICE_SHARE_MAC, mDeviceShareMac);
        startActivity(intent);
        ActivitySwitchUtil.enterSub(this);
    }

    private String formatPhoneNumber(String inputPhoneNumber) {
        // Only spaces are removed; other separators stay. Example: "+86 12345" becomes "+8612345",
        // which takes the second branch, and substring(3) gives "12345".
        String phoneNumber = inputPhoneNumber.replaceAll(" ", "");
        String china86Flag = "86";
        int length = china86Flag.length();
        // The bare 86 test runs first. Any input that begins with the digits 86 loses those two
        // digits, for example "8612345" gives "12345".
        if (phoneNumber.startsWith(china86Flag)) {
            phoneNumber = phoneNumber.substring(length);
        } else if (phoneNumber.startsWith("+" + china86Flag)) {
            phoneNumber = phoneNumber.substring(length + 1);
        }
        return phoneNumber;
    }

    private void startPickPhoneNumber() {
        // Picks from phone-number rows, so the returned URI points at a single phone data row.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_PHONE_NUMBER);
        // The contacts picker is opened with enterModule rather than the enterSub used for this
        // flow's own screens.
        ActivitySwitchUtil.enterModule(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here, before the result data is touched.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_PICK_PHONE_NUMBER) {
            Uri contactsData = data.getData();
            String phoneNumber = getPhoneNumber(contactsData);
            mEdtPickNumber.setText(phoneNumber);
        }
    }

    private String getPhoneNumber(Uri uri) {
        String phoneNumber = "";
        // Queries only the NUMBER column of the picked row.
        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        // A null cursor or one with no rows yields "", which clears the edit text. A cursor that
        // was opened is closed first.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return phoneNumber;
        }

        try {
            int phoneIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
            phoneNumber = cursor.getString(phoneIndex);
            // Spaces are stripped here as well. formatPhoneNumber strips them again later, since
            // the field can also be edited by hand.
            return phoneNumber.replaceAll(" ", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
