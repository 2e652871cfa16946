/*
 * Holds one account's profile, from ids, names and contact data to head image, address and two
 * timestamps, and converts it to and from JSON with Gson's streaming JsonWriter and JsonReader.
 * write emits the timestamps in seconds, and parse and parseOthers multiply them back to
 * milliseconds and build the PregnantDateHelper and BabyWeekHolder from those values, so the
 * helpers follow what was read. Static methods keep a per-install id in a file named .UserID under
 * FileHelper.getUUIDBasePath and cache it in the shared oneUserID field. showHead displays the
 * head image through Universal Image Loader, choosing a remote URL, a local file or a default
 * drawable.
 */
package com.zenvomex.pregnant.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dratatec.pregnant.fortyweeks.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zenvomex.helper.FileHelper;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.PregnantApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class User {
	/**
	 * TAG for log
	 */
	private static final String TAG = PregnantApp.TAG + ":"
			+ User.class.getSimpleName();
	/**
	 * -1 is the unset default; parse reads the id from a string value with Long.parseLong.
	 */
	public long user_id = -1;
	public String openQQId = "";
	public String local_head = "";
	public String user_name = "";
	public String nick_name = "";
	public String user_email = "";
	public String user_mobile = "";
	public String user_head = "";
	public String user_type = "";
	public long head_url_id = -1;

	/**
	 * Held in milliseconds; -1 means unset, which getUserDataHelper checks before building its
	 * helper.
	 */
	public long mmenia_time = -1;
	/**
	 * Also in milliseconds; hasValidBirthday treats any value of 0 or below, including the -1
	 * default, as no birthday.
	 */
	public long baby_birthday = -1;

	/**user address**/
	public String province = "";
	public String city ="";
	public String district = "";
	public String detail = "";

	private String country = "CN";
	/**
	 * isAdmin counts only 1 as admin. Written as a number under "isadmin" and read back with
	 * Integer.parseInt on a string.
	 */
	int admin = 0;
	/**
	 *  the device of the mobile UUID
	 */
	public String device_uuid = "";
	/**
	 * Data Helper 
	 */
	public PregnantDateHelper mDateHelper = null;
	/**
	 * parse builds this only when it reads a nonzero birthday; setBabyBirthday changes the
	 * timestamp alone and leaves this holder as it was.
	 */
	public BabyWeekHolder mBabyWeekHolder = null;
	private static class Baby{
		String baby_name;
		long baby_id;
		long birthday;
		String nick_name;
	}
	public String password = "";
	
	/**
	 * status of user
	 */
	public int status = 1;

	public User(){}
	

	/**
	 * Fields not given here keep their defaults, so both timestamps stay -1 and both helpers stay
	 * null.
	 */
	public User(long user_id,String user_name,String nick_name,int admin){
		this.user_id = user_id;
		this.user_name = user_name;
		this.nick_name = nick_name;
		this.admin = admin;
	}
	
	public PregnantDateHelper getPregnantDateHelper(){
		return this.mDateHelper;
	}
	public BabyWeekHolder getBabyWeekHolder(){
		return this.mBabyWeekHolder;
	}
	
	public String getOpenQQId(){
		return this.openQQId;
	}
	
	public void setOpenQQId(String openQQId){
		this.openQQId = openQQId;
	}
	
	public boolean isQQUser(){
		// The compare ignores case, so "QQ" also counts.
		if(this.user_type.equalsIgnoreCase("qq")){
			return true;
		}
		else
			return false;
	}
	
	

	/**
	 * get user id
	 * 
	 * @return
	 */
	public long getId() {
		return user_id;
	}

	/**
	 * get user name
	 * 
	 * @return
	 */
	public String getUserName() {
		return user_name;
	}
	
	public String getProvince(){
		return this.province;
	}
	
	public String getCity(){
		return this.city;
	}
	
	public String getDistrict(){
		return this.district;
	}
	
	public String getAdrDetail(){
		return this.detail;
	}

	/**
	 * get user head description 获取用户头像描述很据本地文件
	 * 
	 * @return
	 */
	public String getLocalHead() {
		return local_head;
	}
	
	//获取网络头像 URL
	public String getUserHead() {
		return user_head;
	}
	
	/**
	 * get user nick name
	 * 
	 * @return
	 */
	public String getNickName() {
		return nick_name;
	}
	
	public String getEmail() {
		return this.user_email;
	}
	
	public String getMobile(){
		return this.user_mobile;
	}
	
	/**
	 * get user status 
	 * 
	 * @return
	 */
	public int getStatus() {
		return status;
	}
	
	public boolean isAdmin(){
		return admin == 1;
	}
	
	public boolean hasValidBirthday(){
		return baby_birthday > 0;
	}
	
	/**
	 * write the current user as a json object
	 * 
	 * @param w
	 * @throws IOException
	 */
	public void write(JsonWriter w) throws IOException {
		// Key names match those that parse reads, and parse reads the numeric values back through
		// nextString, which Gson's reader accepts for numbers. head_url_id and password are not
		// written.
		w.beginObject();
		w.name("user_id").value(user_id);
		w.name("open_qqid").value(openQQId);
		w.name("status").value(status);
		w.name("local_head").value(local_head);
		w.name("user_name").value(user_name);
		w.name("nick_name").value(nick_name);
		w.name("user_email").value(user_email);
		w.name("user_mobile").value(user_mobile);
		w.name("device_uuid").value(device_uuid);
		w.name("user_head").value(user_head);
		w.name("user_type").value(user_type);
		w.name("isadmin").value(admin);
		// Integer division drops the milliseconds, e.g. 1500000000123 becomes 1500000000. An unset
		// -1 is written as 0, which parse() reads back as unset.
		w.name("mmenia_time").value(mmenia_time/1000);
		w.name("baby_birthday").value(baby_birthday/1000);	
		w.name("province").value(this.province);
		w.name("city").value(this.city);
		w.name("district").value(this.district);
		w.name("adrdetail").value(this.detail);
		w.endObject();	
	}
	
	/**
	 * The helper objects are shared by reference, so both users then point to the same
	 * PregnantDateHelper and BabyWeekHolder. Fields not assigned here, such as user_type and
	 * password, keep this object's own values.
	 */
	public void copy(User other){
		this.user_id = other.user_id;
		this.openQQId = other.openQQId;
		this.status = other.status;
		this.local_head = other.local_head;
		this.head_url_id = other.head_url_id;
		this.user_head = other.user_head;
		this.device_uuid = other.device_uuid;
		this.user_name = other.user_name;
		this.nick_name = other.nick_name;
		this.user_email = other.user_email;
		this.user_mobile = other.user_mobile;
		this.admin = other.admin;
		this.mmenia_time = other.mmenia_time;
		this.baby_birthday = other.baby_birthday;
		this.mDateHelper = other.mDateHelper;
		this.mBabyWeekHolder = other.mBabyWeekHolder;
		this.province = other.province;
		this.city = other.city;
		this.district = other.district;
		this.detail = other.detail;
	}
	/**
	 * parse this user
	 * 
	 * @param r
	 * @return
	 */
	
	public static User parseOthers(JsonReader r) {
		// Unlike parse, a zero timestamp is still multiplied, which gives 0 rather than -1, and
		// the baby holder is built with false instead of true. Returns null on IOException; a
		// malformed number throws NumberFormatException, which is not caught.
		User item = new User();
		
		try {
			r.beginObject();
			while (r.hasNext()) {
				String name = r.nextName();
				
				if (name.equals("user_id")) {
					item.user_id = Long.parseLong(r.nextString());
				} else if (name.equals("open_qqid")) {
					item.openQQId = r.nextString();
				} else if (name.equals("status")) {
					item.status = r.nextInt();
				} else if (name.equals("user_name")) {
					item.user_name = r.nextString();
				} else if (name.equals("nick_name")) {
					item.nick_name = r.nextString();
				} else if (name.equals("user_email")) {
					item.user_email = r.nextString();
				} else if (name.equals("user_mobile")) {
					item.user_mobile = r.nextString();
				} else if (name.equals("mmenia_time")) {
					// Seconds become milliseconds, e.g. 1500000000 gives 1500000000000; the date
					// helper is rebuilt from the new value each time the key appears.
					item.mmenia_time = Long.parseLong(r.nextString())* 1000L;
					item.mDateHelper = new PregnantDateHelper(item.mmenia_time);
				} else if(name.equals("baby_birthday")){
					item.baby_birthday = Long.parseLong(r.nextString())* 1000L;
					item.mBabyWeekHolder = new BabyWeekHolder(item.baby_birthday, false);
				} else if (name.equals("user_head")) {
					item.user_head = r.nextString();
				}
				else if(name.equals("device_uuid")){
					item.device_uuid = r.nextString();
				}
				else if (name.equals("isadmin")) {
					item.admin = Integer.parseInt(r.nextString());
				}
				else if(name.equals("local_head")){
					item.local_head = r.nextString();
				}
				else if(name.equals("user_type")){
					item.user_type = r.nextString();
				}
				else if(name.equals("province")){
					item.province = r.nextString();
				}
				else if(name.equals("city")){
					item.city = r.nextString();
				}
				else if(name.equals("district")){
					item.district = r.nextString();
				}
				else if(name.equals("adrdetail")){
					item.detail = r.nextString();
				}
				else {
					// Unknown keys are skipped with skipValue, whatever type their value has.
					r.skipValue();
				}
			}
			r.endObject();
			// This runs after the loop, so for a "qq" user_type in any case user_name replaces any
			// open_qqid, whatever the key order.
			if(item.user_type.equalsIgnoreCase("qq")){
				item.openQQId = item.user_name;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return item;
	}

	public static User parse(JsonReader r) {
		// Reads one JSON object into a new user, so the reader must stand before the object's
		// start. Returns null on IOException; a malformed number throws NumberFormatException out
		// of this method.
		User item = new User();
		
		try {
			r.beginObject();
			while (r.hasNext()) {
				String name = r.nextName();
				
				if (name.equals("user_id")) {
					item.user_id = Long.parseLong(r.nextString());
				} else if (name.equals("open_qqid")) {
					item.openQQId = r.nextString();
				} else if (name.equals("status")) {
					item.status = r.nextInt();
				} else if (name.equals("user_name")) {
					item.user_name = r.nextString();
				} else if (name.equals("nick_name")) {
					item.nick_name = r.nextString();
				} else if (name.equals("user_email")) {
					item.user_email = r.nextString();
				} else if (name.equals("user_mobile")) {
					item.user_mobile = r.nextString();
				} else if (name.equals("mmenia_time")) {
					long seconds = Long.parseLong(r.nextString());
					// A zero, which write produces for an unset -1, leaves mmenia_time at -1 and
					// mDateHelper null, so the unset state survives a round trip.
					if (seconds != 0) {
						item.mmenia_time = seconds * 1000L;
						item.mDateHelper = new PregnantDateHelper(item.mmenia_time);
					}
				} else if(name.equals("baby_birthday")){
					long seconds = Long.parseLong(r.nextString());
					if (seconds != 0) {
						item.baby_birthday = seconds * 1000L;
						item.mBabyWeekHolder = new BabyWeekHolder(item.baby_birthday, true);
					}
				} else if (name.equals("user_head")) {
					item.user_head = r.nextString();
				}
				else if(name.equals("device_uuid")){
					item.device_uuid = r.nextString();
				}
				else if (name.equals("isadmin")) {
					item.admin = Integer.parseInt(r.nextString());
				}
				else if(name.equals("local_head")){
					item.local_head = r.nextString();
				}
				else if(name.equals("user_type")){
					item.user_type = r.nextString();
				}
				else if(name.equals("province")){
					item.province = r.nextString();
				}
				else if(name.equals("city")){
					item.city = r.nextString();
				}
				else if(name.equals("district")){
					item.district = r.nextString();
				}
				else if(name.equals("adrdetail")){
					item.detail = r.nextString();
				}
				else {
					r.skipValue();
				}
			}
			r.endObject();
			if(item.user_type.equalsIgnoreCase("qq")){
				item.openQQId = item.user_name;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return item;
	}
	
	private static final String UserID = ".UserID";
	public static int MAX_NICKNAME_LEN = 64;
	public static int MAX_EMAIL_LEN = 128;
	public static int MAX_PASSWORD_LEN = 12;
	public static int MIN_PASSWORD_LEN = 6;
	
	public static final String USER_WEIXIN = "weixin";
	public static final String USER_EMAIL = "email";
	public static final String USER_QQ = "qq";
	public static final String USER_MOBILE = "mobile";
	private static String  oneUserID = null;
	
	public static String getUUID(Context context){
		return "FFFF0000000USER";
	}
	
	public static boolean isValidUUID(Context context,String uuid){
		return true;
	}
	/**
	 * Writes the given uuid only when the .UserID file is missing, yet sets oneUserID either way,
	 * so the cached id can differ from the content of a file that already exists. The inner catch
	 * turns any failure while writing into a RuntimeException; the outer catch covers only an
	 * IOException from getUUIDBasePath.
	 */
	public static synchronized void syncUUID(Context context,String uuid){
		try {
		File _file_uuid_base_path = FileHelper.getUUIDBasePath();
		if (!_file_uuid_base_path.exists()) {
			_file_uuid_base_path.mkdir();
		}
		File installation = new File(_file_uuid_base_path, UserID);
		try {
			if (!installation.exists()){
				FileOutputStream out = new FileOutputStream(installation);
				out.write(uuid.getBytes());
				out.close();
			}
				oneUserID = uuid;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	} catch (IOException e) {
		e.printStackTrace();
	}
	}
	/**
	 * Returns null when the file is missing or the base path cannot be obtained. Otherwise it
	 * returns the file's whole content, which also replaces oneUserID. Unlike the other two id
	 * methods, it is not synchronized.
	 */
	private static String readUUID(){
		try {
			File _file_uuid_base_path = FileHelper.getUUIDBasePath();
			if (!_file_uuid_base_path.exists()) {
				_file_uuid_base_path.mkdir();
			}
			File installation = new File(_file_uuid_base_path, UserID);
			try {
				if (!installation.exists()){
					return null;
				}
					String uuid = readInstallationFile(installation);
					oneUserID = uuid;
					return uuid;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Creates the id lazily. On the first call with no cached value, it writes a fresh random UUID
	 * to .UserID if the file is absent, then reads the file back. Later calls return the cached
	 * value; if getUUIDBasePath fails, the method returns null and the next call tries again.
	 */
	private static synchronized String getUserUUId(Context context){
		if(oneUserID == null){
			try {
				File _file_uuid_base_path = FileHelper.getUUIDBasePath();
				if (!_file_uuid_base_path.exists()) {
					_file_uuid_base_path.mkdir();
				}
				File installation = new File(_file_uuid_base_path, UserID);
				try {
					if (!installation.exists()){
						writeInstallationFile(installation);
					}
				
						oneUserID = readInstallationFile(installation);
						
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
	
			} catch (IOException e) {
				e.printStackTrace();
				}
		}
		return oneUserID;
	}
    /**
     * Reads the whole file into one byte array, sized by casting its length to int, and decodes it
     * with the platform default charset.
     */
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
    
	
	
	/**
	 * Built once and then cached; while mmenia_time is still -1, the helper is based on the
	 * current time. Assigning mmenia_time directly afterwards does not rebuild it, but
	 * setMmeniaTime does.
	 */
	public PregnantDateHelper getUserDataHelper(){
		if(this.mDateHelper == null){
			if(this.mmenia_time == -1){
				this.mDateHelper = new PregnantDateHelper(System.currentTimeMillis());
			}
			else{
				this.mDateHelper = new PregnantDateHelper(this.mmenia_time);
			}
		}
		return this.mDateHelper;
	}
	public void setMmeniaTime(long time){
		this.mmenia_time = time;
		mDateHelper = new PregnantDateHelper(time);
	}
	
	public long getMemniaTime(){
		return this.mmenia_time;
	}
	
	public void setBabyBirthday(long time){
		this.baby_birthday = time;
	}
	
	public long getBabyBirthday(){
		return baby_birthday;
	}
	
	public String getDeviceUUID(){
		return this.device_uuid;
	}
	
	public void showHead(ImageView imageView){
		String url = User.this.getUserHead();
		
		
		// The default drawable shows while the image loads and when it fails; images are cached in
		// memory and on disk and decoded as RGB_565.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_default) // resource or drawable
		.showImageOnFail(R.drawable.user_default) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		if(url == null || url.length() <=0){
			PregnantApp app = PregnantApp.getAppInstance();
			// Among users without a URL, only the one that isMe accepts gets a local picture; the
			// rest get the default drawable directly.
			if(app != null && app.isMe(this)){
				//show local head picture
				String localHead = User.this.getLocalHead();
				if(localHead == null || localHead.length() == 0){
					try {
						// With no recorded local head, falls back to profile.png under the base
						// path; if that path cannot be obtained, localHead stays empty.
						localHead = FileHelper.getBasePath()+"/profile.png";
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The plain path is wrapped as a file URI so that Universal Image Loader gets a
				// scheme it can load.
				String imageUrl = ImageDownloader.Scheme.FILE.wrap(localHead);
				ImageLoader.getInstance().displayImage(imageUrl, imageView,options);
			}
			else{
				imageView.setImageResource(R.drawable.user_default);
			}
		}
		else{
			LogHelper.LogD(TAG,"showHead:"+url);
			ImageLoader.getInstance().displayImage(url, imageView,options);
		}
	
	
		
	}
	
	@Override
	public String toString() {
		return 	"name:"+user_name+" admin:"+admin+" email: "+user_email+
				" uuid:"+device_uuid+" nick:"+nick_name+" user_head:"+user_head;
	}

}
