/*
 * Click handler that navigates from the second fragment to the first. It uses the nav controller
 * found from the fragment it holds, through the action defined in the navigation graph.
 */
package app.bluetest.ui;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.landero.testybat.R;
import com.landero.testybat.SecondFragment;

public final class NavigateToFirstListener implements View.OnClickListener{

    public final SecondFragment secondFragment;

    public NavigateToFirstListener(SecondFragment secondFragment) {
        this.secondFragment = secondFragment;
    }

    @Override
    public final void onClick(View v) {
        // findNavController looks up from the fragment to its NavHostFragment, so the fragment
        // must be hosted in one when the click arrives.
        NavHostFragment.findNavController(this.secondFragment).navigate(R.id.action_SecondFragment_to_FirstFragment);
    }
}
