/*
 * Builds and shows alert dialogs on the activity the application reports as current: network
 * errors with retry, one-button notices and a logout confirmation. Each dialog is stored in the
 * static dialog field, which holds the last one created. That lets isDialogVisible and closeDialog
 * act on it, and lets showLogoutDialog refuse to stack on a visible dialog. With no current
 * activity nothing is built; if the activity is finishing, the dialog is built and stored but not
 * shown.
 */
package de.weltara.serviceapp.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.android.volley.Request;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.R;
import de.weltara.serviceapp.activities.LoginActivity;
import de.weltara.serviceapp.activities.ServiceActivity;
import de.weltara.serviceapp.activities.SplashScreenActivity;
import de.weltara.serviceapp.fragments.WebViewFragment;

public class DialogUtils {

    /**
     * Shared by all dialogs; each show call replaces it, so only the most recent dialog can be
     * queried or closed here.
     */
    private static AlertDialog dialog;

    /**
     * Name of the preferences file and boolean key where the logout dialog stores its checkbox
     * state.
     */
    public static String ASK_AGAIN_DIALOG = "ask_again_dialog";
    public static String ASK_AGAIN_DIALOG_RESULT = "ask_again_result";

    public static void showNetworkErrorDialog(final Request request) {

        DialogUtils.showGenericDialog("Netzwerkfehler. Erneut probieren?", "Fehler", "Ja", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Resubmits the same request object, so the caller must have stored it before the
                // failure; the current activity is read at click time.
                App.addRequestWithAvailableNetworkCheck(request, App.getApp().getCurrentActivity());

            }
        }, "Abbrechen", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The abort action depends on which activity is current when the button is
                // pressed. The splash screen goes back, the login screen hides its progress bar
                // and the service screen gets its error handler. Any other activity only loses the
                // dialog.
                if (App.getApp().getCurrentActivity() instanceof SplashScreenActivity) {
                    App.getApp().getCurrentActivity().onBackPressed();
                } else if (App.getApp().getCurrentActivity() instanceof LoginActivity) {
                    ((LoginActivity) App.getApp().getCurrentActivity()).getProgressBar().setVisibility(View.INVISIBLE);
                } else if (App.getApp().getCurrentActivity() instanceof ServiceActivity) {
                    ((ServiceActivity) App.getApp().getCurrentActivity()).onError();
                }
            }
        });
    }

    public static void showNetworkErrorDialog(OnClickListener onPositive) {
        showGenericDialog("Netzwerkfehler. Erneut probieren?", "Fehler", "Ja", onPositive);
    }

    public static void showNetworkErrorDialog(OnClickListener onPositive, OnClickListener onAbort) {
        showGenericDialog("Netzwerkfehler. Erneut probieren?", "Fehler", "Ja", onPositive, "Abbrechen", onAbort);
    }
    
    public static void showServiceLoadingError(final String url, final WebViewFragment webViewFragment) {
        DialogUtils.showGenericDialog("Netzwerkfehler. Erneut probieren?", "Fehler", "Ja", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry reloads the same URL through the fragment, while abort below leaves the
                // current screen via back navigation.
                webViewFragment.loadUrlWithConnectionCheck(url);
            }
        }, "Abbrechen", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                App.getApp().getCurrentActivity().onBackPressed();
            }
        });
    }

    /**
     * The dialog is not cancelable, so the single OK button is the only way out, and it only
     * dismisses.
     */
    public static void showOneButtonDialogWithNoAction(String message) {
        showGenericDialog(message, "Fehler", "OK", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, null);
    }

    public static void showGenericDialog(String messageText, String titleText,
                                         String okButtonText, OnClickListener okButtonOnclickListener) {
        showGenericDialog(messageText, titleText, okButtonText, okButtonOnclickListener,
                null, null);

    }

    public static void showGenericDialog(String messageText, String titleText,
                                         String okButtonText, OnClickListener okButtonOnclickListener,
                                         String abortButtonText, OnClickListener abortButtonOnclickListener) {

        // Read on every call, so the dialog attaches to whichever activity the app reports as
        // current at that moment.
        Activity context = App.getApp().getCurrentActivity();
        if (context != null) {
            // A null or empty abort text, as the four-argument overload passes, drops the negative
            // button. Both forms are non-cancelable, so the back key and outside touches do not
            // close them.
            if (TextUtils.isEmpty(abortButtonText)) {
                dialog = new AlertDialog.Builder(context).setTitle(titleText)
                        .setMessage(messageText).setPositiveButton(okButtonText, okButtonOnclickListener).setCancelable(false)
                        .create();
            } else {
                dialog = new AlertDialog.Builder(context).setTitle(titleText)
                        .setMessage(messageText).setPositiveButton(okButtonText, okButtonOnclickListener)
                        .setNegativeButton(abortButtonText, abortButtonOnclickListener).setCancelable(false)
                        .create();
            }
            if (!context.isFinishing())
                dialog.show();
        }
    }

    public static void showLogoutDialog(final OnClickListener okOnclick) {

        // Skipped while the stored dialog is showing, so a logout request made during another
        // dialog is dropped rather than queued.
        if (dialog == null || !dialog.isShowing()) {

            final Activity context = App.getApp().getCurrentActivity();

            if (context != null) {

                AlertDialog.Builder adb = new AlertDialog.Builder(context);

                View eulaLayout = LayoutInflater.from(context).inflate(R.layout.logout_checbkox, null);

                final CheckBox dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.skip);

                adb.setView(eulaLayout);
                adb.setTitle(context.getResources().getString(R.string.alert_titel_activation));
                adb.setMessage(context.getResources().getString(R.string.logout_text));

                adb.setPositiveButton("Ok", new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The checkbox state is committed synchronously before okOnclick runs, so
                        // the callback can already read the stored choice.
                        SharedPreferences settings = context.getSharedPreferences(ASK_AGAIN_DIALOG,
                                Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(ASK_AGAIN_DIALOG_RESULT, dontShowAgain.isChecked());
                        editor.commit();

                        okOnclick.onClick(dialog, which);
                    }
                });

                // A null listener still closes the dialog, since AlertDialog buttons dismiss after
                // their click.
                adb.setNegativeButton("Abbrechen", null);
                adb.setCancelable(false);

                dialog = adb.create();
                if (!context.isFinishing())
                    dialog.show();
            }
        }
    }


    public static boolean isDialogVisible() {
        return dialog != null && dialog.isShowing();
    }

    public static void closeDialog() {
        if (isDialogVisible()) {
            dialog.dismiss();
        }
    }
}
