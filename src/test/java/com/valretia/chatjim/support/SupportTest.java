/*
 * Opens SupportActivity and clicks every child of every group in its expandable list, sorting each
 * dialog by its title. A dialog titled as an answer must carry a non-empty message unlike every
 * earlier one. Any other dialog must be the contact choice: its positive button starts a
 * telegram.me link for Config.tel_id, and after a second click its negative button starts an
 * intent wrapping an email to Config.email. The totals fix the list at 15 distinct answers and 5
 * contact rows.
 */
package com.valretia.chatjim.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/** The support screen (the user menu's support row opens it): each question shows its answer or the contact choice. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void eachQuestionShowsItsAnswerAndTheOthersOfferTelegramOrEmail() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ExpandableListView list = support.findViewById(R.id.listView);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        Set<String> answers = new HashSet<>();
        int contacts = 0;
        for (int g = 0; g < groups.getGroupCount(); g++) {
            // A group is expanded before its child views are made and clicked.
            list.expandGroup(g);
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                // getChildView with a null convertView builds a new row each time, which is then
                // clicked as a tap would be.
                groups.getChildView(g, c, false, null, list).performClick();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                String message = shadowOf(dialog).getMessage().toString();
                if (shadowOf(dialog).getTitle().toString().equals("پاسخ")) {
                    assertFalse(message.isEmpty());
                    assertTrue("one answer per question", answers.add(message));
                    // Question 18's answer is also checked by its opening words.
                    if (groups.getChild(g, c).toString().startsWith("18 - ")) {
                        assertTrue(message.startsWith("خیر. تمام اطلاعات کاربری شما"));
                    }
                } else {
                    assertEquals("برنامه پشتیبانی را مشخص کنید", message);
                    contacts++;
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    // Idling the main looper lets the click's started activity be recorded.
                    shadowOf(Looper.getMainLooper()).idle();
                    assertEquals("http://telegram.me/" + Config.tel_id, shadowOf(support).getNextStartedActivity().getDataString());
                    // A second click opens a fresh contact dialog for the negative button.
                    groups.getChildView(g, c, false, null, list).performClick();
                    dialog = ShadowAlertDialog.getLatestAlertDialog();
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    Intent email = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                    assertEquals(Config.email, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
                }
                // Dismissed so that the next child's dialog is the latest one.
                dialog.dismiss();
            }
        }
        assertEquals(15, answers.size());
        assertEquals(5, contacts);
    }
}
