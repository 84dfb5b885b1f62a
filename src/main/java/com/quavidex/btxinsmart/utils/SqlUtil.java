/*
 * Static helpers that read and write the app's SQLite tables through the DatabaseHelper singleton,
 * plus two calls that read or delete entries in the device's MediaStore audio list. The tables are
 * searchhistory (tags), musiclist (tracks keyed by playUrl and a playlist number, with playlist 0
 * used by addToFav and isFavor), channel (hz strings), playlist (names with numbers) and
 * devicelist (rows keyed by MAC with name, xy and rgb). Most insert methods first query for a
 * matching row and insert only when none is found, so a repeated call adds nothing. Methods
 * without a Context parameter take one from the application instance, and list-filling queries
 * clear the caller's list before refilling and returning it.
 */
package com.quavidex.btxinsmart.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.btaudi.utils.SongsComparator;
import com.quavidex.btxinsmart.btaudio.bean.DeviceInfo;
import com.quavidex.btxinsmart.btaudio.bean.MusicInfo;
import com.quavidex.btxinsmart.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class SqlUtil {

	/**
	 * Adds the tag only when no searchhistory row has it yet; calling twice with "rock" leaves a
	 * single row.
	 */
	public static void insertHistory(Context context, String tag) {
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		Cursor cursor = mDB.rawQuery("select * from searchhistory where tag = ?", new String[] { tag });
		boolean toFirst = cursor.moveToFirst();
		if (!toFirst) {
			ContentValues values = new ContentValues();
			values.put("tag", tag);
			mDB.insert("searchhistory", null, values);
		}
		cursor.close();
	}

	public static void deleteHistory(Context context) {
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		// A null where clause makes the delete remove every search history row.
		instance.getWritableDatabase().delete("searchhistory", null, null);
	}

	/**
	 * Empties the caller's list first, then appends each stored tag in cursor order and returns
	 * that same list object.
	 */
	public static ArrayList<String> queryHistory(Context context, ArrayList<String> taglist) {
		taglist.clear();
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		Cursor cursor = instance.getWritableDatabase().rawQuery("select * from searchhistory", null);
		boolean toFirst = cursor.moveToFirst();
		while (toFirst) {
			String tag = cursor.getString(cursor.getColumnIndex("tag"));
			taglist.add(tag);
			toFirst = cursor.moveToNext();
		}
		cursor.close();
		return taglist;
	}

	/**
	 * Stores the track in playlist 0, using its URL as the key; if that URL is already in playlist
	 * 0 nothing is written.
	 */
	public static void addToFav(Context context, MusicInfo musicInfo) {
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		Cursor cursor = mDB.query("musiclist", null, "playUrl=? and playlist=0", new String[] { musicInfo.getUrl() }, null, null, null);
		boolean exists = cursor.moveToFirst();
		ContentValues values = new ContentValues();
		if (!exists) {
			values.put("title", musicInfo.getName());
			values.put("artist", musicInfo.getArtist());
			values.put("playUrl", musicInfo.getUrl());
			values.put("_id", musicInfo.get_Id());
			values.put("albumId", musicInfo.getAlbumId());
			values.put("duration", musicInfo.getDuration());
			values.put("playlist", 0);
			mDB.insert("musiclist", null, values);
		}
		cursor.close();
	}

	/**
	 * A null track returns without touching the database; because the existence check includes the
	 * playlist number, one URL can be stored once in each playlist.
	 */
	public static void addToPlayFav(Context context, MusicInfo musicInfo) {
		if (musicInfo == null) {
			return;
		}
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		// The playlist number is concatenated into the where clause while the URL is bound as an
		// argument.
		Cursor cursor = mDB.query("musiclist", null, "playUrl=? and playlist=" + musicInfo.getPlaylist(), new String[] { musicInfo.getUrl() }, null, null, null);
		boolean exists = cursor.moveToFirst();
		ContentValues values = new ContentValues();
		if (!exists) {
			values.put("title", musicInfo.getName());
			values.put("artist", musicInfo.getArtist());
			values.put("playUrl", musicInfo.getUrl());
			values.put("_id", musicInfo.get_Id());
			values.put("albumId", musicInfo.getAlbumId());
			values.put("duration", musicInfo.getDuration());
			values.put("playlist", musicInfo.getPlaylist());
			mDB.insert("musiclist", null, values);
		}
		cursor.close();
	}

	/**
	 * True when the track's URL has a row in playlist 0; a null track gives false without a query.
	 */
	public static boolean isFavor(Context context, MusicInfo musicInfo) {
		if (musicInfo == null) {
			return false;
		}
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		Cursor cursor = mDB.query("musiclist", null, "playUrl=? and playlist=0", new String[] { musicInfo.getUrl() }, null, null, null);
		boolean favor = cursor.moveToFirst();
		cursor.close();
		return favor;
	}

	/**
	 * Null or empty text returns false before any query runs.
	 */
	public static boolean isFavChannel(Context context, String hz) {
		if (TextUtils.isEmpty(hz)) {
			return false;
		}
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		Cursor cursor = mDB.query("channel", null, "hz=?", new String[] { hz }, null, null, null);
		boolean favor = cursor.moveToFirst();
		cursor.close();
		return favor;
	}

	@SuppressLint("DefaultLocale")
	public static List<MusicInfo> search(Context context, List<MusicInfo> musicInfo) {
		musicInfo.clear();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		boolean isFirst = cursor.moveToFirst();
		while (isFirst) {
			String name = cursor.getString(cursor.getColumnIndex(Media.TITLE));
			String url = cursor.getString(cursor.getColumnIndex(Media.DATA));
			int duration = cursor.getInt(cursor.getColumnIndex(Media.DURATION));
			String artist = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
			long id = cursor.getLong(cursor.getColumnIndex(Media._ID));
			long albumId = cursor.getInt(cursor.getColumnIndex(Media.ALBUM_ID));
			// Keeps only paths that contain a dot and don't end in ".mp4": "/m/a.mp3" is kept,
			// "/m/clip.mp4" and "/m/noext" are dropped.
			if (!url.endsWith(".mp4") && url.contains(".")) {
				musicInfo.add(new MusicInfo(name, artist, url, duration, id, albumId, 0L));
			}
			getImage(cursor);
			isFirst = cursor.moveToNext();
		}
		cursor.close();
		Collections.sort(musicInfo, new SongsComparator());
		return musicInfo;
	}

	/**
	 * Each element goes through the single-track overload, so each keeps its own playlist number
	 * and null elements are skipped.
	 */
	public static void addToPlayFav(Context context, List<MusicInfo> musicInfo) {
		for (MusicInfo info : musicInfo) {
			addToPlayFav(context, info);
		}
	}

	/**
	 * Each element is added to playlist 0 through the single-track overload, which skips URLs
	 * already there.
	 */
	public static void addToFav(Context context, List<MusicInfo> musicInfo) {
		for (MusicInfo info : musicInfo) {
			addToFav(context, info);
		}
	}

	private static void getImage(Cursor cursor) {
	}

	/**
	 * Reads the whole musiclist table and filters in Java, keeping rows whose playlist equals
	 * playList; the caller's list is cleared first and returned.
	 */
	public static List<MusicInfo> queryFav(Context context, List<MusicInfo> musicInfo, long playList) {
		musicInfo.clear();
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		Cursor cursor = instance.getWritableDatabase().query("musiclist", null, null, null, null, null, null);
		boolean isFirst = cursor.moveToFirst();
		while (isFirst) {
			// The MediaStore constants resolve to "title", "duration", "artist" and "_id", the
			// same column names the add methods write.
			String name = cursor.getString(cursor.getColumnIndex(Media.TITLE));
			String url = cursor.getString(cursor.getColumnIndex("playUrl"));
			int duration = cursor.getInt(cursor.getColumnIndex(Media.DURATION));
			String artist = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
			long id = cursor.getLong(cursor.getColumnIndex(Media._ID));
			long albumId = cursor.getInt(cursor.getColumnIndex("albumId"));
			long playlist = cursor.getInt(cursor.getColumnIndex("playlist"));
			if (playlist == playList) {
				musicInfo.add(new MusicInfo(name, artist, url, duration, id, albumId, playlist));
			}
			isFirst = cursor.moveToNext();
		}
		cursor.close();
		return musicInfo;
	}

	/**
	 * Clears the caller's list, then appends the hz value of each channel row and returns the same
	 * list.
	 */
	public static List<String> queryFavChannel(Context context, List<String> all_hz) {
		all_hz.clear();
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		Cursor cursor = mDB.query("channel", null, null, null, null, null, null);
		boolean isFirst = cursor.moveToFirst();
		while (isFirst) {
			String hz = cursor.getString(cursor.getColumnIndex("hz"));
			all_hz.add(hz);
			isFirst = cursor.moveToNext();
		}
		cursor.close();
		return all_hz;
	}

	/**
	 * Empty entries are skipped and each other hz is inserted unless already stored; for ["101.1",
	 * "", "101.1"] the first is inserted, the blank skipped and the repeat found and ignored.
	 */
	public static void addToHz(Context context, ArrayList<String> favChannel) {
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		for (int i = 0; i < favChannel.size(); i++) {
			String hz = favChannel.get(i);
			if (!TextUtils.isEmpty(hz)) {
				Cursor cursor = mDB.query("channel", null, "hz=? ", new String[] { hz }, null, null, null);
				boolean exists = cursor.moveToFirst();
				ContentValues values = new ContentValues();
				if (!exists) {
					values.put("hz", hz);
					mDB.insert("channel", null, values);
				}
				cursor.close();
			}
		}
	}

	/**
	 * Returns the platform value of the first album row (isAlbum = 1) with this albumId, or 0 when
	 * there is none.
	 */
	public static int queryPlatform(Context context, String albumId) {
		int platform = 0;
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		Cursor cursor = mDB.rawQuery("select * from musiclist where albumId=? and isAlbum = 1", new String[] { albumId });
		boolean toFirst = cursor.moveToFirst();
		if (toFirst) {
			platform = cursor.getInt(cursor.getColumnIndex("platform"));
		}
		cursor.close();
		return platform;
	}

	/**
	 * Removes only album rows; rows with the same albumId but isAlbum not 1 stay.
	 */
	public static void deleteAlbum(Context context, String albumId) {
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		mDB.delete("musiclist", "albumId=? and isAlbum = 1", new String[] { albumId });
	}

	/**
	 * Deletes every row with this URL, whatever playlist it belongs to.
	 */
	public static void deleteTrack(Context context, String playUrl) {
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		mDB.delete("musiclist", "playUrl=?", new String[] { playUrl });
	}

	/**
	 * Deletes the URL only from the given playlist, leaving copies in other playlists.
	 */
	public static void deleteFavTrack(Context context, String playUrl, long playlist) {
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		mDB.delete("musiclist", "playUrl=? and playlist =" + playlist, new String[] { playUrl });
	}

	/**
	 * Removes all non-album rows (isAlbum=0) and keeps album rows.
	 */
	public static void deleteAllCollect(Context context) {
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		instance.getWritableDatabase().delete("musiclist", "isAlbum=0", null);
	}

	/**
	 * Returns true only when no playlist with this name existed and a row was inserted; the number
	 * is not checked for duplicates.
	 */
	public static boolean insertPlaylist(Context context, int num, String name) {
		boolean inserted = false;
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		Cursor cursor = mDB.rawQuery("select * from playlist where name=?", new String[] { name });
		boolean toFirst = cursor.moveToFirst();
		if (toFirst) {
			cursor.close();
		} else {
			ContentValues values = new ContentValues();
			values.put("num", num);
			values.put("name", name);
			mDB.insert("playlist", null, values);
			cursor.close();
			inserted = true;
		}
		return inserted;
	}

	/**
	 * Acts on the MediaStore audio list, not on the app's own musiclist table.
	 */
	public static void delLocationMusic(Context context, MusicInfo musicInfo) {
		// The _data column is matched against the track's URL, which search fills from that same
		// column.
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] { musicInfo.getUrl() });
	}

	/**
	 * The number is turned into a string so it can be bound as a selection argument; every row
	 * with that num is removed.
	 */
	public static void deletePlaylist(Context context, int num) {
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		mDB.delete("playlist", "num=?", new String[] { "" + num });
	}

	/**
	 * Null or empty hz is ignored, so no delete runs.
	 */
	public static void deleteChannel(Context context, String hz) {
		if (!TextUtils.isEmpty(hz)) {
			DatabaseHelper instance = DatabaseHelper.getInstance(context);
			SQLiteDatabase mDB = instance.getWritableDatabase();
			mDB.delete("channel", "hz=?", new String[] { hz });
		}
	}

	/**
	 * Maps each playlist name to its number in cursor order; if two rows share a name, the later
	 * number replaces the value while the key keeps its first position.
	 */
	public static LinkedHashMap<String, Integer> queryPlaylist(Context context) {
		LinkedHashMap<String, Integer> hmName = new LinkedHashMap<String, Integer>();
		DatabaseHelper instance = DatabaseHelper.getInstance(context);
		SQLiteDatabase mDB = instance.getWritableDatabase();
		Cursor cursor = mDB.query("playlist", null, null, null, null, null, null);
		boolean toFirst = cursor.moveToFirst();
		while (toFirst) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int num = cursor.getInt(cursor.getColumnIndex("num"));
			hmName.put(name, num);
			toFirst = cursor.moveToNext();
		}
		cursor.close();
		return hmName;
	}

	/**
	 * Returns the name of the first playlist row with this number, or null when none matches.
	 */
	public static String queryPlaylistName(int playlist) {
		String name = null;
		DatabaseHelper instance = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase mDB = instance.getWritableDatabase();
		Cursor cursor = mDB.query("playlist", null, "num=?", new String[] { "" + playlist }, null, null, null);
		boolean toFirst = cursor.moveToFirst();
		if (toFirst) {
			name = cursor.getString(cursor.getColumnIndex("name"));
			cursor.moveToNext();
		}
		cursor.close();
		return name;
	}

	/**
	 * Stores MAC and name only when the MAC is not yet in devicelist; an existing row keeps its
	 * old name, which updateName changes.
	 */
	public static void insertDevice(BluetoothDevice deviceInfo) {
		DatabaseHelper instance = DatabaseHelper.getInstance(getApplicationContext());
		Cursor cursor = instance.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[] { deviceInfo.getAddress() });
		SQLiteDatabase mDB = instance.getWritableDatabase();
		boolean toFirst = cursor.moveToFirst();
		if (!toFirst) {
			ContentValues values = new ContentValues();
			values.put("mac", deviceInfo.getAddress());
			values.put("name", deviceInfo.getName());
			mDB.insert("devicelist", null, values);
		}
		cursor.close();
	}

	/**
	 * Supplies the application context for the methods that take no Context parameter.
	 */
	private static Context getApplicationContext() {
		return CSmartApplication.getInstance().getApplicationContext();
	}

	/**
	 * The loop overwrites the result per match, so the DeviceInfo comes from the last row with
	 * this MAC; null when there is none.
	 */
	public static DeviceInfo queryDevice(String mac) {
		DeviceInfo mDeviceInfo = null;
		DatabaseHelper instance = DatabaseHelper.getInstance(getApplicationContext());
		Cursor cursor = instance.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[] { mac });
		boolean toFirst = cursor.moveToFirst();
		while (toFirst) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			mDeviceInfo = new DeviceInfo(mac, name);
			toFirst = cursor.moveToNext();
		}
		cursor.close();
		return mDeviceInfo;
	}

	/**
	 * True when at least one devicelist row has this MAC.
	 */
	public static boolean queryDeviceExist(String mac) {
		DatabaseHelper instance = DatabaseHelper.getInstance(getApplicationContext());
		Cursor cursor = instance.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[] { mac });
		boolean toFirst = cursor.moveToFirst();
		cursor.close();
		return toFirst;
	}

	public static void deleteDevice(String mac) {
		DatabaseHelper instance = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase mDB = instance.getWritableDatabase();
		mDB.delete("devicelist", "mac=?", new String[] { mac });
	}

	/**
	 * Updates the name on every row with this MAC; an unknown MAC changes nothing.
	 */
	public static void updateName(String mac, String name) {
		DatabaseHelper instance = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase mDB = instance.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		mDB.update("devicelist", values, "mac= ?", new String[] { mac });
	}

	/**
	 * Updates the xy value on every row with this MAC; with no row nothing is stored and queryXY
	 * keeps returning its default.
	 */
	public static void updateXY(String mac, String xy) {
		DatabaseHelper instance = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase mDB = instance.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("xy", xy);
		mDB.update("devicelist", values, "mac= ?", new String[] { mac });
	}

	/**
	 * Updates the rgb value on every row with this MAC; an unknown MAC changes nothing.
	 */
	public static void updateRGB(String mac, String rgb) {
		DatabaseHelper instance = DatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase mDB = instance.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("rgb", rgb);
		mDB.update("devicelist", values, "mac= ?", new String[] { mac });
	}

	/**
	 * Returns rgb from the last matching row; null when no row matches or the column is empty.
	 */
	public static String queryDeviceRgb(String mac) {
		String rgb = null;
		DatabaseHelper instance = DatabaseHelper.getInstance(getApplicationContext());
		Cursor cursor = instance.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[] { mac });
		boolean toFirst = cursor.moveToFirst();
		while (toFirst) {
			rgb = cursor.getString(cursor.getColumnIndex("rgb"));
			toFirst = cursor.moveToNext();
		}
		cursor.close();
		return rgb;
	}

	/**
	 * "206,206" is returned for a null or empty MAC or when no row matches; a matching row with a
	 * null xy column yields null instead.
	 */
	public static String queryXY(String mac) {
		String xy = "206,206";
		if (mac == null || mac.equals("")) return xy;
		DatabaseHelper instance = DatabaseHelper.getInstance(getApplicationContext());
		Cursor cursor = instance.getWritableDatabase().rawQuery("select * from devicelist where mac=?", new String[] { mac });
		boolean toFirst = cursor.moveToFirst();
		while (toFirst) {
			xy = cursor.getString(cursor.getColumnIndex("xy"));
			toFirst = cursor.moveToNext();
		}
		cursor.close();
		return xy;
	}
}
