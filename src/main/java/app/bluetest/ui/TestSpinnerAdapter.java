/*
 * getView and getDropDownView both delegate to getSpinnerView, which reuses a recycled row or
 * inflates test_spinner_row, then fills its image and name from the SpinnerItem at that position.
 */
package app.bluetest.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landero.testybat.R;

import java.util.ArrayList;

/**
 * An ArrayAdapter that shows each test with its image and name, both in the spinner and in its dropdown.
 */
public final class TestSpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    public TestSpinnerAdapter(Context context, ArrayList<SpinnerItem> testList) {
        // Resource id 0 is passed because both view methods are overridden, so ArrayAdapter never
        // inflates by that id.
        super(context, 0, testList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getSpinnerView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getSpinnerView(position, convertView, parent);
    }

    public View getSpinnerView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView triggers inflation; parent supplies layout params but the row is
        // not attached to it.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.test_spinner_row, parent, false);

        ImageView testImage = convertView.findViewById(R.id.test_image);
        TextView textViewName = convertView.findViewById(R.id.test_name);

        SpinnerItem currentItem = this.getItem(position);
        // A null item leaves the row showing whatever a recycled view held before.
        if (currentItem != null) {
            testImage.setImageResource(currentItem.imageRes);
            textViewName.setText(currentItem.name);
        }

        return convertView;
    }
}
