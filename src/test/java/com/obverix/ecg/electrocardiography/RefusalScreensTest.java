/*
 * Exercises unauthorized_activity for each REASON_DB value from 1 to 3, and maintainance_activity,
 * by building them with Robolectric and reading back views, started intents and the local
 * registration store. unauthorized(reason) builds the screen from the single extra it is given.
 * text() reads a TextView by id. visibleTexts() flattens the shown text of a whole view tree, so
 * the maintenance notice can be found without knowing which view holds it.
 */
package com.obverix.ecg.electrocardiography;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obverix.ecg.electrocardiography.database.RegistrationUtilDAO;
import com.obverix.ecg.electrocardiography.objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens the gate sends a user to: unauthorized (reasons 1 to 3) and maintenance. */
@RunWith(RobolectricTestRunner.class)
public class RefusalScreensTest {

    @Test
    public void eachReasonShowsItsOwnTitleAndText() {
        // Row reason-1 holds the expected title and description string ids: reason 1 reads row 0
        // and reason 3 reads row 2.
        int[][] texts = {
                {R.string.account_suspended, R.string.invalid_user},
                {R.string.unauthorized_application, R.string.non_googleplay_user},
                {R.string.unauthorized_access, R.string.unauthenticated_user}};
        for (int reason = 1; reason <= 3; reason++) {
            unauthorized_activity activity = unauthorized(reason);
            assertEquals(activity.getString(texts[reason - 1][0]), text(activity, R.id.txtCause));
            assertEquals(activity.getString(texts[reason - 1][1]), text(activity, R.id.txtDescription));
            // Only reason 3 shows the register button. Reasons 1 and 2 must hide it with GONE, so
            // INVISIBLE would fail this check.
            assertEquals(reason == 3 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.layoutbtnRegister).getVisibility());
        }
    }

    @Test
    public void contactOpensAnEmailToTheAddressTheCodeNames() {
        // Reason 2 is used so the email subject can be compared with that reason's title string,
        // unauthorized_application.
        unauthorized_activity activity = unauthorized(2);
        activity.findViewById(R.id.btnContact).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the email intent in EXTRA_INTENT, so it is unpacked before its action,
        // recipients and subject are checked.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"contact@apps.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.unauthorized_application), email.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        // Starting the contact email also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerClearsTheLocalRegistrationAndOpensLoginWithSignout() {
        unauthorized_activity activity = unauthorized(3);
        RegistrationUtilDAO dao = new RegistrationUtilDAO(activity);
        // A user is registered first so the click has something to clear. Without this step,
        // isRegistered would already be false and the assertion below would prove nothing.
        dao.Register(new User("Ann", "Lee", "Female", "Germany", "Nurse", "ann@example.org", "", "somehash"));

        activity.findViewById(R.id.btnRegister).performClick();

        assertFalse(dao.isRegistered());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(login_activity.class.getName(), next.getComponent().getClassName());
        // A false default means an intent with no SIGNOUT extra fails the check.
        assertTrue(next.getBooleanExtra("SIGNOUT", false));
    }

    @Test
    public void maintenanceShowsItsNoticeAndExitClosesIt() {
        maintainance_activity activity = Robolectric.buildActivity(maintainance_activity.class).setup().get();
        // The notice is searched for in all shown texts, joined by newlines, so the check does not
        // depend on a view id or on other text on the screen.
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains("The service is under maintenance. Please try again later."));

        activity.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
    }

    private static unauthorized_activity unauthorized(int reason) {
        Intent intent = new Intent().putExtra("REASON_DB", reason);
        return Robolectric.buildActivity(unauthorized_activity.class, intent).setup().get();
    }

    private static String text(unauthorized_activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        // isShown() is true only when the view and all of its ancestors are visible and attached,
        // so text in hidden branches is left out.
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children are visited even inside a hidden group; their own isShown() check then
            // filters them out.
            for (int i = 0; i < group.getChildCount(); i++) out.append(visibleTexts(group.getChildAt(i)));
        }
        return out.toString();
    }
}
