/*
 * Robolectric tests of SmartDialog covering each dialog kind picked by the numeric type given to
 * showByType. Each test creates dialogs on a BrowserActivity and registers a listener that records
 * what was reported: which button or item, plus any edited texts or checked states. It shows the
 * dialog with showSafely, clicks real views, and asserts on texts, visibility, dismissal and the
 * recorded list. The heard list collects the which values from every dialog made by show() or
 * wired to it in a test, so assertions on it trace the clicks in order.
 */
package com.galvano.browser.ui.smart.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.extreme.privacy.fast.xpdownloader.R;
import com.galvano.browser.screen.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartDialogTest {
    /**
     * Built per test instance, so every test gets a fresh activity to host its dialogs.
     */
    private final BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    private final List<Object> heard = new ArrayList<>();

    /**
     * Type 9 shows a title, so it is given one here.
     */
    private SmartDialog show(int type, String message, String[] items, String[] options) {
        SmartDialog dialog = new SmartDialog(activity);
        dialog.setDialogListener((which, states) -> heard.add(which));
        if (type == 9) {
            dialog.setDefaultTitle("Title");
        }
        dialog.showByType(type, message, items, options);
        dialog.showSafely();
        return dialog;
    }

    private static String text(SmartDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(SmartDialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void alertsShowTheirTextsAndReportTheirButtonsAndBack() {
        // An empty button text falls back to "OK". Clicking that button dismisses the dialog and
        // reports 0.
        SmartDialog single = show(0, "Saved", null, new String[]{""});
        assertEquals("Saved", text(single, R.id.dialog_singlebtn_alert_content));
        assertEquals("OK", text(single, R.id.dialog_singlebtn));
        click(single, R.id.dialog_singlebtn);
        assertFalse(single.isShowing());

        // Types 1, 7 and 9 all show two buttons: the right one takes the given text and the empty
        // left one falls back to "Cancel". A left click dismisses the dialog and reports 1.
        for (int type : new int[]{1, 7, 9}) {
            SmartDialog dialog = show(type, "Delete it?", null, new String[]{"Delete", ""});
            assertTrue(dialog.isShowing());
            assertEquals("Delete", text(dialog, R.id.dialog_doublebtn_right));
            assertEquals("Cancel", text(dialog, R.id.dialog_doublebtn_left));
            click(dialog, R.id.dialog_doublebtn_left);
            assertFalse(dialog.isShowing());
        }
        assertEquals("Title", text(show(9, "Delete it?", null, new String[]{"", ""}), R.id.dialog_title));
        // Back reports 3, so heard is 0, then 1 three times from the loop, then 3. The title-only
        // dialog above adds nothing because it is never clicked.
        show(1, "Delete it?", null, new String[]{"", ""}).onBackPressed();
        assertEquals(List.of(0, 1, 1, 1, 3), heard);

        // With an empty message, the dialog holds no single-button view.
        assertNull(show(0, "", null, new String[]{"OK"}).findViewById(R.id.dialog_singlebtn));
    }

    @Test
    public void multiChoiceDialogsReportCheckedStatesAndGateThePrimaryButton() {
        SmartDialog dialog = new SmartDialog(activity);
        List<boolean[]> states = new ArrayList<>();
        dialog.setDialogListener((which, checked) -> states.add(checked.clone()));
        // Item i fills checkbox i+1, and checkboxes past the item count are hidden. The first
        // option goes on the left button and the second on the right.
        dialog.showByType(3, "Clear data", new String[]{"History", "Cookies", "Cache"}, new String[]{"Cancel", "Clear"});
        dialog.showSafely();
        assertEquals("Cookies", text(dialog, R.id.checkbox2));
        assertEquals(View.GONE, dialog.findViewById(R.id.checkbox4).getVisibility());
        assertEquals("Clear", text(dialog, R.id.choice_dialog_right));
        assertEquals("Cancel", text(dialog, R.id.choice_dialog_left));

        // With no box checked the primary button is disabled; checking any box enables it.
        dialog.setAutoClose(true);
        dialog.applyCheckedStates(new boolean[]{false, false, false}, true);
        assertFalse(dialog.isPrimaryButtonEnabled());
        ((CheckBox) dialog.findViewById(R.id.checkbox2)).setChecked(true);
        assertTrue(dialog.isPrimaryButtonEnabled());
        dialog.applyCheckedStates(new boolean[]{true, true, false}, true);
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkbox1)).isChecked());
        // The reported array has six slots, one per checkbox, with unused slots false. Auto-close
        // makes the click dismiss the dialog.
        click(dialog, R.id.choice_dialog_right);
        assertArrayEquals(new boolean[]{true, true, false, false, false, false}, states.get(0));
        assertFalse(dialog.isShowing());

        // Three options fill the left, middle and right buttons, and the middle one reports 1.
        // That is the first entry in heard because the dialog above used its own listener.
        SmartDialog three = show(6, "Tabs", new String[]{"One"}, new String[]{"A", "B", "C"});
        assertEquals("A", text(three, R.id.choice_dialog_left));
        assertEquals("B", text(three, R.id.choice_dialog_middle));
        assertEquals("C", text(three, R.id.choice_dialog_right));
        click(three, R.id.choice_dialog_middle);
        assertEquals(1, heard.get(0));
    }

    @Test
    public void singleChoiceListsShowTheItemsAndReportTheTappedOne() {
        // Each of these types shows the items as a single-choice list. Tapping position 1 checks
        // that row, closes the dialog and reports 1, so five types give five 1s.
        for (int type : new int[]{5, 17, 8, 14, 15}) {
            SmartDialog dialog = new SmartDialog(activity);
            dialog.setItems(new CharSequence[]{"Google", "Bing", "DuckDuckGo"});
            dialog.setItemSelectedListener(heard::add);
            dialog.showByType(type, "Search engine", null, null);
            dialog.showSafely();
            ListView list = (ListView) dialog.findViewById(R.id.dialog_choice_list);
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("DuckDuckGo", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
            list.performItemClick(null, 1, 1);
            assertEquals(1, list.getCheckedItemPosition());
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of(1, 1, 1, 1, 1), heard);
    }

    @Test
    public void fileNameDialogsSplitTheNameFollowTheFileTypeAndValidate() {
        List<Object> edits = new ArrayList<>();
        SmartDialog save = new SmartDialog(activity);
        save.setConfirmOneEditDialogListener((which, edit, postfix, error, divider) ->
                edits.add(which + ":" + edit.getText() + postfix.getText()));
        // The message is split at its extension, which is lower-cased into the postfix. The
        // extension also picks the icon and the title, and items[0] becomes the size.
        save.showByType(11, "movie.MP4", new String[]{"12 MB"}, new String[]{"Save", "Cancel"});
        save.showSafely();
        assertEquals("movie", text(save, R.id.name_edit));
        assertEquals(".mp4", text(save, R.id.name_postfix));
        assertEquals("VID", text(save, R.id.dialog_icon));
        assertEquals("Save video", text(save, R.id.dialog_title));
        assertEquals("12 MB", text(save, R.id.size_num));
        ((EditText) save.findViewById(R.id.name_edit)).setText("");
        // The error appears while the name is empty. Once a name is typed it turns INVISIBLE,
        // which keeps its space in the layout.
        assertEquals(View.VISIBLE, save.findViewById(R.id.repeated_toast).getVisibility());
        assertEquals("The name cannot be empty", text(save, R.id.repeated_toast));
        ((EditText) save.findViewById(R.id.name_edit)).setText("trip");
        assertEquals(View.INVISIBLE, save.findViewById(R.id.repeated_toast).getVisibility());
        // The right button reports 0 with the name and postfix, giving trip.mp4.
        click(save, R.id.dialog_doublebtn_right);
        assertEquals(List.of("0:trip.mp4"), edits);

        // An mp3 gives the audio title; type 19 with a png gives the Rename title and the IMG
        // icon.
        SmartDialog audio = show(12, "song.mp3", new String[]{"3 MB"}, new String[]{"", ""});
        assertEquals("Save audio", text(audio, R.id.dialog_title));
        SmartDialog rename = show(19, "photo.png", new String[]{"1 MB"}, new String[]{"", ""});
        assertEquals("Rename", text(rename, R.id.dialog_title));
        assertEquals("IMG", text(rename, R.id.dialog_icon));

        SmartDialog three = new SmartDialog(activity);
        three.setConfirmOneEditDialogListener((which, edit, postfix, error, divider) -> edits.add(which));
        three.showByType(2, "talk.mp3", new String[]{"2 MB"}, new String[]{"Download", "Later"});
        three.showSafely();
        assertEquals("AUD", text(three, R.id.dialog_icon));
        // The close icon dismisses type 2 and reports 6, which is the second entry after
        // 0:trip.mp4.
        click(three, R.id.close_icon);
        assertFalse(three.isShowing());
        assertEquals(6, edits.get(1));
    }

    @Test
    public void editDialogsShowFieldErrorsAndHandOnTheTexts() {
        List<String> texts = new ArrayList<>();
        SmartDialog two = new SmartDialog(activity);
        two.setDefaultTitle("Home");
        two.setDefaultUrl("http://home.example");
        two.setConfirmEditDialogListener((which, edits, errors, dividers) ->
                texts.add(which + ":" + edits[0].getText() + "|" + edits[1].getText()));
        // Type 10 fills its two fields from the default title and URL, and an empty URL shows its
        // own error under the second field.
        two.showByType(10, null, null, new String[]{"Add", "Cancel"});
        two.showSafely();
        ((EditText) two.findViewById(R.id.quick_access_add_site_url)).setText("");
        assertEquals("The address cannot be empty", text(two, R.id.repeated_toast2));
        ((EditText) two.findViewById(R.id.quick_access_add_site_url)).setText("http://news.example");
        click(two, R.id.dialog_doublebtn_right);

        SmartDialog editAndText = new SmartDialog(activity);
        // As the assertions show, the second and fourth values become the title and the text line.
        // The fifth is shown as the message once the field is not empty.
        editAndText.setEditValues(new String[]{"bookmarks", "Export", "File name", "Saved to Downloads", "Letters only"});
        editAndText.setConfirmEditDialogListener((which, edits, errors, dividers) ->
                texts.add(which + (edits == null ? "" : ":" + edits[0].getText())));
        editAndText.showByType(20, null, null, new String[]{"Export", ""});
        editAndText.showSafely();
        assertEquals("Export", text(editAndText, R.id.dialog_title));
        assertEquals("Saved to Downloads", text(editAndText, R.id.dialog_textview_text));
        EditText field = (EditText) editAndText.findViewById(R.id.dialog_edit_text);
        field.setText("");
        assertEquals("The name cannot be empty", text(editAndText, R.id.repeated_toast));
        field.setText("mine");
        assertEquals("Letters only", text(editAndText, R.id.repeated_toast));
        // Right reports 0 with the field text. Left reports 1 with null edits, recorded as just
        // "1", and after both clicks the dialog is closed.
        click(editAndText, R.id.dialog_doublebtn_right);
        click(editAndText, R.id.dialog_doublebtn_left);
        assertFalse(editAndText.isShowing());

        SmartDialog confirm = new SmartDialog(activity);
        confirm.setConfirmDialogListener((which, s1, s2) -> texts.add(which + ":" + s1 + "|" + s2));
        // The confirm dialog puts the first option on the left button. The looper run lays it out
        // so both fields have a width.
        confirm.showConfirm("Sign in", "User", "Password", new String[]{"OK", "Cancel"});
        confirm.showSafely();
        ShadowLooper.idleMainLooper();
        assertEquals("OK", text(confirm, R.id.dialog_confirm_left));
        assertEquals("Cancel", text(confirm, R.id.dialog_confirm_right));
        assertTrue(confirm.findViewById(R.id.edittext1).getWidth() > 0 && confirm.findViewById(R.id.edittext2).getWidth() > 0);
        assertEquals("User", ((EditText) confirm.findViewById(R.id.edittext1)).getHint().toString());
        ((EditText) confirm.findViewById(R.id.edittext1)).setText("ann");
        ((EditText) confirm.findViewById(R.id.edittext2)).setText("pw");
        // Left reports 0 with both field texts, which completes the four reports traced in order
        // below.
        click(confirm, R.id.dialog_confirm_left);
        assertEquals(List.of("0:Home|http://news.example", "0:mine", "1", "0:ann|pw"), texts);
    }

    @Test
    public void theDownloadCompleteDialogFollowsTheFileTypeAndClosesItselfAfterFiveSeconds() {
        List<String> actions = new ArrayList<>();
        SmartDialog video = new SmartDialog(activity);
        // An mp4 path gives a Play button, and with no items the checkbox is hidden.
        video.showByType(13, "/sdcard/clip.mp4", null, new String[]{"", "Close"});
        assertEquals("Play", text(video, R.id.dialog_doublebtn_right));
        assertEquals(View.GONE, video.findViewById(R.id.checkbox1).getVisibility());

        SmartDialog dialog = new SmartDialog(activity);
        dialog.setBlackDialogListener((which, path, states) -> actions.add(which + ":" + path + ":" + states[0]));
        // A jpg path gives a View button, and items[0] labels the checkbox. Tapping the label
        // checks the box, so states[0] is true.
        dialog.showByType(13, "/sdcard/photo.jpg", new String[]{"Always open"}, new String[]{"", "Close"});
        dialog.showSafely();
        assertEquals("/sdcard/photo.jpg downloaded. View it now?", text(dialog, R.id.dialog_doublebtn_alert_content));
        assertEquals("View", text(dialog, R.id.dialog_doublebtn_right));
        assertEquals("Always open", text(dialog, R.id.checkbox_text_view));
        click(dialog, R.id.checkbox_text_view);
        // The right click reports 0 but leaves the dialog open. After five seconds of looper time
        // it dismisses itself and reports 4.
        click(dialog, R.id.dialog_doublebtn_right);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("0:/sdcard/photo.jpg:true", "4:/sdcard/photo.jpg:true"), actions);
    }
}
