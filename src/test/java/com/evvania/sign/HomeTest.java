package com.evvania.sign;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.evvania.sign.Activities.Attest;
import com.evvania.sign.Activities.AuthSplash;
import com.evvania.sign.Activities.Home;
import com.evvania.sign.Activities.MainActivity;
import com.evvania.sign.Activities.ViewDoc;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    @Before
    public void signIn() {
        // Home finds the user's projects by USER_EMAILDOT, and menu item nav_1 opens the
        // "comp_developer" URL.
        prefs(MainActivity.USER_EMAILDOT, "me@b.com", MainActivity.USER_NAME, "Mia Stone",
                "comp_developer", "https://dev.example.com");
        project("Mine", "me@b.com", "you@b.com", "Created");
        project("Theirs", "you@b.com", "other@b.com", "Created");
    }

    static LinearLayout rows(Home home) {
        return home.findViewById(R.id.ntcontainer);
    }

    static Dialog openMine(Home home) {
        // Tapping the first row, the user's own project, opens an edit dialog rather than a new
        // screen.
        rows(home).getChildAt(0).findViewById(R.id.layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void submit(Dialog dialog, String name, String party1, String party2) {
        type(dialog, R.id.name, name);
        type(dialog, R.id.party1, party1);
        type(dialog, R.id.party2, party2);
        // The dialog's submit is clicked directly, then queued work runs.
        dialog.findViewById(R.id.submit).performClick();
        idle(0);
    }

    static void type(Dialog dialog, int id, String text) {
        ((android.widget.TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void homeListsMyProjectsAndOpensEachByItsState() throws Exception {
        project("Signed", "you@b.com", "me@b.com", "Attested");
        project("ToSign", "you@b.com", "me@b.com", "Created");
        Home home = start(Home.class);
        assertEquals("Mia Stone", text(home.findViewById(R.id.name)));
        // "Theirs" is left out because the user is neither party, so there are three rows: Mine,
        // Signed, ToSign.
        assertEquals(3, rows(home).getChildCount());
        assertEquals("Mine", text(rows(home).getChildAt(0).findViewById(R.id.title)));
        // The stored time is decoded and shown in readable form.
        assertEquals("17 Dec 2026, 11:53 PM", text(rows(home).getChildAt(0).findViewById(R.id.time)));
        // An "Attested" status is tinted green.
        assertEquals(home.getColor(R.color.green_500),
                rows(home).getChildAt(1).findViewById(R.id.status).getBackgroundTintList().getDefaultColor());
        // An attested project where the user is party2 opens ViewDoc and saves that project as
        // DISPLAYING_PROJECT JSON.
        rows(home).getChildAt(1).findViewById(R.id.layout).performClick();
        assertEquals(ViewDoc.class, next());
        assertEquals("Signed", MainActivity.gson.fromJson(pref(MainActivity.DISPLAYING_PROJECT),
                com.evvania.sign.Models.ProjectModel.class).getName());
        // A "Created" project where the user is party2 opens Attest instead.
        rows(home).getChildAt(2).findViewById(R.id.layout).performClick();
        assertEquals(Attest.class, next());
        assertTrue(openMine(home).isShowing());
        // The user's own project opens a dialog, so no screen is started.
        assertNull(next());
    }

    @Test
    public void createRefusesEmptyFieldsAndOthersNames() throws Exception {
        Home home = start(Home.class);
        click(home, R.id.create);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New Project", text(dialog.findViewById(R.id.heading)));
        // An empty party2 is refused before any database check.
        submit(dialog, "Deal", "me@b.com", "");
        assertEquals("Fill All Fields", toast());
        // A name already taken, whether the project is someone else's or the user's own, is
        // refused and leaves the stored record unchanged.
        submit(dialog, "Theirs", "me@b.com", "you@b.com");
        assertEquals("Project Already Exist", toast());
        assertEquals("you@b.com", read("Projects/Theirs/party1"));
        submit(dialog, "Mine", "me@b.com", "other@b.com");
        assertEquals("Project Already Exist", toast());
        assertEquals("you@b.com", read("Projects/Mine/party2"));
    }

    @Test
    public void createAndRenameWriteTheProject() throws Exception {
        Home home = start(Home.class);
        click(home, R.id.create);
        // A dot in the name is stored as a comma, so "New.Deal" is saved under "New,Deal", and
        // Home restarts itself.
        submit(ShadowDialog.getLatestDialog(), "New.Deal", "me@b.com", "you@b.com");
        assertEquals(Home.class, next());
        assertEquals("Created", read("Projects/New,Deal/status"));
        assertEquals("you@b.com", read("Projects/New,Deal/party2"));

        // Renaming from the edit dialog removes the old key and writes the project under the new
        // name.
        submit(openMine(home), "Renamed", "me@b.com", "them@b.com");
        assertNull(read("Projects/Mine"));
        assertEquals("them@b.com", read("Projects/Renamed/party2"));
    }

    @Test
    public void deleteRemovesTheProjectOnceConfirmed() throws Exception {
        Home home = start(Home.class);
        // Delete asks for confirmation first; only the positive button removes the project and
        // restarts Home.
        openMine(home).findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNull(read("Projects/Mine"));
        assertEquals(Home.class, next());
    }

    @Test
    public void menuOpensLinksAndLogsOut() throws Exception {
        Home home = start(Home.class);
        click(home, R.id.menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu items are fired through the popup's click listener: nav_1 opens the developer URL,
        // nav_3 opens PLAY_REFER_LINK, and nav_4 clears preferences and returns to AuthSplash.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.nav_1));
        Intent url = nextIntent();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals(Uri.parse("https://dev.example.com"), url.getData());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.nav_3));
        assertEquals(Uri.parse(MainActivity.PLAY_REFER_LINK), nextIntent().getData());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.nav_4));
        assertEquals("", pref(MainActivity.USER_NAME));
        assertEquals(AuthSplash.class, next());
    }

    @Test
    public void backAsksToExitAndUpdateRefusalLeaves() {
        Home home = start(Home.class);
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back shows an exit prompt instead of closing, and its positive button finishes Home.
        assertEquals("Do you want to exit the application ?", text(exit.findViewById(android.R.id.message)));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(home.isFinishing());

        home = start(Home.class);
        // A result of 0 (Activity.RESULT_CANCELED) for request code 7 makes Home show a toast,
        // open PLAY_REFER_LINK and finish.
        home.onActivityResult(7, 0, null);
        assertEquals("App cannot run without update", toast());
        assertEquals(Uri.parse(MainActivity.PLAY_REFER_LINK), nextIntent().getData());
        assertTrue(home.isFinishing());
    }
}
