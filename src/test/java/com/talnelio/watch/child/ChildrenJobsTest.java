/*
 * Runs the child-management screens end to end under Robolectric, against the StubServer that
 * JobHarness starts inside the JVM. Each test resets the app's statics and makes fresh phone
 * numbers and IMEIs, so no account or watch is shared between tests. It registers through the
 * app's own packets, logs in by typing, and taps through screens, with JobHarness.next turning
 * each started Intent into a live activity. Results are checked in three places: the UI (toasts,
 * views, markers), the local DAOs with Util's current child, and the server's record of the watch,
 * read through text commands such as "show" and "code".
 */
package com.talnelio.watch.child;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.talnelio.watch.child.app.AddChildAct;
import com.talnelio.watch.child.app.ChildrenManagerAct;
import com.talnelio.watch.child.app.DataEditAct;
import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.app.QRCodeAct;
import com.talnelio.watch.child.dbs.ChildDAOImpl;
import com.talnelio.watch.child.dbs.SetDAOImpl;
import com.talnelio.watch.child.dbs.TldDataDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.fragment.MapFragmentGoogle;
import com.talnelio.watch.child.utils.FileUtil;
import com.talnelio.watch.child.utils.SPUtil;
import com.talnelio.watch.child.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The children jobs: bind by hand or by QR, the binding QR, the profile, the avatar, unbind, switch child. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenJobsTest {
    /**
     * The same password serves every account; each test makes a new phone number, so reusing it
     * never clashes.
     */
    private static final String PWD = "secret1";

    @Before
    public void setUp() throws Exception {
        // Must run before each test: the app keeps its socket, EventBus and caches in statics, and
        // without this an earlier test's login or current child would carry over.
        JobHarness.reset();
    }

    @Test
    public void bindAWatchByHandWithTheCodeTheWatchShows() throws Exception {
        String phone = JobHarness.newPhone();
        String imei = JobHarness.newImei();
        // The account gets a different watch first, so it already has a child when it logs in;
        // imei is still unbound here.
        JobHarness.registerWithWatches(phone, PWD, JobHarness.newImei());
        AddChildAct add = openAddByHand(JobHarness.login(phone, PWD));
        edit(add, R.id.ll_name, "Lina");
        edit(add, R.id.ll_height, "");
        edit(add, R.id.ll_imei, imei);
        // bt_code opens a confirm dialog, and only tv_ok sends the code request; the toast shows
        // that the server replied.
        JobHarness.tap(add, R.id.bt_code);
        tapIn(ShadowDialog.getLatestDialog(), R.id.tv_ok);
        assertTrue(JobHarness.waitFor(() -> add.getString(R.string.text_code_has_sended)
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        // codeOnWatch reads the code the server made for this IMEI, as the user would read it off
        // the watch.
        JobHarness.type(add, R.id.et_code, codeOnWatch(imei));
        JobHarness.tap(add, R.id.tv_right);

        HomeAct home = JobHarness.next(add, HomeAct.class);
        assertEquals("Lina", childBarName(home));
        // The seven settings rows for the new watch are stored after HomeAct opens, so this polls
        // rather than checking once.
        assertTrue(JobHarness.waitFor(() -> new SetDAOImpl(add).getSets(imei).size() == 7, 15000));
        Child stored = new ChildDAOImpl(add).getChild(phone, imei);
        assertEquals("Lina", stored.getChildrenName());
        assertEquals(imei, Util.getCurrentChild(add).getImei());
        assertTrue(watch(imei).getJSONArray("parents").contains(phone));
        assertEquals(120, watch(imei).getJSONObject("child").getIntValue("height")); // cleared: the default
    }

    @Test
    public void bindByHandChecksTheImeiAndTheCodeAndShowsAWrongCode() throws Exception {
        String phone = JobHarness.newPhone();
        String imei = JobHarness.newImei();
        JobHarness.registerWithWatches(phone, PWD, JobHarness.newImei());
        AddChildAct add = openAddByHand(JobHarness.login(phone, PWD));
        // Dropping the first digit leaves 14 digits; both asking for a code and submitting must be
        // refused with the 15-digit notice.
        edit(add, R.id.ll_imei, imei.substring(1));
        JobHarness.tap(add, R.id.bt_code);
        assertEquals(add.getString(R.string.notice_input_15_imei), ShadowToast.getTextOfLatestToast());
        JobHarness.tap(add, R.id.tv_right);
        assertEquals(add.getString(R.string.notice_input_15_imei), ShadowToast.getTextOfLatestToast());

        edit(add, R.id.ll_imei, imei);
        JobHarness.tap(add, R.id.bt_code);
        tapIn(ShadowDialog.getLatestDialog(), R.id.tv_ok);
        // The code button is disabled as soon as the request goes out, before any reply.
        assertFalse(add.findViewById(R.id.bt_code).isEnabled());
        assertTrue(JobHarness.waitFor(() -> add.getString(R.string.text_code_has_sended)
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        String code = codeOnWatch(imei);
        // A three-digit code must be refused on the client with the 4-digit notice, before
        // anything is sent.
        JobHarness.type(add, R.id.et_code, code.substring(1));
        JobHarness.tap(add, R.id.tv_right);
        assertEquals(add.getString(R.string.notice_input_4_code), ShadowToast.getTextOfLatestToast());
        // Always four digits and always different from the real code: "0999" becomes "1000", and
        // "9999" wraps to (9999+1)%10000 = 0, "0000".
        JobHarness.type(add, R.id.et_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        JobHarness.tap(add, R.id.tv_right);
        // This text comes from the server's reply, so the test waits for it.
        assertTrue(JobHarness.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // A wrong code must leave the user on AddChildAct, and the server must not add the phone
        // as a parent.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertFalse(watch(imei).getJSONArray("parents").contains(phone));
    }

    @Test
    public void bindByHandWithACameraPhotoMakesItTheAvatar() throws Exception {
        String phone = JobHarness.newPhone();
        String imei = JobHarness.newImei();
        JobHarness.registerWithWatches(phone, PWD, JobHarness.newImei());
        AddChildAct add = openAddByHand(JobHarness.login(phone, PWD));
        edit(add, R.id.ll_imei, imei);
        JobHarness.tap(add, R.id.bt_code);
        tapIn(ShadowDialog.getLatestDialog(), R.id.tv_ok);
        JobHarness.type(add, R.id.et_code, codeOnWatch(imei));
        // The avatar is picked after the code is typed and before submitting, so the photo goes
        // with the binding.
        JobHarness.tap(add, R.id.iv_head);
        // As on a phone since Android 7: a file:// URI handed to the camera or the cropper throws.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        // tv_photo chooses the camera; the camera Intent carries its output target in
        // EXTRA_OUTPUT.
        tapIn(ShadowDialog.getLatestDialog(), R.id.tv_photo);
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to EXTRA_OUTPUT and returns no data, so the result Intent is null.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        // The VM policy is relaxed only after the crop Intent has been started, so the file-URI
        // check covers both hand-offs and nothing later.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // The cropper must be handed exactly the URI the camera wrote to.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        // The cropped bitmap comes back in the "data" extra; the noise image keeps its JPEG above
        // one 20 KB block.
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", noise(128, 128)));
        JobHarness.tap(add, R.id.tv_right);

        JobHarness.next(add, HomeAct.class);
        // A non-zero avatarPicID shows the server stored the uploaded picture for the child.
        long avatarID = watch(imei).getJSONObject("child").getLongValue("avatarPicID");
        assertTrue(avatarID != 0);
        // The head file grows as the upload is saved locally, and the DB row gets the same picture
        // ID; both arrive asynchronously.
        assertTrue(JobHarness.waitFor(() -> new File(FileUtil.getHeadFilePath(add, avatarID)).length() > 20 * 1024
                && new ChildDAOImpl(add).getChild(phone, imei).getAvatarPicID() == avatarID, 15000));
    }

    @Test
    public void bindAWatchByScanningTheCodeAnotherParentsPhoneShows() throws Exception {
        String other = JobHarness.newPhone();
        String phone = JobHarness.newPhone();
        String imei = JobHarness.newImei();
        JobHarness.registerWithWatches(other, PWD, imei);
        JobHarness.registerWithWatches(phone, PWD, JobHarness.newImei());
        HomeAct otherHome = JobHarness.login(other, PWD);
        // The other parent's QR screen is built directly, given the current child in the "child"
        // extra, as the app passes it.
        QRCodeAct shown = Robolectric.buildActivity(QRCodeAct.class, new Intent(otherHome, QRCodeAct.class)
                .putExtra("child", Util.getCurrentChild(otherHome))).setup().get();
        String code = shownCode(shown);

        // Drops the other parent's connection and cached state, so the second login starts as a
        // fresh install.
        JobHarness.reset();
        HomeAct home = JobHarness.login(phone, PWD);
        JobHarness.tap(home, R.id.ll_object_manager);
        ChildrenManagerAct manager = JobHarness.next(home, ChildrenManagerAct.class);
        JobHarness.tap(manager, R.id.tv_right);
        JobHarness.tap(manager, R.id.tv_add_by_qrcode);
        Intent scan = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Feeds back the decoded code in the "SCAN_RESULT" extra, the way the scanner returns a
        // result.
        shadowOf(manager).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));

        JobHarness.next(manager, HomeAct.class);
        assertTrue(JobHarness.waitFor(() -> new ChildDAOImpl(home).getChild(phone, imei) != null, 15000));
        // Binding by QR adds the second parent without removing the first.
        assertTrue(watch(imei).getJSONArray("parents").containsAll(Arrays.asList(other, phone)));
    }

    @Test
    public void showRefreshAndShareTheBindingQrCode() throws Exception {
        String phone = JobHarness.newPhone();
        JobHarness.registerWithWatches(phone, PWD, JobHarness.newImei());
        HomeAct home = JobHarness.login(phone, PWD);
        // A long press on the child bar opens the profile screen for the current child.
        home.findViewById(R.id.childChooseBar).performLongClick();
        DataEditAct edit = JobHarness.next(home, DataEditAct.class);
        JobHarness.tap(edit, R.id.btn_graneral_qrcode);
        QRCodeAct qr = JobHarness.next(edit, QRCodeAct.class);
        String first = shownCode(qr);

        // line_share_qrcode is tapped before both btn_refresh and btn_share; the test needs it to
        // reach each button.
        JobHarness.tap(qr, R.id.line_share_qrcode);
        JobHarness.tap(qr, R.id.btn_refresh);
        // Polls until the image decodes to a code other than the first, which shows the server
        // issued a new one.
        assertTrue(JobHarness.waitFor(() -> !first.equals(decode(shownBitmap(qr))), 15000));
        String second = decode(shownBitmap(qr));
        JobHarness.tap(qr, R.id.line_share_qrcode);
        JobHarness.tap(qr, R.id.btn_share);

        // Sharing starts a chooser; the real ACTION_SEND Intent is wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file must hold the current code, not the one shown first.
        assertEquals(second, decode(BitmapFactory.decodeFile(file.getPath())));
        // Opened again while the code lives, the screen shows it without asking the server.
        QRCodeAct again = Robolectric.buildActivity(QRCodeAct.class, new Intent(edit, QRCodeAct.class)
                .putExtra("child", Util.getCurrentChild(home))).setup().get();
        // Idles long enough that any server reply would have arrived before the image is checked.
        JobHarness.idleFor(500);
        assertEquals(second, decode(shownBitmap(again)));
    }

    @Test
    public void editTheChildsProfile() throws Exception {
        String phone = JobHarness.newPhone();
        String imei = JobHarness.newImei();
        JobHarness.registerWithWatches(phone, PWD, imei);
        HomeAct home = JobHarness.login(phone, PWD);
        JobHarness.tap(home, R.id.ll_object_manager);
        ChildrenManagerAct manager = JobHarness.next(home, ChildrenManagerAct.class);
        ListView list = (ListView) manager.findViewById(R.id.listView);
        // Clicking the first row opens a dialog with edit and delete actions; tv_edit opens the
        // profile screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        tapIn(ShadowDialog.getLatestDialog(), R.id.tv_edit);
        DataEditAct edit = JobHarness.next(manager, DataEditAct.class);
        edit(edit, R.id.ll_name, "Mia");
        edit(edit, R.id.ll_height, "131");
        edit(edit, R.id.ll_weight, "");
        // Index 1 of the sex list must read as text_girl and be stored as gender 1; index 2 of the
        // relation list is stored as relationShip 2.
        pick(edit, R.id.ll_sex, 1);
        pick(edit, R.id.ll_relation, 2);
        assertEquals(edit.getString(R.string.text_girl), ((TextView) edit.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals(edit.getResources().getStringArray(R.array.relation)[2],
                ((TextView) edit.findViewById(R.id.tv_relation)).getText().toString());
        JobHarness.tap(edit, R.id.tv_right);

        JobHarness.next(edit, HomeAct.class);
        JSONObject child = watch(imei).getJSONObject("child");
        assertEquals("Mia", child.getString("childrenName"));
        assertEquals(131, child.getIntValue("height"));
        assertEquals(30, child.getIntValue("weight")); // cleared: the default
        assertEquals(1, child.getIntValue("gender"));
        assertEquals(2, child.getIntValue("relationShip"));
        // The local row is updated after the server replies, so it is polled; gender is then read
        // from the same row.
        assertTrue(JobHarness.waitFor(() -> "Mia".equals(new ChildDAOImpl(home).getChild(phone, imei).getChildrenName()), 15000));
        assertEquals(1, new ChildDAOImpl(home).getChild(phone, imei).getGender());
    }

    @Test
    public void setTheAvatarFromTheGalleryAndDownloadItWhereItIsMissing() throws Exception {
        String phone = JobHarness.newPhone();
        String imei = JobHarness.newImei();
        JobHarness.registerWithWatches(phone, PWD, imei);
        HomeAct home = JobHarness.login(phone, PWD);
        home.findViewById(R.id.childChooseBar).performLongClick();
        DataEditAct edit = JobHarness.next(home, DataEditAct.class);
        JobHarness.tap(edit, R.id.iv_head);
        tapIn(ShadowDialog.getLatestDialog(), R.id.tv_local);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery returns a content URI, and the cropper must get that same URI unchanged.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        Bitmap photo = noise(128, 128);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        JobHarness.tap(edit, R.id.tv_right);

        JobHarness.next(edit, HomeAct.class);
        long avatarID = watch(imei).getJSONObject("child").getLongValue("avatarPicID");
        assertTrue(avatarID != 0);
        File head = new File(FileUtil.getHeadFilePath(home, avatarID));
        assertTrue(JobHarness.waitFor(() -> head.length() > 20 * 1024
                && new ChildDAOImpl(home).getChild(phone, imei).getAvatarPicID() == avatarID, 15000));
        // Keeps the uploaded bytes to compare with what is fetched back later.
        byte[] uploaded = Files.readAllBytes(head.toPath());

        // Another phone of the parent has no head file yet: the home screen fetches it in blocks.
        assertTrue(head.delete());
        // With the in-memory cache cleared too, HomeAct can only get the avatar by downloading it
        // again.
        Util.bitmapsMap.clear();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a phone
        // A new home screen with no Intent, as on a second phone logging in.
        Robolectric.buildActivity(HomeAct.class).setup();
        // The download arrives in blocks, so this allows more time than the other waits.
        assertTrue(JobHarness.waitFor(() -> head.length() == uploaded.length, 30000));
        assertTrue(Arrays.equals(uploaded, Files.readAllBytes(head.toPath())));
        // The decoded avatar is cached under the child's ID as a string.
        assertNotNull(Util.bitmapsMap.get(Long.toString(Util.getCurrentChild(home).getChildrenID())));
    }

    @Test
    public void unbindAWatchDropsItsLocalData() throws Exception {
        String phone = JobHarness.newPhone();
        String[] imeis = { JobHarness.newImei(), JobHarness.newImei() };
        JobHarness.registerWithWatches(phone, PWD, imeis);
        // A position report per watch makes the app store location data for both, so the unbind
        // can be shown to drop it.
        command("report " + imeis[0] + " 22.54 113.94 power=80");
        command("report " + imeis[1] + " 31.23 121.47 power=60");
        HomeAct home = JobHarness.login(phone, PWD);
        JobHarness.tap(home, R.id.ll_object_manager);
        ChildrenManagerAct manager = JobHarness.next(home, ChildrenManagerAct.class);
        ListView list = (ListView) manager.findViewById(R.id.listView);
        // The first row is the child that will be unbound; the test expects it to be the current
        // child.
        String gone = ((Child) list.getAdapter().getItem(0)).getImei();
        // The IMEI that stays bound is whichever of the two was not in row 0.
        String kept = gone.equals(imeis[0]) ? imeis[1] : imeis[0];
        assertEquals(gone, Util.getCurrentChild(home).getImei());
        assertNotNull(new TldDataDAOImpl(home).getTldData(gone));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // tv_delete unbinds the watch selected by the row click.
        tapIn(ShadowDialog.getLatestDialog(), R.id.tv_delete);

        // The list shrinking to one row shows the reply to the unbind was handled.
        assertTrue(JobHarness.waitFor(() -> list.getAdapter().getCount() == 1, 15000));
        assertFalse(watch(gone).getJSONArray("parents").contains(phone));
        // Child row, location data and settings of the unbound watch are all removed, while the
        // other watch's data stays.
        assertNull(new ChildDAOImpl(home).getChild(phone, gone));
        assertNull(new TldDataDAOImpl(home).getTldData(gone));
        assertTrue(new SetDAOImpl(home).getSets(gone).isEmpty());
        assertNotNull(new TldDataDAOImpl(home).getTldData(kept));
        // The current child moves to the remaining watch.
        assertEquals(kept, Util.getCurrentChild(home).getImei());
    }

    @Test
    public void switchTheCurrentChildAndEveryTabFollows() throws Exception {
        String phone = JobHarness.newPhone();
        String[] imeis = { JobHarness.newImei(), JobHarness.newImei() };
        double[] lats = { 22.54, 31.23 };
        JobHarness.registerWithWatches(phone, PWD, imeis);
        command("report " + imeis[0] + " 22.54 113.94");
        command("report " + imeis[1] + " 31.23 121.47");
        // mapType 1 makes HomeAct use the Google map fragment that googleMap() looks for; mapType
        // 0 elsewhere gives the AMap MapView.
        SPUtil.put(RuntimeEnvironment.getApplication(), "mapType", 1);
        HomeAct home = JobHarness.login(phone, PWD);
        // to is the index of the child that is not current after login: if imeis[0] is current, to
        // is 1.
        int to = imeis[0].equals(Util.getCurrentChild(home).getImei()) ? 1 : 0;
        GoogleMap map = googleMap(home);
        // The last marker is the current child's, so at first it sits at the other watch's
        // latitude.
        assertEquals(lats[1 - to], map.getMarkers().get(map.getMarkers().size() - 1).getPosition().latitude, 0.01);

        ListView rows = childRows(home);
        // Finds which popup row holds the target child, since the adapter's order is not fixed.
        int row = ((Child) rows.getAdapter().getItem(0)).getImei().equals(imeis[to]) ? 0 : 1;
        View addRow = rows.getAdapter().getView(2, null, rows); // scrolled away, and reused for a child's row
        // Reusing the add row's view for a child row must show the battery view again.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(row, addRow, rows).findViewById(R.id.batteryView).getVisibility());
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        JobHarness.idleFor(200);

        assertEquals(imeis[to], Util.getCurrentChild(home).getImei());
        // registerWithWatches named each child "Kid" plus the last four IMEI digits.
        assertEquals("Kid" + imeis[to].substring(11), childBarName(home));
        assertEquals(lats[to], map.getMarkers().get(map.getMarkers().size() - 1).getPosition().latitude, 0.01);
        // Recall and fence switch must go to the new current child only; the other watch keeps no
        // callback and fenceSwitch "0".
        JobHarness.tap(home, R.id.id_recall_listen);
        JobHarness.tap(home, R.id.sb_fence_swh);
        assertTrue(JobHarness.waitFor(() -> watch(imeis[to]).getJSONArray("callbacks").contains(phone)
                && "1".equals(param(imeis[to], "fenceSwitch")), 15000));
        assertTrue(watch(imeis[1 - to]).getJSONArray("callbacks").isEmpty());
        assertEquals("0", param(imeis[1 - to], "fenceSwitch"));
    }

    @Test
    public void aChildWithoutAPositionShowsNoOtherChildsMarker() throws Exception {
        String phone = JobHarness.newPhone();
        JobHarness.registerWithWatches(phone, PWD, JobHarness.newImei(), JobHarness.newImei());
        SPUtil.put(RuntimeEnvironment.getApplication(), "mapType", 0);
        HomeAct home = JobHarness.login(phone, PWD);
        // Only the current child reports a position; the other watch never does.
        command("report " + Util.getCurrentChild(home).getImei() + " 31.23 121.47");
        AMap map = ((MapView) home.findViewById(R.id.mapView)).getMap();
        // Waits until the last marker moves to the reported latitude 31.23.
        assertTrue(JobHarness.waitFor(() -> map.getMarkers().get(map.getMarkers().size() - 1).getPosition().latitude > 31, 15000));

        ListView rows = childRows(home);
        // Picks the row of the child that is not current, the one with no position.
        int row = ((Child) rows.getAdapter().getItem(0)).getImei().equals(Util.getCurrentChild(home).getImei()) ? 1 : 0;
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        JobHarness.idleFor(200);
        // After switching, the earlier child's marker must be gone, leaving a single marker at
        // this fixed latitude.
        assertEquals(1, map.getMarkers().size());
        assertEquals(22.548271, map.getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the child bar and gives the rows of the popup it opens. */
    private static ListView childRows(HomeAct home) throws Exception {
        // The popup opens asynchronously, so it is polled for before its list is read.
        JobHarness.tap(home, R.id.childChooseBar);
        assertTrue(JobHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 15000));
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
    }

    /**
     * Scans the watch's "parameters" array for the entry whose paraName matches; null if none
     * does.
     */
    private static String param(String imei, String name) {
        for (Object o : watch(imei).getJSONArray("parameters")) {
            if (name.equals(((JSONObject) o).getString("paraName"))) {
                return ((JSONObject) o).getString("paraValue");
            }
        }
        return null;
    }

    private static String childBarName(HomeAct home) throws Exception {
        return ((TextView) home.findViewById(R.id.childChooseBar).findViewById(R.id.tv_name)).getText().toString();
    }

    private static GoogleMap googleMap(HomeAct home) {
        // A one-element array, because the lambda cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapFragmentGoogle) {
                ((MapFragmentGoogle) f).getMapAsync(m -> map[0] = m);
            }
        }
        // Waits for the map callback and at least one marker, so the caller reads a drawn map.
        assertTrue(JobHarness.waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty(), 15000));
        return map[0];
    }

    /** Waits for the QR image and reads the code in it, as a scanner would. */
    private static String shownCode(QRCodeAct qr) {
        assertTrue(JobHarness.waitFor(() -> ((ImageView) qr.findViewById(R.id.iv_show_qrcode)).getDrawable()
                instanceof BitmapDrawable, 15000));
        return decode(shownBitmap(qr));
    }

    private static Bitmap shownBitmap(QRCodeAct qr) {
        return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_show_qrcode)).getDrawable()).getBitmap();
    }

    private static String decode(Bitmap b) {
        // Reads the image's ARGB pixels into one array, row by row, for the luminance source.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                    // Without this hint the reader misses about 2% of clean, generated codes.
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (Exception e) {
            // Any decode failure becomes a test failure that names the cause.
            throw new AssertionError("no QR code in the image", e);
        }
    }

    /** A photo that does not compress well, so its JPEG takes more than one 20 KB block. */
    private static Bitmap noise(int w, int h) {
        // A fixed seed gives the same photo, and so the same upload size, on every run.
        Random r = new Random(7);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            // Alpha is forced to opaque and the 24 colour bits are random.
            px[i] = 0xff000000 | r.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static String command(String line) {
        try {
            // Wraps the checked exception so the helper can be used inside lambdas.
            return JobHarness.server().command(line);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the watch stand-in holds for the watch. */
    private static JSONObject watch(String imei) {
        // Drops the first three characters, the status before the JSON record.
        return JSON.parseObject(command("show " + imei).substring(3));
    }

    /** Waits until the watch shows a verification code, and reads it off the watch. */
    private static String codeOnWatch(String imei) {
        // Polls until the code request has reached the server and the reply no longer starts with
        // ERR.
        assertTrue(JobHarness.waitFor(() -> !command("code " + imei).startsWith("ERR"), 15000));
        // Asks again and drops the three-character status before the code.
        return command("code " + imei).substring(3);
    }

    private static AddChildAct openAddByHand(HomeAct home) throws Exception {
        JobHarness.tap(home, R.id.ll_object_manager);
        ChildrenManagerAct manager = JobHarness.next(home, ChildrenManagerAct.class);
        JobHarness.tap(manager, R.id.tv_right);
        JobHarness.tap(manager, R.id.tv_add_by_hand);
        return JobHarness.next(manager, AddChildAct.class);
    }

    /** Taps a row that opens the edit dialog, types the text and taps OK. */
    private static void edit(Activity act, int row, String text) throws Exception {
        // Every row tapped here must open a dialog with et_content and tv_ok.
        JobHarness.tap(act, row);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_content)).setText(text);
        tapIn(d, R.id.tv_ok);
    }

    /** Taps a row that opens a list dialog and picks the item. */
    private static void pick(Activity act, int row, int position) throws Exception {
        JobHarness.tap(act, row);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs the looper once so the pick's listener finishes before the caller reads the views.
        JobHarness.idleFor(0);
    }

    private static void tapIn(Dialog d, int id) throws Exception {
        // Dialog taps go through the same double-tap guard, so it is cleared first.
        JobHarness.allowClick();
        assertNotNull(d);
        // performClick returns true only when the view has a click listener, so a wrong ID fails
        // here.
        assertTrue(d.findViewById(id).performClick());
        JobHarness.idleFor(0);
    }
}
