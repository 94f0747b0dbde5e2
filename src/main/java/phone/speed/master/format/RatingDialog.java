/*
 * Runs a rating prompt in up to two steps. showRateDialog shows a star bar, and the first rating
 * change dismisses it and opens either the store confirmation from buildConfirmDialog or the
 * feedback form from buildFeedbackDialog. Only the confirmation's accept button records the user
 * as having rated, through RatingPrefs.markRated, which RatingPrefs.shouldShowRating later checks.
 * All three dialogs are built on the Context passed to the constructor.
 */
package phone.speed.master.format;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import phone.speed.master.R;
import phone.speed.master.SpeedTest;
import phone.speed.master.prefs.RatingPrefs;

public class RatingDialog {
    private Context context;

    public RatingDialog(Context context) {
        this.context = context;
    }

    /**
     * Declining only dismisses the dialog and writes no preference, so the prompt can be shown
     * again later.
     */
    private Dialog buildConfirmDialog() {
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_rate);
        dialog.setCancelable(true);
        TextView tvConfirmRateTitle = dialog.findViewById(R.id.tvConfirmRateTitle);
        tvConfirmRateTitle.setText("Thank you!");
        TextView tvConfirmRateText = dialog.findViewById(R.id.tvConfirmRateText);
        tvConfirmRateText.setText("Would you like to post your review on app store. This will help and motivate us a lot.");
        TextView tvDeny = dialog.findViewById(R.id.tvConfirmDeny);
        tvDeny.setText("No Thanks!");
        TextView tvSubmit = dialog.findViewById(R.id.tvConfirmSubmit);
        tvSubmit.setText("Sure");
        tvDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: URI opens the store app. If no app handles it, startActivity throws
                // and the same details page is opened as a web URL instead.
                try {
                    RatingDialog.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SpeedTest.getInstance().getPackageName())));
                } catch (Exception exception) {
                    RatingDialog.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SpeedTest.getInstance().getPackageName())));
                }
                // Reached only if one of the two launches did not throw; from then on
                // shouldShowRating returns false.
                RatingPrefs.markRated();
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        return dialog;
    }

    /**
     * Shown for ratings of 3 stars or fewer.
     */
    private Dialog buildFeedbackDialog() {
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_feedback);
        TextView tvFeedbackTitle = dialog.findViewById(R.id.tvFeedbackTitle);
        tvFeedbackTitle.setText("We're Really Sorry");
        TextView tvFeedbackText = dialog.findViewById(R.id.tvFeedbackText);
        tvFeedbackText.setText("Could you tell us what problem you faced. This will help us improve.");
        TextView tvDeny = dialog.findViewById(R.id.tvFeedbackDeny);
        tvDeny.setText("No Thanks!");
        final EditText etFeedBack = dialog.findViewById(R.id.etFeedback);
        TextView tvSubmit = dialog.findViewById(R.id.tvFeedbackSubmit);
        tvSubmit.setText("Submit");
        tvDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field keeps the dialog open and shows a toast. Non-empty text closes
                // the dialog with a thank-you toast.
                if (etFeedBack.getText() == null || etFeedBack.getText().length() <= 0) {
                    Toast.makeText(RatingDialog.this.context, "Please.. Write Something", Toast.LENGTH_LONG).show();
                    return;
                }
                dialog.dismiss();
                Toast.makeText(RatingDialog.this.context, "Thanks!!!", Toast.LENGTH_LONG).show();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        return dialog;
    }

    /**
     * Builds and shows the star prompt. Any exception while building is printed and no dialog
     * appears.
     */
    public void showRateDialog() {
        try {
            final Dialog dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            double width = SpeedTest.getInstance().getResources().getDisplayMetrics().widthPixels;
            // The dialog is sized to 90% of the screen width, e.g. 1080 px gives 972 px, with its
            // height wrapping the content.
            int windowWidth = (int) (width * 0.9);
            dialog.setContentView(R.layout.dialog_rate_initial);
            ((RatingBar) dialog.findViewById(R.id.rbRatePromptBar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only ratings strictly above 3 go to the store confirmation: 3.5 stars opens
                    // it, while exactly 3.0 opens the feedback form.
                    if (rating > 3.0f) {
                        Dialog confirmDialog = RatingDialog.this.buildConfirmDialog();
                        if (confirmDialog != null) {
                            confirmDialog.show();
                        }
                    } else {
                        Dialog feedbackDialog = RatingDialog.this.buildFeedbackDialog();
                        if (feedbackDialog != null) {
                            feedbackDialog.show();
                        }
                    }
                    // The star dialog closes after any rating change, so each prompt opens only
                    // one follow-up dialog.
                    dialog.dismiss();
                }
            });
            // The layout is set after setContentView so the content is already in place.
            dialog.getWindow().setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
