/*
 * Drives the rating prompt through repeated MainActivity launches, the menu and the rating card,
 * and checks the stored rated flag and the launch count rule. launch and rate work as a pair:
 * launch returns the prompt only when a new dialog holding the rating bar appeared, and rate sets
 * the stars, expects the prompt gone and returns whichever dialog opened next. The rating
 * preferences carry over between launches within one test.
 */
package phone.speed.master.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import phone.speed.master.R;
import phone.speed.master.prefs.RatingPrefs;
import phone.speed.master.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private static Dialog launch() {
        // Remembering the dialog from before means a prompt left from an earlier launch counts as
        // no prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.setupActivity(MainActivity.class);
        // Half a second of main-looper time lets any delayed prompt show before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before && latest.findViewById(R.id.rbRatePromptBar) != null ? latest : null;
    }

    private static Dialog rate(Dialog prompt, float stars) {
        ((RatingBar) prompt.findViewById(R.id.rbRatePromptBar)).setRating(stars);
        assertFalse(prompt.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sixthLaunchPromptsAndHighRatingOpensTheStoreUntilRated() {
        // Four launches bring no prompt and the fifth in this test must bring one, matching a due
        // count of 6 when the count already stands at 1, as the last test takes it.
        for (int i = 1; i <= 4; i++) {
            assertNull(launch());
        }
        Dialog confirm = rate(launch(), 5);
        TextView sure = confirm.findViewById(R.id.tvConfirmSubmit);
        assertEquals("Sure", sure.getText().toString());
        sure.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=phone.speed.master", store.getData().toString());
        assertTrue(RatingPrefs.isRatingStatus());
        // Six more launches take the count past the next multiple of 6, yet the rated flag keeps
        // the prompt away.
        for (int i = 1; i <= 6; i++) {
            assertNull(launch());
        }
    }

    @Test
    public void menuRateItemOpensThePromptAndLowRatingAsksForFeedback() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        // Three stars lead to the feedback dialog and four stars to the store confirmation, so the
        // split lies between them.
        Dialog feedback = rate(ShadowDialog.getLatestDialog(), 3);
        assertNotNull(feedback.findViewById(R.id.etFeedback));
        feedback.findViewById(R.id.tvFeedbackSubmit).performClick();
        // An empty submit only shows a toast and keeps the dialog open; submitting text closes it
        // but does not mark the app rated.
        assertEquals("Please.. Write Something", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("slow start");
        feedback.findViewById(R.id.tvFeedbackSubmit).performClick();
        assertFalse(feedback.isShowing());
        assertEquals("Thanks!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(RatingPrefs.isRatingStatus());

        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        Dialog confirm = rate(ShadowDialog.getLatestDialog(), 4);
        confirm.findViewById(R.id.tvConfirmDeny).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(RatingPrefs.isRatingStatus());
    }

    @Test
    public void ratingCardShowsTheStoreRowForHighStarsAndFeedbackOtherwise() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View card = activity.findViewById(R.id.cv_rating);
        ((RatingBar) activity.findViewById(R.id.ll_rb_rb)).setRating(2);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_rb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_rb_no).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_rb_yes).getVisibility());
        activity.findViewById(R.id.tv_ma_rb_fb_yes).performClick();
        assertEquals("Thanks for Your Feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, card.getVisibility());

        activity = Robolectric.setupActivity(MainActivity.class);
        ((RatingBar) activity.findViewById(R.id.ll_rb_rb)).setRating(4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_rb_yes).getVisibility());
        activity.findViewById(R.id.tv_ma_rb_yes).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(RatingPrefs.isRatingStatus());
        // A new activity started after rating hides the whole rating card.
        assertEquals(View.GONE, Robolectric.setupActivity(MainActivity.class).findViewById(R.id.cv_rating).getVisibility());
    }

    @Test
    public void promptIsDueEverySixthCountUntilRated() {
        boolean[] due = new boolean[13];
        // The first increment is labelled count 2, so the count is taken as 1 before it; due must
        // then be true only at 6 and 12.
        for (int count = 2; count <= 12; count++) {
            RatingPrefs.incrementRatingCount();
            due[count] = RatingPrefs.shouldShowRating();
        }
        for (int count = 2; count <= 12; count++) {
            assertEquals("count " + count, count % 6 == 0, due[count]);
        }
        // Once marked rated, six more increments, up to count 18, never make the prompt due.
        RatingPrefs.markRated();
        for (int i = 0; i < 6; i++) {
            RatingPrefs.incrementRatingCount();
            assertFalse(RatingPrefs.shouldShowRating());
        }
    }
}
