/*
 * Opens the app's SQLite database through ORMLite, builds its tables on first run, and migrates
 * them when the stored schema version is older. It also hands out one cached DAO per record type.
 * onUpgrade reuses onCreate and the DAO getters, so both must work on the database while it is
 * being upgraded. FavoriteDao and SharedDao take the Dao returned by getFavoriteDao and
 * getSharedDao as their first argument.
 */
package com.zenvomex.pregnant.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zenvomex.helper.FileHelper;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Doc;
import com.zenvomex.pregnant.data.Favorite;
import com.zenvomex.pregnant.data.Shared;
import com.zenvomex.pregnant.record.FetalMovement;
import com.zenvomex.pregnant.record.Note;
import com.zenvomex.pregnant.record.Physique;
import com.zenvomex.schedule.Schedule;

import java.util.ArrayList;
import java.util.List;

public class DaoHelper extends OrmLiteSqliteOpenHelper {

	private static String TAG = DaoHelper.class.getSimpleName();

	// DAO objects, created lazily by the getters below
	private Dao<Schedule, Integer> mScheduleDao = null;
	private Dao<FetalMovement, Integer> mFetalMovementDao = null;
	private Dao<Favorite, Integer> mFavoriteDao = null;
	private Dao<Shared, Integer> mSharedDao = null;
	private Dao<Physique, Integer> mPhysiqueDao = null;
	private Dao<Note, Integer> mNoteDao = null;

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
	 * version as oldVersion and this value as newVersion.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * The database lives at the path from FileHelper rather than under a bare name, and it uses
	 * the default cursor factory.
	 */
	public DaoHelper(Context context) {
		super(context, FileHelper.getDBPath(), null, DATABASE_VERSION);
	}

