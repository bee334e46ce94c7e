/*
 * Edits the user's profile fields and a take-photo flag, all stored in the shared preferences file
 * "prefs", the same file MainActivity uses for its firstStart flag. onCreate binds the views and
 * fills each field from its key. SaveUserSettings writes every field and the flag back, then
 * confirms with a toast. Nothing is stored until SaveUserSettings runs.
 */
package com.landero.testybat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Objects;

public class UserSettingActivity extends androidx.appcompat.app.AppCompatActivity {

    public CheckBox takePhotoCheckBox;
    public EditText nameEditText;
    public EditText companyEditText;
    public EditText addressEditText;
    public EditText landmarkEditText;
    public EditText cityEditText;
    public EditText pincodeEditText;
    public EditText stateEditText;
    public EditText countryEditText;
    public EditText phoneEditText;
    public EditText mobileEditText;

    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws if the theme gives this activity no action bar. Otherwise the bar
        // is hidden.
        Objects.requireNonNull(actionBar).hide();

        takePhotoCheckBox = findViewById(R.id.photocheckBox);
        nameEditText = findViewById(R.id.name_editText);
        companyEditText = findViewById(R.id.company_editText);
        addressEditText = findViewById(R.id.address_editText);
        landmarkEditText = findViewById(R.id.landmark_editText);
        cityEditText = findViewById(R.id.city_editText);
        pincodeEditText = findViewById(R.id.pincode_editText);
        stateEditText = findViewById(R.id.state_editText);
        countryEditText = findViewById(R.id.country_editText);
        phoneEditText = findViewById(R.id.phone_editText);
        mobileEditText = findViewById(R.id.mobile_editText);

        SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);

        // A key that was never saved reads as an empty string, so those fields start blank.
        nameEditText.setText(preferences.getString("name", ""));
        companyEditText.setText(preferences.getString("company", ""));
        addressEditText.setText(preferences.getString("address", ""));
        landmarkEditText.setText(preferences.getString("landmark", ""));
        cityEditText.setText(preferences.getString("city", ""));
        pincodeEditText.setText(preferences.getString("pincode", ""));
        stateEditText.setText(preferences.getString("state", ""));
        countryEditText.setText(preferences.getString("country", ""));
        phoneEditText.setText(preferences.getString("phone", ""));
        mobileEditText.setText(preferences.getString("mobile", ""));

        // Before the first save, the default is the checkbox's state from the layout, so the box
        // keeps that state. After a save, the stored value wins.
        boolean takePhoto = preferences.getBoolean("takephoto", takePhotoCheckBox.isChecked());

        takePhotoCheckBox.setChecked(takePhoto);
    }


    /**
     * This reads every field at call time, and the View argument is not used.
     */
    public void SaveUserSettings(View view) {

        SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("name", nameEditText.getText().toString());
        editor.putString("company", companyEditText.getText().toString());
        editor.putString("address", addressEditText.getText().toString());
        editor.putString("landmark", landmarkEditText.getText().toString());
        editor.putString("city", cityEditText.getText().toString());
        editor.putString("pincode", pincodeEditText.getText().toString());
        editor.putString("state", stateEditText.getText().toString());
        editor.putString("country", countryEditText.getText().toString());
        editor.putString("phone", phoneEditText.getText().toString());
        editor.putString("mobile", mobileEditText.getText().toString());

        boolean takePhoto = takePhotoCheckBox.isChecked();

        editor.putBoolean("takephoto", takePhoto);

        // apply updates the in-memory values at once and writes them to disk in the background, so
        // onCreate sees the saved values on the next visit.
        editor.apply();

        // The toast appears right after apply, without waiting for the disk write.
        Toast.makeText(
                UserSettingActivity.this,
                "User settings saved",
                android.widget.Toast.LENGTH_SHORT)
                .show();
    }
}
