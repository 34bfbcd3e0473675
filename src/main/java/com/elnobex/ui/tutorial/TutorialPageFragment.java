/*
 * Builds one tutorial page from values stored in its arguments bundle: a title, text, an image
 * resource, a background colour string and a flag that shows a login and register area.
 * newInstance packs these values, and onCreateView reads them back to fill the inflated layout.
 * Keeping them in the arguments rather than in fields lets a page that the system recreates with
 * the empty constructor rebuild the same view.
 */
package com.elnobex.ui.tutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.auth.LoginActivity;
import com.mobilesrepublic.qnet.R;

/**
 * A single page of the tutorial.
 */
public final class TutorialPageFragment extends Fragment {

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_TEXT = "ARG_TEXT";
    private static final String ARG_IMAGE_RES = "ARG_IMAGE_RES";
    private static final String ARG_SHOW_LOGIN = "ARG_SHOW_LOGIN";
    private static final String ARG_BG_COLOR = "ARG_BG_COLOR";

    /**
     * Kept as a field only so that onDestroy can drop the image drawable.
     */
    private ImageView imageView;

    /**
     * Create a new instance of the tutorial page fragment
     */
    public static TutorialPageFragment newInstance(String title, String text, int imageResId, boolean showLogin, String bgColor) {

        final TutorialPageFragment fragment = new TutorialPageFragment();

        final Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_IMAGE_RES, imageResId);
        args.putBoolean(ARG_SHOW_LOGIN, showLogin);
        args.putString(ARG_BG_COLOR, bgColor);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Empty constructor as per the Fragment documentation
     */
    public TutorialPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Every value comes from the arguments, so this works only for fragments built through
        // newInstance.
        final Bundle args = getArguments();

        final RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.tutorial_page, container, false);

        final TextView titleView = (TextView) mainView.findViewById(R.id.tutorial_title);
        CommonUtils.setTypeface(titleView, CommonUtils.TYPEFACE.PrimaryBold);
        titleView.setText(args.getString(ARG_TITLE));

        final TextView textView = (TextView) mainView.findViewById(R.id.tutorial_text);
        CommonUtils.setTypeface(textView, CommonUtils.TYPEFACE.SecondaryRegular);
        textView.setText(args.getString(ARG_TEXT));

        imageView = (ImageView) mainView.findViewById(R.id.tutorial_image);
        imageView.setImageResource(args.getInt(ARG_IMAGE_RES));

        final View loginContainer = mainView.findViewById(R.id.login_container);

        // When the login area is hidden it is made INVISIBLE rather than GONE, so it still takes
        // up space and the layout stays the same on every page.
        if (!args.getBoolean(ARG_SHOW_LOGIN)) {
            loginContainer.setVisibility(View.INVISIBLE);
        } else {
            final TextView accountText = (TextView) mainView.findViewById(R.id.account_text);
            CommonUtils.setTypeface(accountText, CommonUtils.TYPEFACE.SecondaryRegular);

            final TextView loginText = (TextView) mainView.findViewById(R.id.login_text);
            CommonUtils.setTypeface(loginText, CommonUtils.TYPEFACE.SecondaryBold);

            final TextView orLabel = (TextView) mainView.findViewById(R.id.or_label);
            CommonUtils.setTypeface(orLabel, CommonUtils.TYPEFACE.SecondaryRegular);

            final TextView registerText = (TextView) mainView.findViewById(R.id.register_text);
            CommonUtils.setTypeface(registerText, CommonUtils.TYPEFACE.SecondaryBold);

            // The whole container is a single click target that opens the login screen from the
            // hosting activity.
            loginContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.start(getActivity());
                }
            });
        }

        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for a string it cannot parse.
        mainView.setBackgroundColor(Color.parseColor(args.getString(ARG_BG_COLOR)));

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the drawable lets the image memory be reclaimed while the fragment object may
        // still be held elsewhere.
        imageView.setImageDrawable(null);
    }
}
