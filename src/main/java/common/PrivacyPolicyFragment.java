package common;

import androidx.fragment.app.Fragment;

import com.solvatra.speeddial.R;

/**
 * Shows the privacy policy. PersonFragment puts it in R.id.frame on the back stack.
 */
public class PrivacyPolicyFragment extends Fragment {

    public PrivacyPolicyFragment() {
        super(R.layout.fragment_policy);
    }
}
