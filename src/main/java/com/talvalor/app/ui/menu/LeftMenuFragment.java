/*
 * Inflates menu_left, then in onViewCreated asks LauncherApi for the user info in the background.
 * When the info arrives it fills in the name and the logo; on failure it only logs. Home hands the
 * fragment tagged "home" to MainActivity.switchContent. About and Change PIN first call
 * menu.showContent and then start AboutActivity or PasscodeUtil's passcode intent. The host must
 * be a MainActivity, because getActivity is cast to it.
 */
package com.talvalor.app.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talvalor.app.R;
import com.talvalor.app.ui.about.AboutActivity;
import com.talvalor.app.ui.main.MainActivity;
import com.talvalor.app.util.PasscodeUtil;
import com.talvalor.olnetworking_lib.configuration.User;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;

import timber.log.Timber;

/**
 * The left menu: the signed-in user's name and logo, Home, About and Change PIN.
 */
public class LeftMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_left, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity and both views are captured by the async callback and the click listeners,
        // which run after this method has returned.
        final MainActivity activity = (MainActivity) getActivity();
        final TextView userName = view.findViewById(R.id.user_name);
        final ImageView logo = view.findViewById(R.id.user_logo);

        LauncherApi.getInstance(activity).getUserInfo().executeAsync(new LauncherResult<User>(activity) {
            @Override
            public void success(User user) {
                userName.setText(user.getUserName());
                // The bundled logo drawable is shown until Picasso has loaded the image at the
                // user's logo URL.
                Picasso.with(activity).load(user.getLogoUrl()).placeholder(R.drawable.logo).into(logo);
            }

            @Override
            public void error(Exception exception) {
                Timber.e(exception, "Unable to get user information");
            }
        });

        // Looks up the fragment already added under the tag "home" and passes it back to
        // switchContent under the same tag.
        view.findViewById(R.id.menu_home).setOnClickListener(v ->
                activity.switchContent(getFragmentManager().findFragmentByTag("home"), "home"));
        view.findViewById(R.id.menu_about).setOnClickListener(v -> {
            activity.menu.showContent();
            startActivity(new Intent(activity, AboutActivity.class));
        });
        view.findViewById(R.id.menu_change_pin).setOnClickListener(v -> {
            activity.menu.showContent();
            PasscodeUtil.showPasscodeIntent(activity, true);
        });
    }
}
