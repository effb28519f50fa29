/*
 * Builds the login form hosted by LoginActivity and wires each control to shared state. The login
 * button copies the typed credentials into the LoginManager singleton, shows the activity's
 * progress bar and starts the login; the live-system box writes straight to ConfigStore. The terms
 * box shows the privacy link, enables or disables the login button, and starts with the value
 * saved in private preferences. Register and forgot-password texts open their ConfigStore links in
 * a browser.
 */
package de.weltara.serviceapp.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.weltara.serviceapp.R;
import de.weltara.serviceapp.activities.LoginActivity;
import de.weltara.serviceapp.data.stores.ConfigStore;
import de.weltara.serviceapp.networking.LoginManager;
import de.weltara.serviceapp.networking.NetworkUtil;

public class LoginFragment extends Fragment {

    /**
     * Name of the private preferences file and the keys used in it; the terms key is read when the
     * view is created.
     */
    public static final String SETTINGS_LOGIN = "settings_login";
    public static final String PREFERENCES_USERNAME = "login_username";
    public static final String PREFERENCES_TERMS = "login_terms";

    private Button loginBtn;
    private TextView username, password;
    private CheckBox checkBoxTermsConditions;
    private CheckBox livesystem;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        username = (TextView) view.findViewById(R.id.login_username);
        password = (TextView) view.findViewById(R.id.login_password);

        loginBtn = (Button) view.findViewById(R.id.login_button);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((LoginActivity) getActivity()).getProgressBar().setVisibility(View.VISIBLE);

                // Username and password are set on the shared LoginManager before login is called
                // with the host activity.
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.setPassword(password.getText().toString());
                loginManager.setUsername(username.getText().toString());
                loginManager.login((LoginActivity) getActivity());

            }
        });

        livesystem = (CheckBox) view.findViewById(R.id.checkBox_live);

        livesystem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigStore.getInstance().setIsLive(isChecked);
            }
        });

        // The listener is attached first, so restoring the stored flag only writes the same value
        // back to ConfigStore.
        livesystem.setChecked(ConfigStore.getInstance().isLive());

        checkBoxTermsConditions = (CheckBox) view.findViewById(R.id.checkBox_datenschutz);

        // The privacy URL is formatted into the HTML resource string, and Html.fromHtml turns the
        // link into the URLSpan that CustomLinkMovement looks for.
        String url = ConfigStore.getInstance().getLink(ConfigStore.LINK_LOGIN_PRIVACY);
        String text = getResources().getString(R.string.login_datenschutz, url);

        checkBoxTermsConditions.setText(Html.fromHtml(text));
        // Replaces the default link handling so that a tapped link is routed to the activity
        // instead of being opened directly.
        checkBoxTermsConditions.setMovementMethod(new CustomLinkMovement());

        checkBoxTermsConditions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loginBtn.setEnabled(isChecked);
            }
        });

        TextView loginRegisterBtn = (TextView) view.findViewById(R.id.login_button_register);
        loginRegisterBtn.setText(Html.fromHtml(getResources().getString(R.string.login_not_registered_2)));

        loginRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = ConfigStore.getInstance().getLink(ConfigStore.LINK_LOGIN_REGISTER);
                // The configured URL passes through NetworkUtil.wrapURL and is opened by whichever
                // app handles ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(NetworkUtil.wrapURL(url)));
                startActivity(browserIntent);
            }
        });

        TextView loginForgotPwd = (TextView) view.findViewById(R.id.login_forgot_pwd);
        loginForgotPwd.setText(Html.fromHtml(getResources().getString(R.string.login_forgot_password)));

        loginForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = ConfigStore.getInstance().getLink(ConfigStore.LINK_LOGIN_FORGOTPASSWORD);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(NetworkUtil.wrapURL(url)));
                startActivity(browserIntent);
            }
        });

        SharedPreferences preferences = getActivity().getSharedPreferences(SETTINGS_LOGIN, Context.MODE_PRIVATE);
        // Defaults to false when the key was never stored.
        boolean clickedTermsCondition = preferences.getBoolean(PREFERENCES_TERMS, false);

        // This comes after the listener is attached. A saved true fires the listener and enables
        // the login button. A saved false on an unchecked box fires nothing and leaves the button
        // as the layout set it.
        checkBoxTermsConditions.setChecked(clickedTermsCondition);

        ((LoginActivity) getActivity()).getmHeaderLogo().setVisibility(View.VISIBLE);
        ((LoginActivity) getActivity()).getmTitleView().setVisibility(View.INVISIBLE);

        return view;
    }

    public CheckBox getCheckBoxTermsConditions() {
        return checkBoxTermsConditions;
    }

    public TextView getUsername() {
        return username;
    }

    /**
     * Inner rather than static so it can reach getActivity() of the enclosing fragment.
     */
    public class CustomLinkMovement extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget,
                                    Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP) {
                // Converts the touch point into layout coordinates by subtracting the total
                // padding and adding the scroll offset. A tap at x 50 with left padding 20 and no
                // scroll lands at layout x 30, and that line and character offset locate any link
                // there.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

                // A tap on a link is always consumed, but the URL goes to openTermsConditions only
                // when the host is a LoginActivity. Other events, and taps that miss a link, get
                // the default handling.
                if (link.length != 0) {
                    String url = link[0].getURL();
                    if (getActivity() instanceof LoginActivity) {
                        ((LoginActivity) getActivity()).openTermsConditions(url);
                    }
                    return true;
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }

    }
}
