package com.landero.testybat;

import a0.b_2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.o_2;

import app.bluetest.ui.NavigateToSecondListener;
import layouts.ButtonTextBinding;

/**
 * Inflates fragment_first and keeps its button and text view in binding. Binding is set in u and
 * cleared in w.
 */
public class FirstFragment extends o_2 {

    public ButtonTextBinding binding;

    @Override
    public final View u(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_first, container, false);
        // i always holds the id being looked up, so the exception below names the first view that
        // was missing.
        int i = R.id.button_first;
        Button button = (Button) b_2.q(inflate, R.id.button_first);
        if (button != null) {
            i = R.id.textview_first;
            TextView textView = (TextView) b_2.q(inflate, R.id.textview_first);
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
    public final void w() {
        super.w();
        // After this, binding is null until u runs again. Any code that reads it must run in
        // between.
        this.binding = null;
    }

    @Override
    public final void E(View view) {
        Button button = (Button) binding.button;
        button.setOnClickListener(new NavigateToSecondListener(this));
    }
}
