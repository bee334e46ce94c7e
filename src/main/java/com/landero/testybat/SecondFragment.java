/*
 * Inflates fragment_second and checks that both its button and its text view exist. It keeps the
 * button in binding and wires the button to a NavigateToFirstListener built with this fragment.
 */
package com.landero.testybat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.bluetest.ui.NavigateToFirstListener;
import bindings.ButtonBinding;

public class SecondFragment extends Fragment {

    public ButtonBinding binding;

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_second, container, false);
        // i holds the ID being checked, so the exception names the first missing view. A missing
        // button leaves i at button_second.
        int i = R.id.button_second;
        Button button = inflate.findViewById(R.id.button_second);
        if (button != null) {
            i = R.id.textview_second;
            // The text view only has to exist, since the binding keeps just the button.
            if (inflate.findViewById(R.id.textview_second) != null) {
                binding = new ButtonBinding((ConstraintLayout) inflate, button);
                return inflate;
            }
        }
        String resName = inflate.getResources().getResourceName(i);

        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // After this, binding is null until onCreateView runs again.
        binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // binding was set in onCreateView, which runs before onViewCreated.
        Button button = binding.button;
        button.setOnClickListener(new NavigateToFirstListener(this));
    }
}
