/*
 * Robolectric tests drive the profile editor through its views and check both what the screen
 * shows and what the server records for user 10002. Each test logs in only if no session exists,
 * then opens the editor by clicking the menu avatar, so every test starts on the profile screen.
 * Server state such as renameCount is set directly before a flow runs. Asynchronous outcomes are
 * awaited with waitFor, while settle gives a request that must not happen time to show up. The two
 * avatar tests share pickAvatar, which walks the pick-then-crop chain of activity results.
 */
package com.jalvebex.miroro.lite.view.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.widget.dialog.SimpleAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile editor, opened from the side menu's avatar, against the stand-in server (user Kai). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Uid of the account logged in with the phone number below; server().user(KAI) reads and edits
     * that user's record.
     */
    private static final long KAI = 10002;
    private ProfileActivity profile;

    @Before
    public void openProfile() {
        // A session may remain from an earlier test, so login runs only when none is present.
        if (!AppUtils.isLoggedIn()) {
            AppTest.login("13800000002", "123456");
        }
        // get() returns the created activity; click and edit look views up in it.
        profile = AppTest.open(AppTest.openMenu(), R.id.iv_my_icon, ProfileActivity.class).get();
    }

    private void click(int id) {
        AppTest.click(profile.findViewById(id));
    }

    private EditText edit(int id) {
        return profile.findViewById(id);
    }

    @Test
    public void nicknameAndSignatureAreStoredUnderTheirOwnFields() {
        // A count of zero lets the rename save straight away, without the cost confirmation that a
        // count of 1 brings in the second-rename test.
        server().user(KAI).put("renameCount", 0);
        click(R.id.rl_main_nickname);
        edit(R.id.et_nickname_edit).setText("Kaiser");
        click(R.id.tv_nickname_save);
        waitFor(() -> "Kaiser".equals(server().user(KAI).getString("nickname")));
        // The signature is checked unchanged after the nickname save, so a save that wrote the
        // nickname into the signature field fails here.
        assertEquals("Ranked every day", server().user(KAI).getString("signature"));
        waitFor(() -> "Kaiser".contentEquals(((TextView) profile.findViewById(R.id.tv_main_nickname_hint)).getText()));
        assertEquals(profile.getString(R.string.profile_nickname_notice_success), ShadowToast.getTextOfLatestToast());

        click(R.id.rl_main_sign);
        edit(R.id.et_sign_edit).setText("Climbing again");
        click(R.id.tv_sign_save);
        // Waits on the locally stored signature, then checks that the server has it and that the
        // signature save did not overwrite the earlier nickname.
        waitFor(() -> "Climbing again".equals(AppUtils.getSignature()));
        assertEquals("Climbing again", server().user(KAI).getString("signature"));
        assertEquals("Kaiser", server().user(KAI).getString("nickname"));
        assertEquals("Kaiser", AppUtils.getNickname());
    }

    @Test
    public void nicknameKeepsEightCharactersAndNeedsNetworkAndChange() throws InterruptedException {
        click(R.id.rl_main_nickname);
        EditText nickname = edit(R.id.et_nickname_edit);
        nickname.setText("ABCDEFGHIJ");
        // The field truncates input: ten letters become the first eight, and the counter then
        // reads 8/8.
        assertEquals("ABCDEFGH", nickname.getText().toString());
        assertEquals("8/8", ((TextView) profile.findViewById(R.id.tv_nickname_num_notice)).getText().toString());

        // Typing back the current nickname leaves nothing changed, so save must not be clickable.
        nickname.setText(AppUtils.getNickname());
        assertFalse(profile.findViewById(R.id.tv_nickname_save).isClickable());

        nickname.setText("Offline");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the save click must end in the no-network toast, with no confirm
        // dialog and no write on the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.tv_nickname_save);
        assertEquals(profile.getString(R.string.s_no_available_network), ShadowToast.getTextOfLatestToast());
        // Lets any request that was wrongly sent arrive before the negative assertions run.
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SimpleAlertDialog);
        assertNotEquals("Offline", server().user(KAI).getString("nickname"));
    }

    @Test
    public void unsavedNicknameAsksOnBackAndCancelRestoresIt() {
        click(R.id.rl_main_nickname);
        edit(R.id.et_nickname_edit).setText("Draft");
        // Back with an unsaved draft shows the save prompt; cancel must discard the draft, restore
        // the stored nickname and return to the main profile layout.
        click(R.id.iv_nickname_title_back);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.profile_nickname_notice_save),
                ((TextView) ask.findViewById(R.id.tv_single_line_content)).getText().toString());
        AppTest.click(ask.findViewById(R.id.btn_cancel));
        assertEquals(AppUtils.getNickname(), edit(R.id.et_nickname_edit).getText().toString());
        assertTrue(profile.findViewById(R.id.ll_main).isShown());
    }

    @Test
    public void genderChoiceOnlyShowsItsNotice() {
        click(R.id.rl_main_gender);
        Dialog genders = ShadowDialog.getLatestDialog();
        AppTest.click(genders.findViewById(R.id.tv_female));
        // Choosing a gender closes the dialog and only shows the deny notice.
        assertFalse(genders.isShowing());
        assertEquals(profile.getString(R.string.profile_gender_select_dialog_notice_deny), ShadowToast.getTextOfLatestToast());
    }

    /** Gives a request that should not have been sent the time to arrive. */
    private static void settle() throws InterruptedException {
        // Ten rounds of idling the main looper with a 50 ms sleep give about half a second of real
        // time for background work.
        for (int i = 0; i < 10; i++) {
            AppTest.idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void secondRenameQuotesServersCostAndShowsItsRefusal() {
        // A count of 1 makes this the second rename, for which the confirm dialog must quote a
        // cost of 800.
        server().user(KAI).put("renameCount", 1);
        String before = server().user(KAI).getString("nickname");
        click(R.id.rl_main_nickname);
        edit(R.id.et_nickname_edit).setText("Kai two");
        click(R.id.tv_nickname_save);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleAlertDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.str_modify_warning, 800),
                ((TextView) confirm.findViewById(R.id.tv_single_line_content)).getText().toString());

        // The server refuses the rename for lack of points, and the test expects its message as
        // the latest toast while the nickname stays as before.
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "Not enough points to change the nickname".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().user(KAI).getString("nickname"));
    }

    /** Picks an image of this size from a source of the dialog and hands back a crop of the same size. */
    private File pickAvatar(int sourceId, int size) throws IOException {
        // Opens the avatar page, then the source chooser, then the given source, which must start
        // an ACTION_PICK for a result.
        click(R.id.rl_main_avatar);
        click(R.id.btn_change_avatar);
        AppTest.click(ShadowDialog.getLatestDialog().findViewById(sourceId));
        ShadowActivity shadow = shadowOf(profile);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = image(new File(profile.getCacheDir(), "picked.png"), size);
        // Answers the pick with a PNG of the given size in the cache directory; the app then
        // starts a crop whose output Uri is read from EXTRA_OUTPUT.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop's result is supplied by writing the image to the Uri the app asked for, so the
        // returned file holds the bytes the app then reads.
        File cropped = image(new File(output.getPath()), size);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        AppTest.idle();
        return cropped;
    }

    private static File image(File file, int size) throws IOException {
        // The pixels are left at their default values; the tests depend on the image's dimensions
        // and, for the upload, on its bytes.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void avatarUploadStoresTheBytesAndTheNewKey() throws IOException {
        File cropped = pickAvatar(R.id.tv_gallery, 600);
        // The server stores the avatar as upload/ followed by the object key; the key must sit
        // under the avatar prefix and the uploaded bytes must equal the cropped file.
        waitFor(() -> server().user(KAI).getString("avatar").startsWith("upload/"));
        String key = server().user(KAI).getString("avatar").substring("upload/".length());
        assertTrue(key, key.startsWith("jellyfish/rec/avatar/"));
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), server().upload(key));
        // The local login profile must also pick up the new key.
        waitFor(() -> AppUtils.getLoginProfile().user.avatar.endsWith(key));
    }

    @Test
    public void avatarUnder512IsRefusedAndNothingUploads() throws Exception {
        JSONObject kai = server().user(KAI);
        String before = kai.getString("avatar");
        // A 300-pixel image is below the 512 by 512 minimum, so the app shows the size toast and
        // must upload nothing; settle gives a stray upload time to land.
        pickAvatar(R.id.tv_shot, 300);
        assertEquals(profile.getString(R.string.im_minsize_notify, 512, 512), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(before, kai.getString("avatar"));
    }
}
