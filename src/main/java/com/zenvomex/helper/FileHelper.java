/*
 * Keeps an app folder under external storage and the files in it: it resolves and creates the base
 * folder, two database files and per-kind subfolders, builds path strings and file URIs, sorts
 * files by extension, copies outside files in, deletes trees and shrinks bitmaps. BASE_PATH is
 * static state read by getBasePath, isFileSysReady, makebasepath and getRelativePath, so a
 * setBasePath call changes where all of them point. initDBPath must run before getDBPath or
 * getDocDBPath return real paths. filePush ties the pieces together: getFileType picks the kind,
 * isSamePrefixPath and getRelativePath handle files already inside, and fileCopy copies the rest
 * under getBasePath.
 */
package com.zenvomex.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.zenvomex.base.Env;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class FileHelper {
	private static final String TAG = "FileHelper";
	/**
	 * Relative to the external storage directory, not absolute; replaced by setBasePath.
	 */
	private static String BASE_PATH = "zenvomex/pregnant";
	/**
	 * Filled in by initDBPath with the full path of the main database file; DOCDB_PATH is set the
	 * same way for the second file.
	 */
	private static String DB_PATH = "";
	private static String DB_NAME = "pregnant.db";
	private static String DOCDB_PATH = "";
	private static String DOCDB_NAME = "document.db";

	/**
	 * Only stores the value; no folder is created until getBasePath runs, and path strings already
	 * built from the old value are not updated.
	 */
	public static void setBasePath(String basePath) {
		BASE_PATH = basePath;
	}

	/**
	 * Creates the folder on first use and throws IOException if mkdirs fails; unlike getBasePath
	 * it does not check that an existing entry is a directory.
	 */
	public static File getUUIDBasePath() throws IOException {
		// The root is always "zenvomex" under external storage, whatever setBasePath was given.
		File uuid = new File(Env.getExternalStorageDirectory(), "zenvomex");

		if (!uuid.exists()) {
			if (!uuid.mkdirs()) {
				throw new IOException(String.format(
						"%s cannot be created!", uuid.toString()));
			}
		}
		
		return uuid;
	}
	
	/**
	 * Resolves BASE_PATH under external storage, creating every missing level on the first call.
	 * The folder helpers below and fileCopy build on this, so an IOException here propagates to
	 * them or turns into false.
	 */
	public static File getBasePath() throws IOException {
		File basePath = new File(Env.getExternalStorageDirectory(), BASE_PATH);

		if (!basePath.exists()) {
			if (!basePath.mkdirs()) {
				throw new IOException(String.format(
						"%s cannot be created!", basePath.toString()));
			}
		}

		// mkdirs is skipped when anything already exists at the path, so a plain file with this
		// name is caught only here.
		if (!basePath.isDirectory()) {
			throw new IOException(String.format(
					"%s is not a directory!", basePath.toString()));
		}

		return basePath;
	}

	/**
	 * Creates nothing, so it reports false until something such as getBasePath has made the base
	 * folder. Any exception while reading the storage state also counts as not ready.
	 */
	public static boolean isFileSysReady() {
		File basePath = new File(Env.getExternalStorageDirectory(), BASE_PATH);
		if (!basePath.exists())
			return false;
		try {
			String status = Env.getExternalStorageState();
			if (!status.equals(Env.MEDIA_MOUNTED))
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static String getDBPath() {
		return DB_PATH;
	}
	
	public static String getDocDBPath() {
		return DOCDB_PATH;
	}
	
	/**
	 * Makes the db subfolder and both database files if missing, then records their paths whether
	 * the files were new or already there. If the second createNewFile throws, DB_PATH has already
	 * been updated but DOCDB_PATH has not.
	 */
	public static void initDBPath() throws IOException {
		// The leading slash of "/db/" still resolves under the base folder, because java.io.File
		// joins a parent and a child rather than treating the child as a root.
		File dbDir = new File(getBasePath(), "/db/");
		if (!dbDir.exists()) {
			if (!dbDir.mkdirs()) {
				throw new IOException(String.format(
						"%s cannot be created!", dbDir.toString()));
			}
		}

		if (!dbDir.isDirectory()) {
			throw new IOException(String.format(
					"%s is not a directory!", dbDir.toString()));
		}
		
		File dbFile = new File(dbDir.getPath() + "/" + DB_NAME);
		if (!dbFile.exists())
			dbFile.createNewFile();
		DB_PATH = dbFile.getPath();
		
		File docdbFile = new File(dbDir.getPath() + "/" + DOCDB_NAME);
		if (!docdbFile.exists())
			docdbFile.createNewFile();
		DOCDB_PATH = docdbFile.getPath();		
	}
	
	public static String getSdCardPath() {
		return Env.getAbsolutePath();
	}

	/**
	 * String counterpart of getBasePath; nothing is created. With the default BASE_PATH the result
	 * ends in "/", since that child never starts with "/".
	 */
	public static String makebasepath() {
		return makepath(getSdCardPath(), BASE_PATH);
	}

	/**
	 * The base string already ends in "/" for a relative BASE_PATH, so makepath("photo") gives
	 * "<base>/photo/".
	 */
	public static String makepath(String path) {
		return makepath(makebasepath(), path);
	}

	/**
	 * Joins with exactly one "/" between the parts. Only the first branch adds no trailing slash:
	 * makepath("/sd/", "/x") gives "/sd/x", while makepath("/sd/", "x") and makepath("/sd", "/x")
	 * both give "/sd/x/".
	 */
	public static String makepath(String parent, String child) {
		String composite;
		if (parent.endsWith("/") && child.startsWith("/")) {
			composite = parent + child.substring(1);
		} else if (!parent.endsWith("/") && !child.startsWith("/")) {
			// Adds a trailing slash, so makepath("/sdcard", "zenvomex/pregnant") gives
			// "/sdcard/zenvomex/pregnant/". isSamePrefixPath and getRelativePath measure the
			// prefix including that slash.
			composite = parent + "/" + child + "/";
		} else {
			composite = parent + child + "/";
		}

		return composite;
	}

	/**
	 * Same one-separator join as makepath but never appends a trailing slash, since the result
	 * names a file: makename("/sd/zenvomex/pregnant/", "a.jpg") gives
	 * "/sd/zenvomex/pregnant/a.jpg".
	 */
	public static String makename(String path, String name) {
		String composite;
		if (path.endsWith("/") && name.startsWith("/")) {
			composite = path + name.substring(1);
		} else if (!path.endsWith("/") && !name.startsWith("/")) {
			composite = path + "/" + name;
		} else {
			composite = path + name;
		}

		return composite;
	}

	public static String makename(String name) {
		return makename(makebasepath(), name);
	}

	public static String makeuri(String name) {
		String path = makename(name);
		String uri;
		if (path.startsWith("/")) {
			uri = "file://" + path;
		} else {
			uri = "file:///" + path;
		}

		return uri;
	}

	/**
	 * An OutOfMemoryError during decoding is swallowed and bm stays null, so the returned drawable
	 * may hold no bitmap; callers cannot tell this apart from an undecodable stream. The stream is
	 * neither rewound nor closed here.
	 */
	public static BitmapDrawable getBitmapDrawable(InputStream is) {
		Bitmap bm = null;

		try {
			bm = BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError ex) {
		}

		return new BitmapDrawable(bm);
	}
	
	/**
	 * Returns null when the stream cannot be decoded or decoding runs out of memory. The caller
	 * keeps ownership of the stream and must close it.
	 */
	public static Bitmap getBitmap(InputStream is) {
		Bitmap bm = null;

		try {
			bm = BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError ex) {
		}

		return bm;
	}

	/**
	 * Backslashes become "/" first so Windows-style paths split too: "C:\dir\b.jpg" gives "b.jpg",
	 * a path ending in a separator gives an empty string, and a path with no separator is returned
	 * as is.
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}

		path = path.replace('\\', '/');

		int offset = path.lastIndexOf('/');

		if (offset == -1) {
			return path;
		}

		return path.substring(offset + 1, path.length());
	}

	/**
	 * The last "." in the whole path is used, not just in the file name, and the dot itself is
	 * dropped: "a/photo.tar.gz" gives "gz", "/a.b/c" gives "b/c", and no dot at all gives null.
	 * Case is kept, so "A.JPG" gives "JPG".
	 */
	public static String getFileSuffix(String path) {
		if (path == null) {
			return null;
		}
		path = path.replace('\\', '/');
		int offset = path.lastIndexOf(".");
		if (offset == -1) {
			return null;
		}
		return path.substring(offset + 1, path.length());
	}

	/**
	 * Compares the first makebasepath().length() characters ignoring case. With a base of
	 * "/sd/zenvomex/pregnant/" (22 characters), "/SD/Zenvomex/pregnant/a.jpg" matches, while
	 * "/sd/zenvomex/pregnant" itself has 21 characters and returns false because the prefix
	 * includes the trailing slash.
	 */
	public static boolean isSamePrefixPath(String path) {
		if (path == null) {
			return false;
		}

		String prefixPath = makebasepath();
		int offset = prefixPath.length();
		if (offset > path.length()) {
			return false;
		}

		String filePrefixPath = path.substring(0, offset);
		if (prefixPath.equalsIgnoreCase(filePrefixPath)) {
			return true;
		}

		return false;
	}
	
	public static String getRelativePath(String path) {
		String prefixPath = makepath(FileHelper.getSdCardPath(), FileHelper.BASE_PATH);
		// Cutting one character short keeps the separator that ends the prefix, so
		// "/sd/zenvomex/pregnant/photo/a.jpg" becomes "/photo/a.jpg". Callers must first confirm
		// the prefix with isSamePrefixPath.
		return path.substring(prefixPath.length() - 1);
	}


	/**
	 * Codes returned by getFileType, accepted by filePush and kept in FileAttribute.type. filePush
	 * copies only PHOTO, AUDIO and VIDEO; TXT and UNKNOWN paths yield a result only when already
	 * inside the base folder.
	 */
	public static final int FILE_TYPE_UNKNOWN = -1;
	public static final int FILE_TYPE_TXT = 0;
	public static final int FILE_TYPE_PHOTO = 1;
	public static final int FILE_TYPE_AUDIO = 2;
	public static final int FILE_TYPE_VIDEO = 3;

	/**
	 * Case-insensitive match on the ending only. ".3gpp" is audio while ".3gp" is video; they
	 * don't clash because "x.3gpp" does not end with ".3gp". A null path throws
	 * NullPointerException.
	 */
	public static int getFileType(String path) {
		path = path.toLowerCase();
		if (path.endsWith(".jpg") || path.endsWith(".bmp")
				|| path.endsWith(".gif") || path.endsWith(".jpeg")
				|| path.endsWith(".png")) {
			return FILE_TYPE_PHOTO;
		}
		if (path.endsWith(".txt")) {
			return FILE_TYPE_TXT;
		}

		if (path.endsWith(".mp3") || path.endsWith(".wav")
				|| path.endsWith(".3gpp") || path.endsWith(".amr")
				|| path.endsWith(".mid")) {
			return FILE_TYPE_AUDIO;
		}
		if (path.endsWith(".mp4") || path.endsWith(".mpeg")
				|| path.endsWith(".3gp")) {
			return FILE_TYPE_VIDEO;
		}
		return FILE_TYPE_UNKNOWN;
	}

	/**
	 * Existing files are returned untouched. For a missing one, absent parent folders are made
	 * first because createNewFile throws IOException when its parent does not exist.
	 */
	public static File createFile(File file) throws IOException {
		if (!file.exists()) {
			File dirFile = file.getParentFile();
			if(dirFile != null){
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
			}
			file.createNewFile();
		}

		return file;
	}
	
	/**
	 * Returns a directory, not a file: base/<kind>/<today>/, where the kind follows the same
	 * extension groups as getFileType except that text and unknown files share "Other". The date
	 * part comes from DateTimeHelper.formatDateYYYYMMdd, so files saved on different days land in
	 * different folders. Like getBasePath it creates missing levels and throws IOException on
	 * failure or when a file is in the way.
	 */
	public static File getFilePath(String filename) throws IOException {
		File dirFile = null;
		
		Date nowDate = new Date();
		String dateString = DateTimeHelper.formatDateYYYYMMdd(nowDate);
		
		String fileSuffix = filename.toLowerCase();
		String temp_dir = null;
		if (fileSuffix.endsWith(".jpg") || fileSuffix.endsWith(".bmp") || fileSuffix.endsWith(".gif")
				|| fileSuffix.endsWith(".jpeg") || fileSuffix.endsWith(".png")) {  // 照片
			temp_dir = "/photo/" + dateString + "/";
		} else if (fileSuffix.endsWith(".txt")) {  // 文本
			temp_dir = "/Other/" + dateString + "/";
		} else if (fileSuffix.endsWith(".mp3") || fileSuffix.endsWith(".wav") || fileSuffix.endsWith(".3gpp") 
				|| fileSuffix.endsWith(".amr") || fileSuffix.endsWith(".mid")) { // 音频
			temp_dir = "/voice/" + dateString + "/";
		} else if (fileSuffix.endsWith(".mp4") || fileSuffix.endsWith(".mpeg") || fileSuffix.endsWith(".3gp")) { // 视频
			temp_dir = "/video/" + dateString + "/";
		} else { // 其他
			temp_dir = "/Other/" + dateString + "/";
		}

		// The leading slash in temp_dir still resolves beneath the base folder, as with "/db/" in
		// initDBPath.
		dirFile = new File(getBasePath(), temp_dir);
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				throw new IOException(String.format(
						"%s cannot be created!", dirFile.toString()));
			}
		}
		if (!dirFile.isDirectory()) {
			throw new IOException(String.format(
					"%s is not a directory!", dirFile.toString()));
		}
		
		return dirFile;
	}

	/**
	 * Same layout as the one-argument overload, but the caller's fileNameID replaces the date, so
	 * repeated calls with one ID return the same folder.
	 */
	public static File getFilePath(String fileNameID, String filename) throws IOException {
		File dirFile = null;

		String fileSuffix = filename.toLowerCase();
		String temp_dir = null;
		if (fileSuffix.endsWith(".jpg") || fileSuffix.endsWith(".bmp") || fileSuffix.endsWith(".gif")
				|| fileSuffix.endsWith(".jpeg") || fileSuffix.endsWith(".png")) {  // 照片
			temp_dir = "/photo/" + fileNameID + "/";
		} else if (fileSuffix.endsWith(".txt")) {  // 文本
			temp_dir = "/Other/" + fileNameID + "/";
		} else if (fileSuffix.endsWith(".mp3") || fileSuffix.endsWith(".wav") || fileSuffix.endsWith(".3gpp")
				|| fileSuffix.endsWith(".amr") || fileSuffix.endsWith(".mid")) { // 音频
			temp_dir = "/voice/" + fileNameID + "/";
		} else if (fileSuffix.endsWith(".mp4") || fileSuffix.endsWith(".mpeg") || fileSuffix.endsWith(".3gp")) { // 视频
			temp_dir = "/video/" + fileNameID + "/";
		} else { // 其他
			temp_dir = "/Other/" + fileNameID + "/";
		}

		dirFile = new File(getBasePath(), temp_dir);
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				throw new IOException(String.format(
						"%s cannot be created!", dirFile.toString()));
			}
		}
		if (!dirFile.isDirectory()) {
			throw new IOException(String.format(
					"%s is not a directory!", dirFile.toString()));
		}

		return dirFile;
	}


	/**
	 * Puts files under base/tmp/<kind>/ with no date level, so everything of one kind shares a
	 * single folder. The kind names match getFilePath.
	 */
	public static File getFileTmpPath(String filename) throws IOException {
		File dirFile = null;

		Date nowDate = new Date();
		String dateString = DateTimeHelper.formatDateYYYYMMdd(nowDate);

		String fileSuffix = filename.toLowerCase();
		String temp_dir = "/tmp/Other/";
		if (fileSuffix.endsWith(".jpg") || fileSuffix.endsWith(".bmp") || fileSuffix.endsWith(".gif")
				|| fileSuffix.endsWith(".jpeg") || fileSuffix.endsWith(".png")) {  // 照片
			temp_dir = "/tmp/photo/";
		} else if (fileSuffix.endsWith(".txt")) {  // 文本
			temp_dir = "/tmp/Other/";
		} else if (fileSuffix.endsWith(".mp3") || fileSuffix.endsWith(".wav") || fileSuffix.endsWith(".3gpp")
				|| fileSuffix.endsWith(".amr") || fileSuffix.endsWith(".mid")) { // 音频
			temp_dir = "/tmp/voice/";
		} else if (fileSuffix.endsWith(".mp4") || fileSuffix.endsWith(".mpeg") || fileSuffix.endsWith(".3gp")) { // 视频
			temp_dir = "/tmp/video/";
		} else { // 其他
			temp_dir = "/tmp/Other/";
		}

		dirFile = new File(getBasePath(), temp_dir);
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				throw new IOException(String.format(
						"%s cannot be created!", dirFile.toString()));
			}
		}
		if (!dirFile.isDirectory()) {
			throw new IOException(String.format(
					"%s is not a directory!", dirFile.toString()));
		}

		return dirFile;
	}

	/**
	 * Result of filePush: path is relative to the base folder and begins with "/", and type is one
	 * of the FILE_TYPE_ codes; desc is never written by this class.
	 */
	public static class FileAttribute {
		public FileAttribute(int type, String path) {
			this.type = type;
			this.path = path;
		}

		public String path = "";

        public int type = -1;
        
        public String desc = "";
	}

	/**
	 * A type of FILE_TYPE_UNKNOWN is replaced by the one derived from the extension. A path
	 * already inside the base folder is not copied; its relative form is returned. Otherwise the
	 * file is copied to /<kind>/<date>/<millis>.<suffix> under the base folder, keeping the
	 * suffix's case, so "/sdcard/DCIM/a.JPG" becomes "/photo/<date>/<millis>.JPG". Null means the
	 * type has no copy branch or the copy failed.
	 */
	public static FileAttribute filePush(String path, int type) {

		if (type == FileHelper.FILE_TYPE_UNKNOWN) {
			type = getFileType(path);
		}
		int ret = type;
		String datePath = DateTimeHelper.formatDateYYYYMMdd(new Date());
		long cur = System.currentTimeMillis();
		// Holds only the extension, not a name; the new name is the current time in milliseconds.
		String filename = getFileSuffix(path);

		// This check runs before the switch, so text and unknown files inside the base folder
		// still get a result.
		if (FileHelper.isSamePrefixPath(path)) {
			return new FileAttribute(ret, FileHelper.getRelativePath(path));
		}

		Log.d(TAG, path);
		boolean copyRet = false;
		String filepath;
		switch (type) {
			case FileHelper.FILE_TYPE_PHOTO:
				filepath = "/photo/" + datePath + "/" + cur + "." + filename;
				copyRet = FileHelper.fileCopy(path, filepath);
				if (copyRet)
					return new FileAttribute(ret, filepath);
				break;
			case FileHelper.FILE_TYPE_AUDIO:
				filepath = "/voice/" + datePath + "/" + cur + "." + filename;
				copyRet = FileHelper.fileCopy(path, filepath);
				if (copyRet)
					return new FileAttribute(ret, filepath);
				break;
			case FileHelper.FILE_TYPE_VIDEO:
				filepath = "/video/" + datePath + "/" + cur + "." + filename;
				copyRet = FileHelper.fileCopy(path, filepath);
				if (copyRet)
					return new FileAttribute(ret, filepath);
				break;
			default:
				break;
		}
		return null;
	}

	/**
	 * Behaves like filePush(path, FILE_TYPE_UNKNOWN): the type always comes from the extension.
	 */
	public static FileAttribute filePush(String path) {

		int type = getFileType(path);
		int ret = type;
		String datePath = DateTimeHelper.formatDateYYYYMMdd(new Date());
		long cur = System.currentTimeMillis();
		String filename = getFileSuffix(path);

		if (FileHelper.isSamePrefixPath(path)) {
			return new FileAttribute(ret, FileHelper.getRelativePath(path));
		}

		Log.d(TAG, path);
		boolean copyRet = false;
		String filepath;
		switch (type) {
		case FileHelper.FILE_TYPE_PHOTO:
			filepath = "/photo/" + datePath + "/" + cur + "." + filename;
			copyRet = FileHelper.fileCopy(path, filepath);
			if (copyRet)
				return new FileAttribute(ret, filepath);
			break;
		case FileHelper.FILE_TYPE_AUDIO:
			filepath = "/voice/" + datePath + "/" + cur + "." + filename;
			copyRet = FileHelper.fileCopy(path, filepath);
			if (copyRet)
				return new FileAttribute(ret, filepath);
			break;
		case FileHelper.FILE_TYPE_VIDEO:
			filepath = "/video/" + datePath + "/" + cur + "." + filename;
			copyRet = FileHelper.fileCopy(path, filepath);
			if (copyRet)
				return new FileAttribute(ret, filepath);
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Both paths are absolute. A file copied into an existing directory keeps its name; otherwise
	 * destpath is the target file, its parents are created and any old content is replaced because
	 * FileOutputStream truncates. A directory is copied entry by entry through recursion, stopping
	 * at the first failure. Returns false when the source is missing, and true for a source that
	 * is neither a file nor a directory.
	 */
	public static boolean fileCopyUseAbsPath(String srcpath, String destpath) {
		String path = srcpath;
		String dest = destpath;

		File file = new File(path);
		if (!file.exists()) {
			Log.d(TAG, "fileCopy:" + path);
			return false;
		}

		File to = new File(dest);

		if (file.isFile()) {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			if (to.isDirectory()) {
				try {
					fis = new FileInputStream(file);
					File destFile = new File(to, file.getName());
					fos = new FileOutputStream(destFile);
					copyStream(fis, fos);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} finally {
					try {
						if (fis != null)
							fis.close();
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}

			} else {
				try {
					fis = new FileInputStream(file);
					if (!to.exists()) {
						File dirFile = to.getParentFile();
						if(dirFile != null){
							if (!dirFile.exists()) {
								dirFile.mkdirs();
							}
						}
						to.createNewFile();
					}
					fos = new FileOutputStream(to);
					copyStream(fis, fos);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} finally {
					try {
						if (fis != null)
							fis.close();
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
			}

		} else if (file.isDirectory()) {
			if (!to.exists()) {
				try {
					File dirFile = to.getParentFile();
					if(dirFile != null){
						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}
					}
					if (!to.mkdirs()) {
						throw new IOException(String.format(
								"%s cannot be created!", to.toString()));
					}
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}

			}
			// Each child path is built from the current source and destination, so nested folders
			// are recreated level by level.
			String[] filelist = file.list();

			for (int i = 0; i < filelist.length; i++) {
				if (!fileCopyUseAbsPath(file.getPath() + "/" + filelist[i],
						to.getPath() + "/" + filelist[i]))
					return false;
			}
		}
		return true;

	}

	/**
	 * Same rules as fileCopyUseAbsPath, but destpath is relative to getBasePath. The recursive
	 * call passes the relative destpath extended by each entry name, so every level is resolved
	 * against the base folder again. If getBasePath throws, the copy returns false.
	 */
	public static boolean fileCopy(String srcpath, String destpath) {
		String path = srcpath;

		File file = new File(path);
		if (!file.exists()) {
			Log.d(TAG, "fileCopy:" + path);
			return false;
		}

		File to;
		try {
			to = new File(getBasePath(), destpath);
			if (file.isFile()) {
				FileInputStream fis = null;
				FileOutputStream fos = null;
				if (to.isDirectory()) {
					try {
						fis = new FileInputStream(file);
						File destFile = new File(to, file.getName());
						fos = new FileOutputStream(destFile);
						copyStream(fis, fos);
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					} finally {
						try {
							if (fis != null)
								fis.close();
							if (fos != null)
								fos.close();
						} catch (IOException e) {
							e.printStackTrace();
							return false;
						}
					}

				} else {
					try {
						fis = new FileInputStream(file);
						if (!to.exists()) {
							File dirFile = to.getParentFile();
							if(dirFile != null){
								if (!dirFile.exists()) {
									dirFile.mkdirs();
								}
							}
							to.createNewFile();
						}
						fos = new FileOutputStream(to);
						copyStream(fis, fos);
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					} finally {
						try {
							if (fis != null)
								fis.close();
							if (fos != null)
								fos.close();
						} catch (IOException e) {
							e.printStackTrace();
							return false;
						}
					}
				}

			} else if (file.isDirectory()) {
				if (!to.exists()) {
					try {
						File dirFile = to.getParentFile();
						if(dirFile != null){
							if (!dirFile.exists()) {
								dirFile.mkdirs();
							}
						}
						if (!to.mkdirs()) {
							throw new IOException(String.format(
									"%s cannot be created!", to.toString()));
						}
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}

				}
				String[] filelist = file.list();

				for (int i = 0; i < filelist.length; i++) {
					if (!fileCopy(file.getPath() + "/" + filelist[i], destpath + "/" + filelist[i]))
						return false;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Neither stream is flushed or closed here; the
	 * callers close both in their finally blocks.
	 */
	private static void copyStream(InputStream in, FileOutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * Removes a tree depth-first, because File.delete fails on a directory that still has entries.
	 * The individual delete results are ignored, so any non-null argument returns true, including
	 * a missing file.
	 */
	public static boolean delete(File file) {
		if (file == null) {
			return false;
		}

		if (file.isFile()) {
			file.delete();
		}

		else if (file.isDirectory()) {
			File[] filelist = file.listFiles();
			// listFiles returns null on an I/O error; then only a direct delete is attempted.
			if (filelist == null || filelist.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < filelist.length; i++) {
					FileHelper.delete(filelist[i]);
				}
				file.delete();
			}

		}
		return true;
	}

	/**
	 * Decodes twice: the first pass with inJustDecodeBounds reads only the size. The sample factor
	 * is the long side divided by its limit, truncated: a 4000x3000 photo gives 4000/1200 = 3.33,
	 * so 3. Only landscape images wider than 1200 or portrait images taller than 1600 are reduced;
	 * a square image is decoded at full size whatever its dimensions.
	 */
	public static Bitmap compressImageWH(String srcPath)
	{
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 1600f;// 高度上限
		float ww = 1200f;// 宽度上限
		int be = 1;
		if (w > h && w > ww)
		{
			be = (int) (newOpts.outWidth / ww);
		}
		else if (w < h && h > hh)
		{
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		// 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}
	
	/**
	 * size is a target in kilobytes. The picture is fully decoded and encoded at JPEG quality 100
	 * to measure it; rate is the integer ratio to the target, so re-encoding happens only at twice
	 * the target or more. Quality starts at 100/rate, but the loop first tests the quality-100
	 * bytes, so the first re-encode uses that value lowered by one step. Example: 900 KB against
	 * 200 gives rate 4 and quality 25, then tries 15 and, if needed, 10. The result is the last
	 * JPEG decoded again at the original dimensions.
	 */
	public static Bitmap compressImage(String path, int size) {
        ByteArrayOutputStream baos = null;
        Bitmap bitmap = null;
        int rate = 0;

        if (size <= 0) {
            return null;
        }
        baos = new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        rate = (baos.toByteArray().length) / (size * 1024);

        if (rate > 1) {
            int quality = 100 / rate;
            while (baos.toByteArray().length / 1024 > size) {
                baos.reset();
                // Steps down by 10 while above 20 and by 5 while above 10, so 22 goes to 12 and
                // then 7.
                if (quality > 20) {
                    quality = quality - 10;
                } else if (quality > 10) {
                    quality = quality - 5;
                } else {
                    break;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        Bitmap result = BitmapFactory.decodeStream(isBm, null, null);
        return result;
    }

	/**
	 * Writes the bitmap as a quality-100 JPEG, replacing any file at that path. The parent folder
	 * is not created, so a missing folder makes FileOutputStream throw FileNotFoundException.
	 */
	public static void saveFile(Bitmap bm, String filename) throws Exception {
		File myCaptureFile = new File(filename);
		if (myCaptureFile.exists())
			myCaptureFile.delete();
		myCaptureFile = new File(filename);

		BufferedOutputStream bos = new BufferedOutputStream
				(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}

}
