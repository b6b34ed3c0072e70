// Stand-in for the backend and the watches, which cannot be had: accounts, watches bound to
// them, their settings, fences, location marks, reports and voice messages, all kept in memory.
// Every reply is worked out from the requests and from the watch commands (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Backend {

    /** Download block size. */
    static final int BLOCK = 256;
    private static final int BEAT_PERIOD = 180;
    private static final long TVC_LIFE_MS = 10 * 60 * 1000L;
    private static final int BVC_SURVIVAL_MINUTES = 30;
    private static final long KICK_DELAY_MS = 300;
    /** The watch's settings and the values a new watch starts with (those SetFragment shows). */
    private static final String[][] DEFAULT_PARAMETERS = {
            { "locMode", "1" }, { "locPeriod", "30" }, { "cillSwitch", "1" }, { "sleepPeriod", "00000700" },
            { "cillLevel", "1" }, { "beltSwitch", "1" }, { "locSwitch", "1" }, { "blueSwitch", "0" },
            { "fenceSwitch", "0" }, { "arrivedSwitch", "0" } };
    private static final String[] PROFILE = { "childrenName", "height", "weight", "gender", "birthDay",
            "relationShip", "relationShipPic", "markPicID", "mobile", "dialbackMobile" };

    /** A frame to write to a connection, now or after a delay. */
    static final class Out {
        final Conn conn;
        final byte[] frame;
        final long delayMs;

        Out(Conn conn, byte[] frame, long delayMs) {
            this.conn = conn;
            this.frame = frame;
            this.delayMs = delayMs;
        }
    }

    /** A watch command's one-line answer and the pushes it causes. */
    static final class Answer {
        final String text;
        final List<Out> outs;

        Answer(String text, List<Out> outs) {
            this.text = text;
            this.outs = outs;
        }
    }

    private static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private static final class Account {
        final String phone;
        String password;
        final String email;
        final Set<String> imeis = new LinkedHashSet<>();

        Account(String phone, String password, String email) {
            this.phone = phone;
            this.password = password;
            this.email = email;
        }
    }

    private static final class Voice {
        final long audioID;
        final String from;
        final String time;
        final byte[] data;
        final Set<String> readBy = new HashSet<>();

        Voice(long audioID, String from, String time, byte[] data) {
            this.audioID = audioID;
            this.from = from;
            this.time = time;
            this.data = data;
        }

        int blockCount() {
            return (data.length + BLOCK - 1) / BLOCK;
        }
    }

    private static final class Watch {
        final String imei;
        /** The child wearing it, as the app's Child; null until first bound. */
        JSONObject child;
        final Set<String> parents = new LinkedHashSet<>();
        final Map<String, JSONObject> parameters = new LinkedHashMap<>();
        JSONArray fms = new JSONArray();
        JSONArray mrs = new JSONArray();
        JSONArray fences = new JSONArray();
        /** Location marks, each as the app's LocMark, armed. */
        final JSONArray marks = new JSONArray();
        String clock;
        String tvc;
        long tvcUntil;
        String mac;
        byte[] avatar;
        final Map<Long, byte[][]> avatarUploads = new HashMap<>();
        final Map<Long, byte[][]> audioUploads = new HashMap<>();
        /** Reports, oldest first, each as the app's TldData. */
        final List<JSONObject> reports = new ArrayList<>();
        /** Voice from its parents, kept for the watch. */
        final List<Voice> inbox = new ArrayList<>();
        /** Voice from the watch to its parents. */
        final Map<Long, Voice> outbox = new LinkedHashMap<>();
        final List<String> calls = new ArrayList<>();

        Watch(String imei) {
            this.imei = imei;
            for (String[] p : DEFAULT_PARAMETERS) {
                JSONObject set = new JSONObject(true);
                set.put("paraName", p[0]);
                set.put("paraValue", p[1]);
                set.put("enabled", 1);
                parameters.put(p[0], set);
            }
        }

        JSONObject lastReport() {
            return reports.isEmpty() ? null : reports.get(reports.size() - 1);
        }
    }

    private static final class Code {
        final String imei;
        final long until;

        Code(String imei, long until) {
            this.imei = imei;
            this.until = until;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Watch> watches = new LinkedHashMap<>();
    private final Map<Long, String> childImeis = new HashMap<>();
    private final Map<String, Code> bindingCodes = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<Conn> conns = new ArrayList<>();
    private final Set<Long> audioIDs = new HashSet<>();
    /** Replies already given, by account and request text, so a resent request is not done twice. */
    private final Map<String, byte[]> replies = new LinkedHashMap<String, byte[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
            return size() > 5000;
        }
    };
    private final Random random = new Random();
    private long nextChildID = 1001;
    private long nextLocMarkID = 1;
    private int cfgVer = 1;

    synchronized void opened(Conn c) {
        conns.add(c);
    }

    synchronized void closed(Conn c) {
        conns.remove(c);
    }

    synchronized List<Conn> connections() {
        return new ArrayList<>(conns);
    }

    // ---------------------------------------------------------------- app requests

    synchronized List<Out> handle(Conn c, Conn.Frame f) {
        List<Out> outs = new ArrayList<>();
        String code = f.json.getString("code");
        if (code == null) {
            return outs;
        }
        if (code.equals("BT")) {
            if (c.phone != null) {
                JSONObject reply = new JSONObject(true);
                reply.put("code", "R_BT");
                outs.add(new Out(c, Conn.encode(reply, null), 0));
            }
            return outs;
        }
        JSONObject body = f.json.getJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        String who = c.phone != null ? c.phone : body.getString("phone");
        String key = who + "\n" + f.text + "\n" + binLength(f.bins);
        if (who != null && !code.equals("LOGIN")) {
            byte[] done = replies.get(key);
            if (done != null) {
                log(who + " " + code + " again: same reply");
                outs.add(new Out(c, done, 0));
                return outs;
            }
        }
        JSONObject rb = new JSONObject(true);
        rb.put("status", "0");
        rb.put("msg", "");
        byte[][] bin = new byte[1][];
        try {
            if (c.phone == null && !code.equals("REG") && !code.equals("LOGIN") && !code.equals("F_PASSWORD")) {
                throw new Fail("Please log in first");
            }
            dispatch(c, code, body, f.bins, rb, bin, outs);
        } catch (Fail e) {
            rb = new JSONObject(true);
            rb.put("status", "1");
            rb.put("msg", e.getMessage());
            bin[0] = null;
            outs.clear();
        }
        JSONObject reply = new JSONObject(true);
        if (f.json.containsKey("id")) {
            reply.put("id", f.json.getLongValue("id"));
        }
        reply.put("code", "R_" + code);
        reply.put("body", rb);
        byte[] frame = Conn.encode(reply, bin[0]);
        log(who + " " + code + ": " + rb.getString("status")
                + (rb.getString("msg").isEmpty() ? "" : " " + rb.getString("msg")));
        if (who != null && !code.equals("LOGIN")) {
            replies.put(key, frame);
        }
        outs.add(0, new Out(c, frame, 0));
        return outs;
    }

    private void dispatch(Conn c, String code, JSONObject body, byte[][] bins, JSONObject rb, byte[][] bin,
            List<Out> outs) {
        Account a = c.phone == null ? null : accounts.get(c.phone);
        switch (code) {
        case "REG":
            register(body);
            break;
        case "LOGIN":
            login(c, body, rb, outs);
            break;
        case "F_PASSWORD": {
            Account known = accounts.get(body.getString("phone"));
            if (known == null) {
                throw new Fail("This phone number is not registered");
            }
            // Nothing is mailed: the stored password only goes to the server log, though the reply
            // tells the app it was sent to the account's email.
            log("mail to " + known.email + ": the password of " + known.phone + " is " + known.password);
            rb.put("msg", "The password was sent to " + known.email);
            break;
        }
        case "U_PWD":
            if (!a.password.equals(body.getString("oldPwd"))) {
                throw new Fail("Wrong old password");
            }
            a.password = checkPassword(body.getString("newPwd"));
            break;
        case "G_TVC": {
            Watch w = watch(body.getString("imei"));
            // The watch is not reached: the four-digit code only goes to the log, and the code
            // watch command reads it back until it expires ten minutes later.
            w.tvc = String.format("%04d", random.nextInt(10000));
            w.tvcUntil = System.currentTimeMillis() + TVC_LIFE_MS;
            log("watch " + w.imei + " shows verification code " + w.tvc);
            rb.put("msg", "The verification code was sent to the watch");
            break;
        }
        case "C_CHILDREN2":
            bindByHand(a, body, rb);
            break;
        case "G_BVC": {
            Watch w = bound(a, body.getString("imei"));
            String bvc = randomCode();
            bindingCodes.put(bvc, new Code(w.imei, System.currentTimeMillis() + BVC_SURVIVAL_MINUTES * 60000L));
            log("binding code " + bvc + " for watch " + w.imei + " (" + BVC_SURVIVAL_MINUTES + " min)");
            rb.put("validateCode", bvc);
            rb.put("createTime", now());
            rb.put("survival", BVC_SURVIVAL_MINUTES);
            break;
        }
        case "C_CHILDREN":
            bindByCode(a, body, rb);
            break;
        case "U_CHILDREN": {
            Watch w = boundChild(a, body.getLongValue("childrenID"));
            copyProfile(body, w.child);
            changed();
            rb.put("childrenID", w.child.getLongValue("childrenID"));
            break;
        }
        case "D_CHILDREN": {
            Watch w = boundChild(a, body.getLongValue("childrenID"));
            a.imeis.remove(w.imei);
            w.parents.remove(a.phone);
            changed();
            rb.put("childrenID", w.child.getLongValue("childrenID"));
            break;
        }
        case "Q_CHILDREN": {
            JSONArray list = new JSONArray();
            for (String imei : a.imeis) {
                list.add(watches.get(imei).child);
            }
            rb.put("childrens", list);
            break;
        }
        case "U_CHILDREN_AVATAR":
            uploadAvatar(a, body, bins, rb);
            break;
        case "G_CHILDREN_AVATAR": {
            Watch w = boundChild(a, body.getLongValue("childrenID"));
            if (w.avatar == null) {
                throw new Fail("This child has no photo");
            }
            int count = (w.avatar.length + BLOCK - 1) / BLOCK;
            int index = blockIndex(body, count);
            bin[0] = Arrays.copyOfRange(w.avatar, (index - 1) * BLOCK, Math.min(w.avatar.length, index * BLOCK));
            rb.put("avatarID", w.child.getLongValue("avatarPicID"));
            rb.put("childrenID", w.child.getLongValue("childrenID"));
            rb.put("blockCount", count);
            rb.put("blockIndex", index);
            break;
        }
        case "Q_TS": {
            Watch w = bound(a, body.getString("imei"));
            JSONArray names = body.getJSONArray("paraNames");
            JSONArray list = new JSONArray();
            for (JSONObject set : w.parameters.values()) {
                if (names == null || names.isEmpty() || names.contains(set.getString("paraName"))) {
                    list.add(set);
                }
            }
            rb.put("imei", w.imei);
            rb.put("parameters", list);
            break;
        }
        case "S_TS":
            setParameters(a, body, outs);
            break;
        case "S_DT": {
            Watch w = bound(a, body.getString("imei"));
            String time = body.getString("time");
            if (time == null || !time.matches("\\d{14}")) {
                throw new Fail("The time must be yyyyMMddHHmmss");
            }
            // The clock is only stored and listed by the show command; reports still take their
            // time from the server's now() unless a time= option is given.
            w.clock = time;
            log("watch " + w.imei + " clock set to " + time);
            break;
        }
        case "Q_FM": {
            Watch w = bound(a, body.getString("imei"));
            rb.put("imei", w.imei);
            rb.put("fms", w.fms);
            break;
        }
        case "S_FM": {
            Watch w = bound(a, body.getString("imei"));
            w.fms = list(body, "fms");
            changed();
            JSONObject push = new JSONObject(true);
            push.put("imei", w.imei);
            push.put("fms", w.fms);
            pushToParents(w, a.phone, "P_FM", push, outs);
            break;
        }
        case "Q_MR": {
            Watch w = bound(a, body.getString("imei"));
            rb.put("imei", w.imei);
            rb.put("mrs", w.mrs);
            break;
        }
        case "S_MR": {
            Watch w = bound(a, body.getString("imei"));
            w.mrs = list(body, "mrs");
            changed();
            JSONObject push = new JSONObject(true);
            push.put("imei", w.imei);
            push.put("mrs", w.mrs);
            pushToParents(w, a.phone, "P_MR", push, outs);
            break;
        }
        case "N_OP":
            operate(a, body, rb, outs);
            break;
        case "G_TRK_BLUETOOTH": {
            Watch w = bound(a, body.getString("imei"));
            String pin = body.getString("pin");
            if (pin == null || pin.length() != 6 || !w.imei.endsWith(pin)) {
                throw new Fail("Wrong pin");
            }
            if (w.mac == null) {
                throw new Fail("The watch has no Bluetooth address yet");
            }
            rb.put("imei", w.imei);
            rb.put("mac", w.mac);
            break;
        }
        case "G_LOCS": {
            JSONArray locs = new JSONArray();
            for (String imei : a.imeis) {
                JSONObject last = watches.get(imei).lastReport();
                if (last != null) {
                    locs.add(hisLoc(last));
                }
            }
            rb.put("locs", locs);
            break;
        }
        case "G_HISLOC": {
            Watch w = bound(a, body.getString("imei"));
            String day = body.getString("date") == null ? "" : body.getString("date").replaceAll("\\D", "");
            if (day.length() < 8) {
                throw new Fail("The date must be yyyyMMdd");
            }
            day = day.substring(0, 8);
            JSONArray locs = new JSONArray();
            for (JSONObject report : w.reports) {
                if (report.getString("time").startsWith(day)) {
                    locs.add(hisLoc(report));
                }
            }
            rb.put("locs", locs);
            break;
        }
        case "G_FENCE_AREA": {
            Watch w = boundChild(a, body.getLongValue("childrenID"));
            rb.put("fenceAreas", w.fences);
            break;
        }
        case "C_FENCE_AREA":
            createFence(a, body, rb);
            break;
        case "U_AUDIO":
            uploadAudio(a, body, bins, rb);
            break;
        case "G_AUDIO": {
            Watch w = bound(a, body.getString("imei"));
            Voice v = w.outbox.get(body.getLongValue("audioID"));
            if (v == null) {
                throw new Fail("No such voice message");
            }
            int index = blockIndex(body, v.blockCount());
            bin[0] = Arrays.copyOfRange(v.data, (index - 1) * BLOCK, Math.min(v.data.length, index * BLOCK));
            rb.put("audioID", v.audioID);
            rb.put("imei", w.imei);
            rb.put("blockCount", v.blockCount());
            rb.put("blockIndex", index);
            break;
        }
        case "S_ARD": {
            Watch w = bound(a, body.getString("imei"));
            Voice v = w.outbox.get(body.getLongValue("audioID"));
            if (v == null) {
                throw new Fail("No such voice message");
            }
            v.readBy.add(a.phone);
            break;
        }
        case "C_FDB": {
            String content = body.getString("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Fail("The feedback is empty");
            }
            JSONObject fdb = new JSONObject(true);
            fdb.put("phone", a.phone);
            fdb.put("contact", body.getString("contact"));
            fdb.put("content", content);
            fdb.put("time", now());
            // Feedback goes nowhere else: it stays in memory and in the log, and the feedback
            // watch command prints the list.
            feedback.add(fdb);
            log("feedback from " + a.phone + " (" + body.getString("contact") + "): " + content);
            break;
        }
        case "CLEAR": {
            Watch w = bound(a, body.getString("imei"));
            w.reports.clear();
            w.inbox.clear();
            w.outbox.clear();
            log("watch " + w.imei + ": reports and voice messages cleared by " + a.phone);
            break;
        }
        default:
            throw new Fail("Unsupported command " + code);
        }
    }

    private void register(JSONObject body) {
        String phone = body.getString("phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new Fail("The phone number must have 11 digits");
        }
        String password = checkPassword(body.getString("password"));
        if (accounts.containsKey(phone)) {
            throw new Fail("This phone number is already registered");
        }
        accounts.put(phone, new Account(phone, password, body.getString("email")));
    }

    private static String checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 16) {
            throw new Fail("The password must have 6 to 16 characters");
        }
        return password;
    }

    private void login(Conn c, JSONObject body, JSONObject rb, List<Out> outs) {
        Account a = accounts.get(body.getString("phone"));
        if (a == null) {
            throw new Fail("This phone number is not registered");
        }
        if (!a.password.equals(body.getString("password"))) {
            throw new Fail("Wrong password");
        }
        for (Conn other : conns) {
            if (other != c && a.phone.equals(other.phone)) {
                other.phone = null;
                JSONObject kot = new JSONObject(true);
                kot.put("phone", a.phone);
                kot.put("msg", "Logged in elsewhere");
                outs.add(new Out(other, push("P_KOT", kot), KICK_DELAY_MS));
                log("P_KOT to an older connection of " + a.phone);
            }
        }
        c.phone = a.phone;
        JSONArray childrens = new JSONArray();
        JSONArray parameters = new JSONArray();
        JSONArray fenceAreas = new JSONArray();
        JSONArray locMarks = new JSONArray();
        JSONArray latestDatas = new JSONArray();
        for (String imei : a.imeis) {
            Watch w = watches.get(imei);
            childrens.add(w.child);
            for (JSONObject set : w.parameters.values()) {
                JSONObject withImei = new JSONObject(true);
                withImei.put("imei", imei);
                withImei.putAll(set);
                parameters.add(withImei);
            }
            fenceAreas.addAll(w.fences);
            locMarks.addAll(w.marks);
            if (w.lastReport() != null) {
                latestDatas.add(w.lastReport());
            }
            for (Voice v : w.outbox.values()) {
                if (!v.readBy.contains(a.phone)) {
                    outs.add(new Out(c, push("P_AUDIO", audioNotice(w, v)), 0));
                }
            }
        }
        rb.put("cfgVer", cfgVer);
        rb.put("beatPeriod", BEAT_PERIOD);
        rb.put("childrens", childrens);
        rb.put("parameters", parameters);
        rb.put("locMarks", locMarks);
        rb.put("fenceAreas", fenceAreas);
        rb.put("latestDatas", latestDatas);
    }

    private void bindByHand(Account a, JSONObject body, JSONObject rb) {
        JSONObject children = body.getJSONObject("children");
        if (children == null) {
            throw new Fail("No child data");
        }
        Watch w = watches.get(children.getString("imei"));
        String vc = body.getString("validationCode");
        if (w == null || w.tvc == null || !w.tvc.equals(vc)) {
            throw new Fail("Wrong verification code");
        }
        if (System.currentTimeMillis() > w.tvcUntil) {
            w.tvc = null;
            throw new Fail("The verification code has expired");
        }
        if (a.imeis.contains(w.imei)) {
            throw new Fail("This watch is already bound to your account");
        }
        w.tvc = null;
        if (w.child == null) {
            newChild(w);
        }
        copyProfile(children, w.child);
        bind(a, w);
        rb.put("children", w.child);
    }

    private void bindByCode(Account a, JSONObject body, JSONObject rb) {
        String bvc = body.getString("bindingCode");
        Code k = bvc == null ? null : bindingCodes.get(bvc.trim());
        if (k == null) {
            throw new Fail("Unknown binding code");
        }
        if (System.currentTimeMillis() > k.until) {
            bindingCodes.remove(bvc.trim());
            throw new Fail("The binding code has expired");
        }
        Watch w = watches.get(k.imei);
        if (a.imeis.contains(w.imei)) {
            throw new Fail("This watch is already bound to your account");
        }
        bind(a, w);
        rb.put("children", w.child);
    }

    private void newChild(Watch w) {
        long id = nextChildID++;
        JSONObject child = new JSONObject(true);
        child.put("childrenID", id);
        child.put("childrenName", "");
        child.put("height", 120);
        child.put("weight", 30);
        child.put("gender", 0);
        child.put("birthDay", "20100528000000");
        child.put("relationShip", 0);
        child.put("relationShipPic", 0);
        child.put("markPicID", 0);
        child.put("mobile", "");
        child.put("dialbackMobile", "");
        child.put("imei", w.imei);
        w.child = child;
        childImeis.put(id, w.imei);
    }

    private static void copyProfile(JSONObject from, JSONObject child) {
        for (String key : PROFILE) {
            if (from.get(key) != null) {
                child.put(key, from.get(key));
            }
        }
    }

    private void bind(Account a, Watch w) {
        a.imeis.add(w.imei);
        w.parents.add(a.phone);
        changed();
        log("watch " + w.imei + " (child " + w.child.getLongValue("childrenID") + ") bound to " + a.phone);
    }

    private void uploadAvatar(Account a, JSONObject body, byte[][] bins, JSONObject rb) {
        Watch w = boundChild(a, body.getLongValue("childrenID"));
        long avatarID = body.getLongValue("avatarID");
        byte[][] parts = collect(w.avatarUploads, avatarID, body, bins);
        if (parts != null) {
            w.avatar = concat(parts);
            w.child.put("avatarPicID", avatarID);
            changed();
            log("child " + w.child.getLongValue("childrenID") + " has a new photo " + avatarID + " ("
                    + w.avatar.length + " bytes)");
        }
        rb.put("avatarID", avatarID);
        rb.put("blockCount", body.getIntValue("blockCount"));
        rb.put("blockIndex", body.getIntValue("blockIndex"));
    }

    private void uploadAudio(Account a, JSONObject body, byte[][] bins, JSONObject rb) {
        Watch w = bound(a, body.getString("imei"));
        long audioID = body.getLongValue("audioID");
        byte[][] parts = collect(w.audioUploads, audioID, body, bins);
        if (parts != null) {
            Voice v = new Voice(audioID, a.phone, now(), concat(parts));
            w.inbox.add(v);
            audioIDs.add(audioID);
            log("watch " + w.imei + " received voice " + audioID + " from " + a.phone + " (" + v.data.length
                    + " bytes)");
        }
        rb.put("audioID", audioID);
        rb.put("blockCount", body.getIntValue("blockCount"));
        rb.put("blockIndex", body.getIntValue("blockIndex"));
    }

    /** Keeps one uploaded block; returns all blocks once every one has come, else null. */
    private static byte[][] collect(Map<Long, byte[][]> uploads, long id, JSONObject body, byte[][] bins) {
        int count = body.getIntValue("blockCount");
        int index = body.getIntValue("blockIndex");
        if (count < 1 || index < 1 || index > count) {
            throw new Fail("Wrong block index");
        }
        if (bins == null || bins.length == 0 || bins[0].length == 0) {
            throw new Fail("The block has no data");
        }
        byte[][] parts = uploads.get(id);
        if (parts == null || parts.length != count) {
            parts = new byte[count][];
            uploads.put(id, parts);
        }
        parts[index - 1] = bins[0];
        for (byte[] part : parts) {
            if (part == null) {
                return null;
            }
        }
        uploads.remove(id);
        return parts;
    }

    private void setParameters(Account a, JSONObject body, List<Out> outs) {
        Watch w = bound(a, body.getString("imei"));
        JSONArray sets = list(body, "parameters");
        if (sets.isEmpty()) {
            throw new Fail("No parameters");
        }
        for (int i = 0; i < sets.size(); i++) {
            String name = sets.getJSONObject(i).getString("paraName");
            if (name == null || name.isEmpty()) {
                throw new Fail("A parameter has no name");
            }
            String value = sets.getJSONObject(i).getString("paraValue");
            if (name.equals("sleepPeriod") && value != null && value.length() == 8
                    && value.substring(0, 4).equals(value.substring(4))) {
                throw new Fail("The sleep period must not start and end at the same time");
            }
        }
        JSONArray changedSets = new JSONArray();
        for (int i = 0; i < sets.size(); i++) {
            JSONObject in = sets.getJSONObject(i);
            String name = in.getString("paraName");
            JSONObject set = new JSONObject(true);
            set.put("paraName", name);
            set.put("paraValue", in.getString("paraValue") == null ? "" : in.getString("paraValue"));
            set.put("enabled", in.getIntValue("enabled"));
            w.parameters.put(name, set);
            changedSets.add(set);
        }
        changed();
        JSONObject push = new JSONObject(true);
        push.put("imei", w.imei);
        push.put("parameters", changedSets);
        pushToParents(w, a.phone, "P_TS", push, outs);
    }

    private void operate(Account a, JSONObject body, JSONObject rb, List<Out> outs) {
        Watch w = bound(a, body.getString("imei"));
        String op = body.getString("operation");
        if ("CALLLOC".equals(op)) {
            JSONObject last = w.lastReport();
            if (last == null) {
                throw new Fail("The watch has not reported a location yet");
            }
            // No fresh fix is asked of the watch: its latest stored report is pushed again as
            // P_TND to every logged-in parent, the asker included, since no one is excepted.
            log("watch " + w.imei + " sends its last report again");
            pushToParents(w, null, "P_TND", last, outs);
        } else if ("DIALBACK".equals(op)) {
            String phone = body.getString("tag");
            if (phone == null || phone.trim().isEmpty()) {
                throw new Fail("No number to call back");
            }
            // No call is placed: the number is only logged and kept in the watch's calls list,
            // which the show command prints as callbacks.
            w.calls.add(phone);
            log("watch " + w.imei + " calls back " + phone);
        } else {
            throw new Fail("Unsupported operation " + op);
        }
        rb.put("operation", op);
    }

    private void createFence(Account a, JSONObject body, JSONObject rb) {
        Watch w = boundChild(a, body.getLongValue("childrenID"));
        JSONArray in = list(body, "fenceAreas");
        if (in.isEmpty()) {
            throw new Fail("No fence");
        }
        JSONArray fences = new JSONArray();
        for (int i = 0; i < in.size(); i++) {
            JSONObject f = in.getJSONObject(i);
            JSONArray points = f.getJSONArray("points");
            if (points == null || points.size() < 3) {
                throw new Fail("A fence needs at least three points");
            }
            JSONObject fence = new JSONObject(true);
            fence.put("childrenID", w.child.getLongValue("childrenID"));
            fence.put("name", f.getString("name"));
            fence.put("points", points);
            fences.add(fence);
        }
        w.fences = fences;
        changed();
        rb.put("childrenID", w.child.getLongValue("childrenID"));
    }

    // ---------------------------------------------------------------- watch commands

    synchronized Answer watchCommand(String line) {
        List<Out> outs = new ArrayList<>();
        String text;
        try {
            text = "OK " + runWatchCommand(line.trim(), outs);
        } catch (Fail e) {
            outs.clear();
            text = "ERR " + e.getMessage();
        }
        return new Answer(text, outs);
    }

    private String runWatchCommand(String line, List<Out> outs) {
        String[] w = line.split("\\s+");
        String cmd = w[0].toLowerCase();
        if (cmd.isEmpty() || cmd.equals("help")) {
            return StubServer.WATCH_HELP;
        }
        if (cmd.equals("feedback")) {
            return feedback.toString();
        }
        if (w.length < 2) {
            throw new Fail("usage: " + StubServer.WATCH_HELP);
        }
        Watch watch = watch(w[1]);
        switch (cmd) {
        case "report":
            return report(watch, line, w, outs);
        case "event": {
            if (w.length < 3) {
                throw new Fail("usage: event <imei> CILL <strength> | BELT_DROP | BELT_ON");
            }
            String event = w[2].toUpperCase();
            JSONObject body = new JSONObject(true);
            body.put("imei", watch.imei);
            body.put("event", event);
            body.put("time", now());
            if (event.equals("CILL")) {
                if (w.length < 4 || !w[3].matches("\\d+")) {
                    throw new Fail("CILL needs a strength");
                }
                body.put("tag", w[3]);
            } else if (!event.equals("BELT_DROP") && !event.equals("BELT_ON")) {
                throw new Fail("unknown event " + event);
            }
            return "pushed to " + pushToParents(watch, null, "P_TEVENT", body, outs) + " parent(s)";
        }
        case "voice": {
            if (w.length < 3) {
                throw new Fail("usage: voice <imei> <file>");
            }
            byte[] data;
            try {
                data = Files.readAllBytes(Paths.get(line.split("\\s+", 3)[2]));
            } catch (IOException e) {
                throw new Fail("cannot read " + line.split("\\s+", 3)[2]);
            }
            if (data.length == 0) {
                throw new Fail("the file is empty");
            }
            long id = Long.parseLong(now());
            while (audioIDs.contains(id)) {
                id++;
            }
            audioIDs.add(id);
            Voice v = new Voice(id, watch.imei, now(), data);
            watch.outbox.put(id, v);
            int n = pushToParents(watch, null, "P_AUDIO", audioNotice(watch, v), outs);
            return "voice " + id + " (" + v.blockCount() + " blocks) pushed to " + n + " parent(s)";
        }
        case "mac": {
            String mac = w.length < 3 ? "" : w[2].replaceAll("[:\\-]", "").toUpperCase();
            if (!mac.matches("[0-9A-F]{12}")) {
                throw new Fail("the MAC must have 12 hex digits");
            }
            watch.mac = mac;
            return "Bluetooth MAC of " + watch.imei + " is " + mac;
        }
        case "mark":
            return mark(watch, w);
        case "code":
            if (watch.tvc == null || System.currentTimeMillis() > watch.tvcUntil) {
                throw new Fail("no verification code on " + watch.imei);
            }
            return watch.tvc;
        case "show":
            return show(watch).toJSONString();
        default:
            throw new Fail("unknown command " + cmd + "; " + StubServer.WATCH_HELP);
        }
    }

    private String report(Watch watch, String line, String[] w, List<Out> outs) {
        if (w.length < 4) {
            throw new Fail("usage: report <imei> <lat> <lon> [power=] [steps=] [type=] [time=] [wifi=] [address=]");
        }
        JSONObject last = watch.lastReport();
        JSONObject loc = new JSONObject(true);
        JSONObject report = new JSONObject(true);
        try {
            loc.put("lat", Double.parseDouble(w[2]));
            loc.put("lon", Double.parseDouble(w[3]));
            loc.put("locType", 0);
            loc.put("address", "");
            report.put("imei", watch.imei);
            report.put("loc", loc);
            report.put("power", last == null ? 100 : last.getIntValue("power"));
            report.put("time", now());
            report.put("steps", last == null ? 0 : last.getIntValue("steps"));
            report.put("wifis", new JSONArray());
            int addressAt = line.indexOf(" address=");
            String options = addressAt < 0 ? line : line.substring(0, addressAt);
            if (addressAt >= 0) {
                loc.put("address", line.substring(addressAt + " address=".length()).trim());
            }
            String[] words = options.split("\\s+");
            for (int i = 4; i < words.length; i++) {
                String[] kv = words[i].split("=", 2);
                String value = kv.length < 2 ? "" : kv[1];
                switch (kv[0].toLowerCase()) {
                case "power":
                    report.put("power", Integer.parseInt(value));
                    break;
                case "steps":
                    report.put("steps", Integer.parseInt(value));
                    break;
                case "type":
                    loc.put("locType", Integer.parseInt(value));
                    break;
                case "time":
                    if (!value.matches("\\d{14}")) {
                        throw new Fail("time must be yyyyMMddHHmmss");
                    }
                    report.put("time", value);
                    break;
                case "wifi":
                    JSONArray wifis = new JSONArray();
                    for (String one : value.split(",")) {
                        wifis.add(wifi(one));
                    }
                    report.put("wifis", wifis);
                    break;
                default:
                    throw new Fail("unknown option " + kv[0]);
                }
            }
        } catch (NumberFormatException e) {
            throw new Fail("not a number: " + e.getMessage());
        }
        int at = watch.reports.size();
        while (at > 0 && watch.reports.get(at - 1).getString("time").compareTo(report.getString("time")) > 0) {
            at--;
        }
        watch.reports.add(at, report);
        return "pushed to " + pushToParents(watch, null, "P_TND", report, outs) + " parent(s)";
    }

    private String mark(Watch watch, String[] w) {
        if (w.length < 6) {
            throw new Fail("usage: mark <imei> <name> <lat> <lon> <mac>[/<ssid>]");
        }
        if (watch.child == null) {
            throw new Fail("no child is bound to " + watch.imei);
        }
        JSONObject loc = new JSONObject(true);
        try {
            loc.put("lat", Double.parseDouble(w[3]));
            loc.put("lon", Double.parseDouble(w[4]));
        } catch (NumberFormatException e) {
            throw new Fail("not a number: " + e.getMessage());
        }
        JSONArray wifis = new JSONArray();
        wifis.add(wifi(w[5]));
        JSONObject mark = new JSONObject(true);
        mark.put("childrenID", watch.child.getLongValue("childrenID"));
        mark.put("name", w[2]);
        mark.put("locMarkID", nextLocMarkID++);
        mark.put("loc", loc);
        mark.put("wifis", wifis);
        mark.put("checked", true);
        watch.marks.add(mark);
        changed();
        return "location mark " + mark.getLongValue("locMarkID") + " of " + watch.imei + ": " + w[2];
    }

    private JSONObject show(Watch w) {
        JSONObject s = new JSONObject(true);
        s.put("imei", w.imei);
        s.put("child", w.child);
        s.put("parents", w.parents);
        s.put("parameters", w.parameters.values());
        s.put("fms", w.fms);
        s.put("mrs", w.mrs);
        s.put("fenceAreas", w.fences);
        s.put("locMarks", w.marks);
        s.put("clock", w.clock);
        s.put("mac", w.mac);
        s.put("lastReport", w.lastReport());
        s.put("reports", w.reports.size());
        s.put("callbacks", w.calls);
        JSONArray inbox = new JSONArray();
        for (Voice v : w.inbox) {
            JSONObject o = new JSONObject(true);
            o.put("audioID", v.audioID);
            o.put("from", v.from);
            o.put("bytes", v.data.length);
            inbox.add(o);
        }
        s.put("voicesReceived", inbox);
        JSONArray outbox = new JSONArray();
        for (Voice v : w.outbox.values()) {
            JSONObject o = new JSONObject(true);
            o.put("audioID", v.audioID);
            o.put("bytes", v.data.length);
            o.put("readBy", v.readBy);
            outbox.add(o);
        }
        s.put("voicesSent", outbox);
        return s;
    }

    // ---------------------------------------------------------------- helpers

    /** The watch with this IMEI; a watch is known from the first time its IMEI is used. */
    private Watch watch(String imei) {
        if (imei == null || !imei.matches("\\d{15}")) {
            throw new Fail("The IMEI must have 15 digits");
        }
        Watch w = watches.get(imei);
        if (w == null) {
            w = new Watch(imei);
            watches.put(imei, w);
        }
        return w;
    }

    private Watch bound(Account a, String imei) {
        if (imei == null || !a.imeis.contains(imei)) {
            throw new Fail("This watch is not bound to your account");
        }
        return watches.get(imei);
    }

    private Watch boundChild(Account a, long childrenID) {
        return bound(a, childImeis.get(childrenID));
    }

    private static int blockIndex(JSONObject body, int count) {
        int index = body.getIntValue("blockIndex");
        if (index < 1 || index > count) {
            throw new Fail("Wrong block index");
        }
        return index;
    }

    private static JSONArray list(JSONObject body, String key) {
        JSONArray list = body.getJSONArray(key);
        if (list == null) {
            throw new Fail("No " + key);
        }
        return list;
    }

    private void changed() {
        cfgVer++;
    }

    /** Pushes to every logged-in parent of the watch but the one given; returns how many. */
    private int pushToParents(Watch w, String except, String code, JSONObject body, List<Out> outs) {
        int n = 0;
        for (Conn c : conns) {
            String phone = c.phone;
            if (phone != null && !phone.equals(except) && w.parents.contains(phone)) {
                outs.add(new Out(c, push(code, body), 0));
                n++;
                log(code + " of " + w.imei + " to " + phone);
            }
        }
        return n;
    }

    private static byte[] push(String code, JSONObject body) {
        JSONObject push = new JSONObject(true);
        push.put("code", code);
        push.put("body", body);
        return Conn.encode(push, null);
    }

    private static JSONObject audioNotice(Watch w, Voice v) {
        JSONObject body = new JSONObject(true);
        body.put("audioID", v.audioID);
        body.put("imei", w.imei);
        body.put("blockCount", v.blockCount());
        return body;
    }

    /** A Wi-Fi network as the app's Wifi, from {@code <mac>[/<ssid>]}. */
    private static JSONObject wifi(String macSsid) {
        String[] ms = macSsid.split("/", 2);
        JSONObject wifi = new JSONObject(true);
        wifi.put("mac", ms[0]);
        wifi.put("ssid", ms.length < 2 ? "" : ms[1]);
        return wifi;
    }

    private static JSONObject hisLoc(JSONObject report) {
        JSONObject loc = new JSONObject(true);
        loc.put("imei", report.getString("imei"));
        loc.put("loc", report.getJSONObject("loc"));
        loc.put("time", report.getString("time"));
        return loc;
    }

    private String randomCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                b.append(letters.charAt(random.nextInt(letters.length())));
            }
            code = b.toString();
        } while (bindingCodes.containsKey(code));
        return code;
    }

    private static byte[] concat(byte[][] parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            all.write(part, 0, part.length);
        }
        return all.toByteArray();
    }

    private static int binLength(byte[][] bins) {
        int n = 0;
        if (bins != null) {
            for (byte[] b : bins) {
                n += b.length;
            }
        }
        return n;
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    static void log(String line) {
        System.out.println("[stub] " + line);
    }
}