	/**
	 * Creates the seven tables in order. Any SQL error is logged and swallowed, so tables created
	 * before the failure remain and the caller sees no exception.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Favorite.class);
			TableUtils.createTable(connectionSource, Shared.class);
			TableUtils.createTable(connectionSource, Note.class);
			TableUtils.createTable(connectionSource, Schedule.class);
			TableUtils.createTable(connectionSource, FetalMovement.class);
			TableUtils.createTable(connectionSource, Physique.class);
			TableUtils.createTable(connectionSource, Ad.class);
		} catch (SQLException e) {
			Log.e(DaoHelper.class.getName(), "failed create UsersEntity table", e);
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks one migration path from the old and new versions. For example, 2 to 4 takes the
	 * data-keeping branch, while 1 to 4 takes the last branch, which drops the tables and rebuilds
	 * them empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Going from version 1 or lower to exactly 2 discards the rows of the dropped tables
			// and rebuilds through onCreate.
			if (oldVersion <= 1 && newVersion == 2) {
				TableUtils.dropTable(connectionSource, Doc.class, true);
				TableUtils.dropTable(connectionSource, Schedule.class, true);
				TableUtils.dropTable(connectionSource, FetalMovement.class, true);
				TableUtils.dropTable(connectionSource, Physique.class, true);
				onCreate(database, connectionSource);
			} else if (oldVersion == 2 && newVersion >= 3) {
				// carry old rows over into the recreated tables
				List<Note> noteList = new ArrayList<Note>();
				// Old rows must be read before the drop that follows. Reversing these steps would
				// lose them. createOrUpdate then reinserts each row through the cached DAO.
				Note.loadOldDBData(database, noteList);
				TableUtils.dropTable(connectionSource, Note.class, true);
				TableUtils.createTable(connectionSource, Note.class);
				Dao<Note, Integer> nd = this.getNoteDao();
				for (Note note : noteList) {
					nd.createOrUpdate(note);
				}
				
				List<Physique> physiqueList = new ArrayList<Physique>();
				Physique.loadOldDBData(database, physiqueList);
				TableUtils.dropTable(connectionSource, Physique.class, true);
				TableUtils.createTable(connectionSource, Physique.class);
				Dao<Physique, Integer> pd = this.getPhysiqueDao();
				for (Physique physique : physiqueList) {
					pd.createOrUpdate(physique);
				}
				
				List<Schedule> scheduleList = new ArrayList<Schedule>();
				Schedule.loadOldDBData(database, scheduleList);
				TableUtils.dropTable(connectionSource, Schedule.class, true);
				TableUtils.createTable(connectionSource, Schedule.class);
				Dao<Schedule, Integer> sd = this.getScheduleDao();
				for (Schedule schedule : scheduleList) {
					sd.createOrUpdate(schedule);
				}
				
				List<FetalMovement> fetalMovementList = new ArrayList<FetalMovement>();
				FetalMovement.loadOldDBData(database, fetalMovementList);
				TableUtils.dropTable(connectionSource, FetalMovement.class, true);
				TableUtils.createTable(connectionSource, FetalMovement.class);
				Dao<FetalMovement, Integer> fd = this.getFetalMovementDao();
				for (FetalMovement fetalMovement : fetalMovementList) {
					fd.createOrUpdate(fetalMovement);
				}
				
				// Favorite is created new rather than dropped and recreated, then filled from
				// whatever rows loadOldDBData collects.
				TableUtils.createTable(connectionSource, Favorite.class);
				List<Favorite> favoriteList = new ArrayList<Favorite>();
				Favorite.loadOldDBData(database, favoriteList);
				Dao<Favorite, Integer> fd2 = this.getFavoriteDao();
				for (Favorite favorite : favoriteList) {
					fd2.createOrUpdate(favorite);
				}
				
				// The old doc table is removed by raw SQL using its table name, and the new Shared
				// table starts empty.
				String sql = " DROP TABLE IF EXISTS " + "doc" + " ";
				database.execSQL(sql);
				TableUtils.createTable(connectionSource, Shared.class);
			} else if (oldVersion < 2 && newVersion >= 3) {
				// Schemas older than 2 that jump to 3 or later keep no data: the tables are
				// dropped and onCreate rebuilds all of them.
				TableUtils.dropTable(connectionSource, Doc.class, true);
				TableUtils.dropTable(connectionSource, Note.class, true);
				TableUtils.dropTable(connectionSource, Schedule.class, true);
				TableUtils.dropTable(connectionSource, FetalMovement.class, true);
				TableUtils.dropTable(connectionSource, Physique.class, true);
				onCreate(database, connectionSource);
			}
		} catch (SQLException e) {
			Log.e(DaoHelper.class.getName(), "failed create db", e);
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Each getter creates its DAO on the first call and returns the same instance after that.
	 * onUpgrade relies on these getters while migrating.
	 */
	public Dao<Note, Integer> getNoteDao() throws java.sql.SQLException {
		if (mNoteDao == null) {
			mNoteDao = getDao(Note.class);
		}
		return mNoteDao;
	}

	public Dao<Schedule, Integer> getScheduleDao() throws SQLException, java.sql.SQLException {
		if (mScheduleDao == null) {
			mScheduleDao = getDao(Schedule.class);
		}
		return mScheduleDao;
	}

	public Dao<FetalMovement, Integer> getFetalMovementDao() throws SQLException, java.sql.SQLException {
		if (mFetalMovementDao == null) {
			mFetalMovementDao = getDao(FetalMovement.class);
		}
		return mFetalMovementDao;
	}

	public Dao<Favorite, Integer> getFavoriteDao() throws SQLException, java.sql.SQLException {
		if (mFavoriteDao == null) {
			mFavoriteDao = getDao(Favorite.class);
		}
		return mFavoriteDao;
	}

	public Dao<Shared, Integer> getSharedDao() throws SQLException, java.sql.SQLException {
		if (mSharedDao == null) {
			mSharedDao = getDao(Shared.class);
		}
		return mSharedDao;
	}

	public Dao<Physique, Integer> getPhysiqueDao() throws java.sql.SQLException {
		if (mPhysiqueDao == null) {
			mPhysiqueDao = getDao(Physique.class);
		}
		return mPhysiqueDao;
	}

}
