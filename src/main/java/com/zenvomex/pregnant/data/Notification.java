/*
 * Holds one app notification (reminder text, validity window, shown flag) and, in static state,
 * the app-wide lists of them: a general list saved as a JSON array in a file, plus exam and
 * vaccine reminder lists kept only in memory. load() reads the file into the general list, then
 * addCheckupsNotification() adds any missing week-based checkup reminders. save() writes the list
 * back and stores top_id in shared preferences. Server polling through checkNotication() and
 * checkReminder() sends top_id as a cursor, and the callbacks store the response's show-now item
 * in shownow, which getShowNow() hands out once. The parse methods read JSON one object per entry
 * with a streaming JsonReader.
 */
package com.zenvomex.pregnant.data;

import android.content.SharedPreferences;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.helper.FileHelper;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.rsp.BodyExamRsp;
import com.zenvomex.pregnant.rsp.NotificationRsp;
import com.zenvomex.pregnant.rsp.VaccinesRsp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class Notification implements Serializable{
    private static final String TAG = Notification.class.getSimpleName();
    
    static String notification_filename = "notifications";
    /**
     * Highest notification id seen so far. It is raised by load(), appendNotification() and
     * getTopNotificationID(), stored by save(), and sent to the server as the cursor for new
     * items.
     */
    static private long top_id = -1L;
    /**
     * Stays -1 until a parser sets it or addCheckupsNotification() assigns the checkup index 0 to
     * 11 as the id.
     */
    long id = -1;
    /**
     * Held in milliseconds in memory; parse() multiplies the stored seconds by 1000.
     */
    long version;
    private long pregnantWeek = 0;
    private long babyMonth = 0;
    /**
     * begin_time and expire_time are epoch milliseconds. isCanShow() compares expire_time with the
     * current time and does not look at begin_time.
     */
    long begin_time = 0;
    long expire_time = 0;
    int frequence = 1;

    NoteBase content = null;
    /**
     * Set to "text" only by parse() when a "text" key is present, and to "exam" or "vaccine" by
     * the dedicated parsers and by addCheckupsNotification(); otherwise it stays empty.
     */
    String type = "";

    String body = "";
    boolean shown = false;
    int showtype = 0;

    public void setShown() {
        this.shown = true;
    }

    /**
     * An entry is gray when it lies behind the user's current stage. For a pregnant user that
     * means its week is before the current pregnancy week: at current week 20, note week 18 gives
     * true and note week 20 gives false. For a born baby it means its month is before the baby's
     * current month. Any other status returns false.
     */
    public static boolean isShownAsGray(Notification note) {
        int status = PregnantApp.getUser_2().getStatus();
        // status 1: pregnant, status 2: baby born
        if (status == 1) {
            int pregnantWeek = PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedWeeks();
            if (note.pregnantWeek < pregnantWeek) {
                return true;
            }
        }
        else if (PregnantApp.getUser_2().getStatus() == 2) {
            int month = PregnantApp.getAppInstance().getBabyWeekHolder().getBabyAge().getMonth();
            if (note.babyMonth < month) {
                return true;
            }
        }

        return false;
    }

    public void setPregnantWeek(long pregnantWeek) {
        this.pregnantWeek = pregnantWeek;
    }

    public void setBabyMonth(long babyMonth) {
        this.babyMonth = babyMonth;
    }

    public boolean isCanShow() {
        // An entry with the default expire_time of 0 can never be shown.
        return !shown && (expire_time > System.currentTimeMillis());
    }

    public long getBeginTime() {
        return begin_time;
    }
    
    public String getBody() {
        return body;
    }

    public long getExpireTime() {
        return expire_time;
    }

    public String getTitle() {
        if (content != null) {
            return content.getTitle();
        }
        return null;
    }

    public String getContent() {
        if (content != null) {
            return content.getContent();
        }
        return null;
    }

    public String getDetail() {
        if (content != null) {
            return content.detail;
        }
        return null;
    }

    public int getShowType() {
        return showtype;
    }
    
    /**
     * Times are divided by 1000, and parse() multiplies them back, so a round trip drops
     * sub-second precision. Only "text" and "exam" entries write their content, and content must then be a
     * TextNotification. Other types, and pregnantWeek, babyMonth, body and type, are not written,
     * so they come back from disk without them.
     */
    public void writer(JsonWriter writer)  throws IOException {
        writer.beginObject();
        writer.name("id").value(id);
        if (type != null && (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("exam"))) {
            writer.name("text");
            ((TextNotification)content).writer(writer);
        }
        writer.name("version").value(version / 1000);
        writer.name("begin_time").value(begin_time / 1000);
        writer.name("expire_time").value(expire_time / 1000);
        writer.name("frequence").value(frequence);
        writer.name("showtype").value(showtype);
        writer.name("shown").value(shown);
        writer.endObject();
    }
    
    /**
     * Builds an exam reminder from one server object. index becomes id, week becomes the pregnancy
     * week, and title, summary and detail fill the text content; unknown keys are skipped so the
     * reader stays aligned. The week value goes through nextString() and Long.parseLong, so a
     * non-numeric value throws NumberFormatException, which the IOException handler does not
     * catch. On IOException the partly filled object is still returned.
     */
    public static Notification parseExam(JsonReader reader) {
        Notification notification = new Notification();
        notification.type = "exam";
        notification.content = new TextNotification();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("index")) {
                    notification.id = reader.nextLong();
                } else if (name.equals("week")) {
                    notification.setPregnantWeek(Long.parseLong(reader.nextString()));
                } else if (name.equals("title")) {
                    notification.content.title = reader.nextString();
                } else if (name.equals("summary")) {
                    notification.content.content = reader.nextString();
                } else if (name.equals("detail")) {
                    notification.content.detail = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return notification;
    }
    
    public static void parseExam(JsonReader reader, List<Notification> examNotifications) {
        try {
            // The target list is emptied first, so its contents are replaced, not merged. On
            // IOException it keeps the entries read before the error.
            examNotifications.clear();
            reader.beginArray();
            while (reader.hasNext()) {
                Notification notification = parseExam(reader);
                // parseExam(reader) never returns null, so every element read is added.
                if (notification != null) {
                    examNotifications.add(notification);
                }
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Works the same way as parseExam but for vaccine reminders. month becomes babyMonth, name the
     * content and intent the detail, while body is kept on the notification itself rather than in
     * content.
     */
    public static Notification parseVaccines(JsonReader reader) {
        Notification notification = new Notification();
        notification.type = "vaccine";
        notification.content = new TextNotification();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("index")) {
                    notification.id = reader.nextLong();
                } else if (name.equals("month")) {
                    notification.setBabyMonth(Long.parseLong(reader.nextString()));
                } else if (name.equals("title")) {
                    notification.content.title = reader.nextString();
                } else if (name.equals("name")) {
                    notification.content.content = reader.nextString();
                } else if (name.equals("body")) {
                    notification.body = reader.nextString();
                } else if (name.equals("intent")) {
                    notification.content.detail = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return notification;
    }
    
    public static void parseVaccines(JsonReader reader, List<Notification> vaccineNotifications) {
        try {
            vaccineNotifications.clear();
            reader.beginArray();
            while (reader.hasNext()) {
                Notification notification = parseVaccines(reader);
                if (notification != null) {
                    vaccineNotifications.add(notification);
                }
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the format written by writer(). Times arrive in seconds and are multiplied by 1000, so
     * 1500000000 becomes 1500000000000 ms. writer() emits a "text" object for both "text" and
     * "exam" entries, so an exam entry saved to disk comes back with type "text". Entries without
     * a "text" key keep type "" and null content, so getTitle() and getContent() return null for
     * them.
     */
    public static Notification parse(JsonReader reader) {
        Notification notification = new Notification();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("id")) {
                    notification.id = reader.nextLong();
                } else if (name.equals("text")) {
                    notification.type = "text";
                    notification.content = TextNotification.parse(reader);
                } else if (name.equals("begin_time")) {
                    notification.begin_time = Long.parseLong(reader.nextString()) * 1000;
                } 
                else if (name.equals("expire_time")) {
                    notification.expire_time = Long.parseLong(reader.nextString()) * 1000;
                } else if (name.equals("version")) {
                    notification.version = Long.parseLong(reader.nextString()) * 1000;
                } else if (name.equals("frequence")) {
                    notification.frequence = reader.nextInt();
                } else if (name.equals("showtype")) {
                    notification.showtype = reader.nextInt();
                } else if (name.equals("shown")) {
                    notification.shown = reader.nextBoolean();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return notification;
    }
    
    public static void parse(JsonReader reader, List<Notification> notifications) {
        try {
            notifications.clear();
            reader.beginArray();
            while (reader.hasNext()) {
                Notification notification = parse(reader);
                if (notification != null) {
                    notifications.add(notification);
                }
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shared holder for a notification's title, content and detail. The parsers and
     * addCheckupsNotification() assign these fields directly.
     */
    abstract static class NoteBase {
        abstract String getTitle();
        abstract String getContent();
        String title;
        String content;
        public String detail;
    }
    
    private static class TextNotification extends NoteBase implements Serializable{

        @Override
        String getTitle() {
            return title;
        }
        
        @Override
        String getContent() {
            return content;
        }
        
        /**
         * Writes only title and content, so detail is lost across save() and load().
         */
        public void writer(JsonWriter writer)  throws IOException {
            writer.beginObject();
            writer.name("title").value(title);
            writer.name("content").value(content);
            writer.endObject();
        }
        
        /**
         * Reads the nested "text" object, keeping title and content and skipping any other key.
         */
        public static NoteBase parse(JsonReader reader) {
            TextNotification note = new TextNotification();
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("title")) {
                        note.title = reader.nextString();
                    } else if (name.equals("content")) {
                        note.content = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            return note;
        }
    }
    
    /**
     * Returns null for both title and content, so a notification holding one yields null from
     * getTitle() and getContent().
     */
    private static class ImageNotification extends NoteBase {
        @Override
        String getTitle() {
            return null;
        }
        
        @Override
        String getContent() {
            return null;
        }
    }
    
    /**
     * Cap used by save(): an entry past this position in the list is written only while it has not
     * yet expired.
     */
    private static final int MAX_UNREAD_NOTIFICATIONS_NUMBER = 60;
    /**
     * Latest show-now item from a successful server callback; getShowNow() clears it when read.
     */
    private static Notification shownow = null;
    /**
     * General list handled by save() and load(). mExamNotifications and mVaccineNotifications are
     * never saved, and their append methods replace them whole.
     */
    private static ArrayList<Notification> mNotifications = new ArrayList<Notification>();
    private static ArrayList<Notification> mExamNotifications = new ArrayList<Notification>();
    private static ArrayList<Notification> mVaccineNotifications = new ArrayList<Notification>();

    
    public static long getTopNotificationID() {
        // An empty list returns -1 even when top_id holds a higher value loaded from preferences.
        // Otherwise top_id is only raised, never lowered, to the largest id in the list.
        if (mNotifications == null || mNotifications.size() <= 0)
            return -1L;
        for (Notification notification : mNotifications) {
            if (notification.id > top_id) {
                top_id = notification.id;
            }
        }
        return top_id;
    }
    
    public static Notification getShowNow() {
        // One-shot handoff: a second call returns null until a callback sets a new item.
        Notification notification = shownow;
        shownow = null;
        return notification;
    }
    
    public static void save() {
        // With an empty list nothing is written, so neither top_id nor the file is updated and any
        // older file stays on disk.
        if (mNotifications.size() == 0)
            return;
        SharedPreferences.Editor edit = PregnantApp.mPref.edit();
        edit.putLong("top_notification_id", top_id);
        edit.commit();
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);
        try {
            writer.setIndent(" ");
            writer.beginArray();
            long current = System.currentTimeMillis();
            int index = 0;
            for (Notification notification : mNotifications) {
                // index counts positions in the list. With 70 entries, the first 60 are always
                // written and entries 61 to 70 only if their expire_time is still in the future.
                index ++;
                // expired entries are only kept within the first MAX_UNREAD_NOTIFICATIONS_NUMBER
                if (current < notification.expire_time || index <= MAX_UNREAD_NOTIFICATIONS_NUMBER)
                    notification.writer(writer);
            }           
            writer.endArray();
            writer.close();
            String json = stringWriter.toString();
            LogHelper.LogD(TAG, "Notifications:"+json);
            if (json != null && json.length() > 0) {
                // The file is notifications.noti in the directory FileHelper returns for ".noti";
                // load() reads the same path.
                File file = FileHelper.getFileTmpPath(".noti");
                file = new File(file, notification_filename + ".noti");
                LogHelper.LogD(TAG, "Notifications:"+file.getPath());
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(json.getBytes());
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace(); 
        }  
    }
    
    public static ArrayList<Notification> getExamNotifications() {
        return mExamNotifications;
    }
    
    /**
     * Picks the first exam reminder due one or two weeks ahead, in list order, or returns null if
     * none matches. With 20 completed weeks, currentWeek becomes 21, so a reminder for week 21 or
     * 22 matches.
     */
    public static Notification getExamNotification() {
        int currentWeek = PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedWeeks();
        currentWeek ++;
        for (Notification notification : mExamNotifications) {
            if (notification.pregnantWeek == currentWeek
                    || notification.pregnantWeek == currentWeek + 1) {
                return notification;
            }
        }
        return null;
    }
    
    public static Notification getVaccineNotification() {
        try {
            // Uses the same window in baby months: at month 3, a reminder for month 4 or 5
            // matches. Any exception while reading the baby age is swallowed and yields null.
            int currentMonth = PregnantApp.getAppInstance().getBabyWeekHolder().getBabyAge().getMonth();
            currentMonth ++;
            for (Notification notification : mVaccineNotifications) {
                if (notification.babyMonth == currentMonth
                        || notification.babyMonth == currentMonth + 1) {
                    return notification;
                }
            }
        }
        catch(Exception ex) {
            
        }
        return null;
    }
    
    public static ArrayList<Notification> getNotifications() {
        return mNotifications;
    }
    
    public static ArrayList<Notification> load(PregnantApp app) {
        // The stored top_id is restored first and then raised by any larger id found in the file.
        top_id = PregnantApp.mPref.getLong("top_notification_id", -1);
        mNotifications.clear();
        try {
            File file = FileHelper.getFileTmpPath(".noti");
            file = new File(file, notification_filename + ".noti");
            // Without a saved file, only the generated checkup reminders fill the list.
            if (!file.exists()) {
                addCheckupsNotification();
                return mNotifications;
            }
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            // The bytes are decoded as UTF-8, and the whole array is then parsed in one pass.
            String json = EncodingUtils.getString(buffer, "UTF-8");
            fis.close();
            StringReader stringReader = new StringReader(json);
            JsonReader reader = new JsonReader(stringReader);
            
            reader.beginArray();
            while (reader.hasNext()) {
                Notification notification = Notification.parse(reader);
                mNotifications.add(notification);
                if (notification.id > top_id) {
                    top_id = notification.id;
                }
            }
            reader.endArray();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This line is also reached after an IOException, so checkups are added to whatever
        // entries were read. Ids already in the list are not added again.
        addCheckupsNotification();
        return mNotifications;
    }
    
    /**
     * Replaces rather than merges: the list ends up holding exactly the given entries.
     */
    public static void appendExamNotification(List<Notification> notifications) {
        mExamNotifications.clear();
        mExamNotifications.addAll(notifications);
    }
    
    public static ArrayList<Notification> getVaccineNotifications() {
        return mVaccineNotifications;
    }
    
    public static void appendVaccineNotification(List<Notification> notifications) {
        mVaccineNotifications.clear();
        mVaccineNotifications.addAll(notifications);
    }
    
    /**
     * Merges server results into the general list, skipping any item whose id is already present,
     * including an earlier item of the same batch. top_id is raised even for skipped duplicates.
     * The presence check scans the whole list for each item.
     */
    public static void appendNotification(List<Notification> notifications) {
        for (Notification notification : notifications) {
            LogHelper.LogD(TAG +"[debug]", "loadNotification, current info:id = " + notification.id + ", " 
                    + "top_id = " + top_id + ", "
                    + "expire_time = " + notification.expire_time + ", "
                    + "title = " + notification.getTitle() + ", "
                    + "content = " + notification.getContent());
            LogHelper.LogD(TAG +"[debug]", "Current Tick = " + System.currentTimeMillis());
            if (notification.id > top_id) {
                top_id = notification.id;
            }
            boolean isPresent = false;
            for (Notification presents : mNotifications ) {
                if (notification.id == presents.id) {
                    isPresent = true;
                    break;
                }
            }
            if (!isPresent) {
                mNotifications.add(notification);
            }
        }
    }
    
    /**
     * Takes an int because checkup ids are small indexes; the comparison widens it to long.
     */
    private static boolean isInNotificationList(int id) {
        for (Notification notification : mNotifications) {
            if (notification.id == id) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Maps completed pregnancy weeks to the index of the checkup tip. Below 12 gives -1 (no
     * checkups) and 12 gives 0. After that, each four-week band up to 32 gets one index, so 30
     * weeks gives 5. Weeks 33 to 35 give 6, weeks 36 to 39 each get their own index from 7 to 10,
     * and 40 or more gives 11.
     */
    private static int getCheckupIndex() {
        int pregnantTime = PregnantApp.mInstance.getPregnantWeekHolder().getPregnantDateHelper().getPregnantedWeeks();
        if (pregnantTime < 12) {
            return -1;
        }
        else if (pregnantTime == 12){
            return 0;
        }
        else if (pregnantTime <= 16) {
            return 1;
        }
        else if (pregnantTime <= 20) {
            return 2;
        }
        else if (pregnantTime <= 24) {
            return 3;
        }
        else if (pregnantTime <= 28) {
            return 4;
        }
        else if (pregnantTime <= 32) {
            return 5;
        }
        else if (pregnantTime <= 35){
            return 6;
        }
        else if (pregnantTime == 36) {
            return 7;
        }
        else if (pregnantTime == 37) {
            return 8;
        }
        else if (pregnantTime == 38) {
            return 9;
        }
        else if (pregnantTime == 39) {
            return 10;
        }
        else {
            return 11;
        }
    }
    
    /**
     * Equals the last index getCheckupIndex() can return.
     */
    private static int getMaxIndex() {
        return 11;
    }
    
    /**
     * Creates one reminder per checkup, from index 0 up to the checkup after the current one. The
     * index serves as the id and as the position in the week_checkups string array, so that array
     * needs at least maxIndex + 1 entries. Past checkups are marked shown; the current and next
     * ones are not. At 30 weeks the index is 5, so ids 0 to 6 are added if missing, with 0 to 4
     * shown, and the app is notified once, when id 5 is added.
     */
    public static void addCheckupsNotification() {
        String[] tips = PregnantApp.mContext.getResources().getStringArray(R.array.week_checkups);
        int checkupIndex = -1;
        // only pregnant users (status 1) get checkup reminders
        if (PregnantApp.getUser_2().getStatus() == 1) {
            checkupIndex = getCheckupIndex();
        }
        if (checkupIndex < 0) {
            return;
        }
        // The next checkup is included unless the current index is already the last one, 11.
        int maxIndex = checkupIndex < getMaxIndex() ? (checkupIndex + 1) : getMaxIndex();
        for (int index = 0; index <= maxIndex; index++) {
            if (!isInNotificationList(index)) {
                Notification notification = new Notification();
                notification.id = index;
                notification.type = "exam";
                TextNotification text = new TextNotification();
                text.title = PregnantApp.mContext.getString(R.string.checkups_tips);
                text.content = tips[index];
                notification.content = text;
                notification.begin_time = new Date().getTime();
                // Valid for 210 days from creation; the L suffix makes the product a long, so it
                // does not overflow int.
                notification.expire_time = new Date().getTime() + 210 * 24 * 3600 * 1000L;
                if (index < checkupIndex) {
                    notification.shown = true;
                }
                else {
                    notification.shown = false;
                }
                mNotifications.add(notification);
                if (index == checkupIndex) {
                    PregnantApp.getAppInstance().notifyHasNewNotification();
                }
            }
        }
    }
    
    public static void checkNotication() {
        // Sends top_id so the server can limit its reply to newer items; top_id stays -1 until
        // load() or a merge has set it.
        RequestApi.checkNotification(new OnNotifcationCallback(), top_id);
    }
    
    public static void checkReminder() {
        // Two independent requests. Each successful callback overwrites shownow, so the one that
        // completes last wins.
        RequestApi.checkBodyExam(new OnBodyExamCallback(), top_id);
        RequestApi.checkVaccines(new OnVaccinesCallback(), top_id);
    }
    
    /**
     * All three callbacks act the same way: on ret 0 they replace shownow with the response's item
     * and tell the app there is something new. Errors are ignored.
     */
    static class OnNotifcationCallback extends OnResponseCallback<NotificationRsp> {

        public OnNotifcationCallback() {
            super(new NotificationRsp());
        }

        @Override
        public void OnSuccess(NotificationRsp rsp) {
            if (rsp.ret == 0) {
                shownow = rsp.getShowNow();
                PregnantApp.getAppInstance().notifyHasNewNotification();
            }
        }

        @Override
        public void OnError(BaseError error) {
        }
        
    }
    
    static class OnBodyExamCallback extends OnResponseCallback<BodyExamRsp> {

        public OnBodyExamCallback() {
            super(new BodyExamRsp());
        }

        @Override
        public void OnSuccess(BodyExamRsp rsp) {
            if (rsp.ret == 0) {
                shownow = rsp.getShowNow();
                PregnantApp.getAppInstance().notifyHasNewNotification();
            }
        }

        @Override
        public void OnError(BaseError error) {
        }
        
    }
    
    static class OnVaccinesCallback extends OnResponseCallback<VaccinesRsp> {

        public OnVaccinesCallback() {
            super(new VaccinesRsp());
        }

        @Override
        public void OnSuccess(VaccinesRsp rsp) {
            if (rsp.ret == 0) {
                shownow = rsp.getShowNow();
                PregnantApp.getAppInstance().notifyHasNewNotification();
            }
        }

        @Override
        public void OnError(BaseError error) {
        }
        
    }
    
    public final static String typeText = "text";
    public final static String typeVaccine = "vaccine";
    public final static String typeExam = "exam";
    public final static String typeModule = "module";
}
