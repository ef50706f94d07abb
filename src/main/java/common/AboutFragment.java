package common;

import androidx.fragment.app.Fragment;

import com.solvatra.speeddial.R;

/**
 * Tells what the app does. PersonFragment puts it in R.id.frame on the back stack.
 */
public class AboutFragment extends Fragment {

    public AboutFragment() {
        super(R.layout.fragment_about);
    }
}
