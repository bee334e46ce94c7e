/*
 * Reacts to spinner selections in TestActivity by recording the chosen test index and, when
 * needed, resetting the load and cut-off fields, their unit label, enabled states and validity
 * flags for that test. formTestIndex and formRebuildPending on the activity carry state between
 * calls, so selecting the same position again skips the rebuild unless one is still pending.
 */
package app.bluetest.ui;

import android.view.View;
import android.widget.AdapterView;

import com.landero.testybat.R;
import com.landero.testybat.TestActivity;

public final class UnitSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final TestActivity activity;

    public UnitSpinnerListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
        // selectedTestIndex follows every selection, but the form is rebuilt only when the
        // position changes or formRebuildPending is already set.
        activity.selectedTestIndex = selectedItemPosition;

        if (activity.formTestIndex != selectedItemPosition) {
            activity.formTestIndex = selectedItemPosition;
            activity.formRebuildPending = true;
        }

        if (activity.formRebuildPending) {
            // Each handled case clears formRebuildPending. A position outside 0 to 5 leaves it set,
            // so reselecting it runs this switch again.
            switch (activity.formTestIndex) {
                // Test 0 clears and disables both inputs and marks load, cut-off, capacity and age
                // invalid.
                case 0:
                    activity.formRebuildPending = false;
                    activity.loadUnitView.setText("");
                    activity.loadInput.setText("");
                    activity.cutOffInput.setText("");
                    activity.loadInput.setEnabled(false);
                    activity.cutOffInput.setEnabled(false);
                    activity.loadValid = false;
                    activity.cutOffValid = false;
                    activity.capacityValid = false;
                    activity.ageValid = false;
                    break;
                // Test 1 sets the amps label and then runs case 5's body too, so it also gets
                // fixed, disabled load and cut-off values.
                case 1:
                    activity.formRebuildPending = false;
                    activity.loadUnitView.setText(R.string.unitamps);
                    // falls through
                case 5:
                    activity.formRebuildPending = false;
                    activity.loadInput.setText(String.valueOf(activity.loadValue));
                    activity.cutOffInput.setText(String.valueOf(activity.cutOffValue));
                    activity.loadInput.setEnabled(false);
                    activity.cutOffInput.setEnabled(false);
                    activity.loadValid = true;
                    activity.cutOffValid = true;
                    break;
                // Test 2 lets the user edit both values and shows watts; the valid flags are left
                // as they were.
                case 2:
                    activity.formRebuildPending = false;
                    activity.loadInput.setText(String.valueOf(activity.loadValue));
                    activity.cutOffInput.setText(String.valueOf(activity.cutOffValue));
                    activity.loadInput.setEnabled(true);
                    activity.cutOffInput.setEnabled(true);
                    activity.loadUnitView.setText(R.string.unitwatt);
                    break;
                // Tests 3 and 4 behave like test 2 but with an amps label.
                case 3:
                case 4:
                    activity.formRebuildPending = false;
                    activity.loadInput.setText(String.valueOf(activity.loadValue));
                    activity.cutOffInput.setText(String.valueOf(activity.cutOffValue));
                    activity.loadInput.setEnabled(true);
                    activity.cutOffInput.setEnabled(true);
                    activity.loadUnitView.setText(R.string.unitamps);
                    break;
            }
        }
    }

    /**
     * Clearing the selection changes nothing, so the last index and form stay.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
