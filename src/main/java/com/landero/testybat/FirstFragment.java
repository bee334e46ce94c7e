package com.landero.testybat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.bluetest.ui.NavigateToSecondListener;
import layouts.ButtonTextBinding;

/**
 * Inflates fragment_first and keeps its button and text view in binding. Binding is set in
 * onCreateView and cleared in onDestroyView.
 */
public class FirstFragment extends Fragment {

    public ButtonTextBinding binding;

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_first, container, false);
        // i always holds the id being looked up, so the exception below names the first view that
        // was missing.
        int i = R.id.button_first;
        Button button = inflate.findViewById(R.id.button_first);
        if (button != null) {
            i = R.id.textview_first;
            TextView textView = inflate.findViewById(R.id.textview_first);
            if (textView != null) {
                ButtonTextBinding binding = new ButtonTextBinding((ConstraintLayout) inflate, button, textView, 2);
                this.binding = binding;
                return inflate;
            }
        }
        String resName = inflate.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // After this, binding is null until onCreateView runs again. Any code that reads it
        // must run in between.
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Button button = binding.button;
        button.setOnClickListener(new NavigateToSecondListener(this));
    }
}
