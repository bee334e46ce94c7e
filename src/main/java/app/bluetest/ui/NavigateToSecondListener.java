/*
 * Click handler that navigates from the first fragment to the second. It uses the nav controller
 * found from the fragment it holds, through the action defined in the navigation graph.
 */
package app.bluetest.ui;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.landero.testybat.FirstFragment;
import com.landero.testybat.R;

public final class NavigateToSecondListener implements View.OnClickListener {

    public final FirstFragment firstFragment;

    public NavigateToSecondListener(FirstFragment firstFragment) {
        this.firstFragment = firstFragment;
    }

    @Override
    public final void onClick(View v) {
        // findNavController looks up from the fragment to its NavHostFragment, so the fragment
        // must be hosted in one when the click arrives.
        NavHostFragment.findNavController(this.firstFragment).navigate(R.id.action_FirstFragment_to_SecondFragment);
    }
}
