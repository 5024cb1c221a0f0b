/*
 * Stores devices, their share entries and their custom settings in three SQLite tables (device,
 * deviceshare, devicecustom), using one helper owned by each DAO instance. Writes turn a pojo into
 * ContentValues or bound SQL arguments. Reads run a parameterised select and copy each cursor row,
 * by column name, into a new pojo. Most methods call close() when done, so the next
 * getReadableDatabase or getWritableDatabase call reopens the database, and one DAO can serve many
 * calls in sequence. Lookups that expect one row return the first match or null, and list queries
 * return an empty list when nothing matches.
 */
package com.welvero.jds.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvero.jds.pojo.Device;
import com.welvero.jds.pojo.DeviceCustom;
import com.welvero.jds.pojo.DeviceShare;

import java.util.ArrayList;
import java.util.List;

public class DeviceDAO {
	/**
	 * Every method uses this helper. Closing it after a call does not end the DAO, because the
	 * next database request on the helper opens the database again.
	 */
	SqlLiteOpenHelper openHelper;

	/**
	 * Builds the helper here but opens no database; the first query or write does that.
	 */
	public DeviceDAO(Context context) {
		openHelper = new SqlLiteOpenHelper(context);
	}

	public void close() {
		openHelper.close();
	}

	/**
	 * Stores name, gvc and rename but not _id, so the table supplies that column. Returns the row
	 * id from SQLiteDatabase.insert, which is -1 when the insert fails rather than an exception.
	 */
	public long insertDevice(Device device) {
		SQLiteDatabase sqlLiteDatabase = openHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("name", device.getName());
		value.put("gvc", device.getGvc());
		value.put("rename", device.getRename());
		long result = sqlLiteDatabase.insert("device", null, value);
		// Closes through the helper so no handle stays open between calls; the next call reopens
		// it.
		close();
		return result;
	}

	/**
	 * Removes every device row whose name equals the argument, not only the first. The name is a
	 * bound argument, so quotes in it need no escaping.
	 */
	public void deleteDeviceNameByName(String name) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String where = "name=?";
		db.execSQL("delete from device where " + where, new String[] { name });
		close();
	}

	/**
	 * Reads every device row into a new Device object, in the order the query returns them; an
	 * empty table gives an empty list.
	 */
	public List<Device> deviceList() {
		List<Device> devicelist = new ArrayList<Device>();
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cusor = db.rawQuery("select * from device", null);
		try {
			while (cusor.moveToNext()) {
				Device device = new Device();
				device.setId(cusor.getInt(cusor.getColumnIndex("_id")));
				device.setName(cusor.getString(cusor.getColumnIndex("name")));
				device.setGvc(cusor.getString(cusor.getColumnIndex("gvc")));
				device.setRename(cusor.getString(cusor.getColumnIndex("rename")));
				devicelist.add(device);
			}
		} catch (Exception ex) {
			// A failure while mapping a row is only printed. The caller gets the rows read before
			// the failure and cannot tell that the list is short.
			ex.printStackTrace();
		} finally {
			// In every path, including after an exception, the cursor is closed first and then the
			// helper.
			cusor.close();
			close();
		}
		return devicelist;
	}

	/**
	 * Returns the first device whose name matches, or null when none does. The loop breaks after
	 * one row, so later duplicates are ignored.
	 */
	public Device deviceByName(String name) {
		SQLiteDatabase sqliteDabase = openHelper.getReadableDatabase();
		String where = "name=?";
		Cursor cusor = sqliteDabase.rawQuery("select * from device where " + where,
				new String[] { name });
		Device device = null;
		try {
			while (cusor.moveToNext()) {
				device = new Device();
				device.setId(cusor.getInt(cusor.getColumnIndex("_id")));
				device.setName(cusor.getString(cusor.getColumnIndex("name")));
				device.setGvc(cusor.getString(cusor.getColumnIndex("gvc")));
				device.setRename(cusor.getString(cusor.getColumnIndex("rename")));
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cusor.close();
			close();
		}
		return device;
	}

	/**
	 * Records a share entry for a device under the given name. The createtime column is always
	 * stored as an empty string here, whatever the object holds.
	 */
	public long insertShard(DeviceShare devicesshard) {
		SQLiteDatabase sqlLiteDatabase = openHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("deviceid", devicesshard.getDeviceId());
		value.put("name", devicesshard.getName());
		value.put("time", devicesshard.getTime());
		value.put("power", devicesshard.getPower());
		value.put("model", devicesshard.getModel());
		value.put("temp", devicesshard.getTemp());
		value.put("spleed", devicesshard.getSpleed());
		value.put("shardpower", devicesshard.getShardpower());
		// Because of this, deviceShareByDeviceIDAndTime finds a new entry only when asked for
		// createTime "", until updateShare writes a real value.
		value.put("createtime", "");
		long result = sqlLiteDatabase.insert("deviceshare", null, value);
		close();
		return result;
	}

	/**
	 * Overwrites the settings and createtime of every deviceshare row keyed by the pair (deviceid,
	 * name) and returns how many rows changed, 0 when the pair is absent. The deviceid and name
	 * columns themselves stay as they are.
	 */
	public int updateShare(DeviceShare devicesshard) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("time", devicesshard.getTime());
		cv.put("power", devicesshard.getPower());
		cv.put("model", devicesshard.getModel());
		cv.put("temp", devicesshard.getTemp());
		cv.put("spleed", devicesshard.getSpleed());
		cv.put("shardpower", devicesshard.getShardpower());
		cv.put("createtime", devicesshard.getCreatetime());
		// Unlike most methods here, this one leaves the helper open. The deviceId becomes text by
		// concatenation (7 becomes "7") to fit the String[] bind arguments.
		return db.update("deviceshare", cv, " deviceid=? and name=?",
				new String[] { devicesshard.getDeviceId() + "", devicesshard.getName() });
	}

	/**
	 * It does not close the helper.
	 */
	public void updateShareByNameAndId(String id, String name, String power) {
		// Bind order must follow the placeholders: power fills shardpower, then id and name fill
		// the where clause. For example, ("3", "a", "1") sets shardpower to 1 on rows with
		// deviceid 3 and name a.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String where = "deviceid=? and name=?";
		db.execSQL("update deviceshare set shardpower=? where " + where,
				new String[] { power, id, name });
	}

	/**
	 * Returns the first deviceshare row for this device id and name, or null. Unlike
	 * deviceShareByTime, it does not filter on shardpower.
	 */
	public DeviceShare deviceShareByNameAndID(int id, String shardid) {
		SQLiteDatabase sqliteDabase = openHelper.getReadableDatabase();
		String where = "deviceid=? and name=? ";
		Cursor cusor = sqliteDabase.rawQuery("select * from deviceshare where " + where,
				new String[] { String.valueOf(id), shardid });
		DeviceShare dShare = null;
		try {
			while (cusor.moveToNext()) {
				dShare = new DeviceShare();
				dShare.setId(cusor.getInt(cusor.getColumnIndex("_id")));
				dShare.setName(cusor.getString(cusor.getColumnIndex("name")));
				dShare.setDeviceId(cusor.getInt(cusor.getColumnIndex("deviceid")));
				dShare.setModel(cusor.getString(cusor.getColumnIndex("model")));
				dShare.setCreatetime(cusor.getString(cusor.getColumnIndex("createtime")));
				dShare.setPower(cusor.getString(cusor.getColumnIndex("power")));
				dShare.setTime(cusor.getString(cusor.getColumnIndex("time")));
				dShare.setTemp(cusor.getString(cusor.getColumnIndex("temp")));
				dShare.setSpleed(cusor.getString(cusor.getColumnIndex("spleed")));
				// Reads shardpower as an int, while the other settings are read as strings.
				dShare.setShardpower(cusor.getInt(cusor.getColumnIndex("shardpower")));
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cusor.close();
			close();
		}
		return dShare;
	}

	/**
	 * Despite its name, this method filters only on deviceid. It returns every share entry of one
	 * device, whatever its name or shardpower.
	 */
	public List<DeviceShare> deviceShareByName(String id) {
		SQLiteDatabase sqliteDabase = openHelper.getReadableDatabase();
		String where = "deviceid=?";
		Cursor cusor = sqliteDabase.rawQuery("select * from deviceshare where " + where,
				new String[] { id });
		List<DeviceShare> shardList = new ArrayList<DeviceShare>();
		try {
			while (cusor.moveToNext()) {
				DeviceShare dShare = new DeviceShare();
				dShare.setId(cusor.getInt(cusor.getColumnIndex("_id")));
				dShare.setName(cusor.getString(cusor.getColumnIndex("name")));
				dShare.setDeviceId(cusor.getInt(cusor.getColumnIndex("deviceid")));
				dShare.setModel(cusor.getString(cusor.getColumnIndex("model")));
				dShare.setPower(cusor.getString(cusor.getColumnIndex("power")));
				dShare.setCreatetime(cusor.getString(cusor.getColumnIndex("createtime")));
				dShare.setTime(cusor.getString(cusor.getColumnIndex("time")));
				dShare.setTemp(cusor.getString(cusor.getColumnIndex("temp")));
				dShare.setSpleed(cusor.getString(cusor.getColumnIndex("spleed")));
				dShare.setShardpower(cusor.getInt(cusor.getColumnIndex("shardpower")));
				shardList.add(dShare);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cusor.close();
			close();
		}
		return shardList;
	}

	/**
	 * Sets the rename column on all device rows with this name and returns the number of rows
	 * changed; a name not in the table gives 0.
	 */
	public int updateDeviceByName(String name, String rename) {
		SQLiteDatabase sqliteDabase = openHelper.getReadableDatabase();
		ContentValues value = new ContentValues();
		value.put("rename", rename);
		int result = sqliteDabase.update("device", value, "name=?", new String[] { name });
		close();
		return result;
	}

	/**
	 * Returns all share entries, across every device, that have the given time and a shardpower of
	 * 1.
	 */
	public List<DeviceShare> deviceShareByTime(String time) {
		List<DeviceShare> deviceShareList = new ArrayList<DeviceShare>();
		SQLiteDatabase sqliteDabase = openHelper.getReadableDatabase();
		// Because of the literal 1, entries stored with any other shardpower are skipped,
		// including those switched off through updateShareByNameAndId.
		String where = "time=? and shardpower = 1";
		Cursor cusor = sqliteDabase.rawQuery("select * from deviceshare where " + where,
				new String[] { time });

		try {
			while (cusor.moveToNext()) {
				DeviceShare dShare = new DeviceShare();
				dShare.setId(cusor.getInt(cusor.getColumnIndex("_id")));
				dShare.setName(cusor.getString(cusor.getColumnIndex("name")));
				dShare.setDeviceId(cusor.getInt(cusor.getColumnIndex("deviceid")));
				dShare.setModel(cusor.getString(cusor.getColumnIndex("model")));
				dShare.setPower(cusor.getString(cusor.getColumnIndex("power")));
				dShare.setTime(cusor.getString(cusor.getColumnIndex("time")));
				dShare.setTemp(cusor.getString(cusor.getColumnIndex("temp")));
				dShare.setSpleed(cusor.getString(cusor.getColumnIndex("spleed")));
				// Unlike the other share queries, this one does not read createtime back, so
				// callers cannot rely on that field in these results.
				dShare.setShardpower(cusor.getInt(cusor.getColumnIndex("shardpower")));
				deviceShareList.add(dShare);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cusor.close();
			close();
		}
		return deviceShareList;
	}

	/**
	 * Looks a device up by its rename value instead of its name and returns the first match or
	 * null.
	 */
	public Device deviceByRenName(String rename) {
		SQLiteDatabase sqliteDabase = openHelper.getReadableDatabase();
		String where = "rename=?";
		Cursor cusor = sqliteDabase.rawQuery("select * from device where " + where,
				new String[] { rename });
		Device device = null;
		try {
			while (cusor.moveToNext()) {
				device = new Device();
				device.setId(cusor.getInt(cusor.getColumnIndex("_id")));
				device.setName(cusor.getString(cusor.getColumnIndex("name")));
				device.setGvc(cusor.getString(cusor.getColumnIndex("gvc")));
				device.setRename(cusor.getString(cusor.getColumnIndex("rename")));
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cusor.close();
			close();
		}
		return device;
	}

	/**
	 * Runs the same query as deviceByName and returns the first row with this name, or null.
	 */
	public Device deviceByRName(String name) {
		SQLiteDatabase sqliteDabase = openHelper.getReadableDatabase();
		String where = "name=?";
		Cursor cusor = sqliteDabase.rawQuery("select * from device where " + where,
				new String[] { name });
		Device device = null;
		try {
			while (cusor.moveToNext()) {
				device = new Device();
				device.setId(cusor.getInt(cusor.getColumnIndex("_id")));
				device.setName(cusor.getString(cusor.getColumnIndex("name")));
				device.setGvc(cusor.getString(cusor.getColumnIndex("gvc")));
				device.setRename(cusor.getString(cusor.getColumnIndex("rename")));
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cusor.close();
			close();
		}
		return device;
	}

	/**
	 * Adds one custom-settings row for a device. As with insertDevice, -1 means the insert failed.
	 */
	public long addDeviceCustom(DeviceCustom devicesshard) {
		SQLiteDatabase sqlLiteDatabase = openHelper.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("deviceid", devicesshard.getDeviceId());
		value.put("model", devicesshard.getModel());
		value.put("temp", devicesshard.getTemp());
		value.put("spleed", devicesshard.getSpleed());
		value.put("windleftright", devicesshard.getWindleftright());
		value.put("windupdown", devicesshard.getWindupdown());
		value.put("mute", devicesshard.getMute());
		value.put("name", devicesshard.getName());
		long result = sqlLiteDatabase.insert("devicecustom", null, value);
		close();
		return result;
	}

	/**
	 * Loads every devicecustom row. For each row it also prints deviceid:name to standard output,
	 * with no separator between rows.
	 */
	public List<DeviceCustom> deviceCustomList() {
		List<DeviceCustom> deviceCustomList = new ArrayList<DeviceCustom>();
		SQLiteDatabase sqliteDabase = openHelper.getReadableDatabase();
		Cursor cusor = sqliteDabase.rawQuery("select * from devicecustom", null);
		try {
			while (cusor.moveToNext()) {
				DeviceCustom custom = new DeviceCustom();
				custom.setId(cusor.getInt(cusor.getColumnIndex("_id")));
				custom.setDeviceId(cusor.getInt(cusor.getColumnIndex("deviceid")));
				custom.setModel(cusor.getString(cusor.getColumnIndex("model")));
				custom.setTemp(cusor.getString(cusor.getColumnIndex("temp")));
				custom.setSpleed(cusor.getString(cusor.getColumnIndex("spleed")));
				custom.setName(cusor.getString(cusor.getColumnIndex("name")));
				custom.setWindleftright(cusor.getString(cusor.getColumnIndex("windleftright")));
				custom.setWindupdown(cusor.getString(cusor.getColumnIndex("windupdown")));
				custom.setMute(cusor.getString(cusor.getColumnIndex("mute")));
				deviceCustomList.add(custom);
				// Printed after the row is added, so an exception here still leaves that row in
				// the returned list.
				System.out.print(custom.getDeviceId() + ":" + custom.getName());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cusor.close();
			close();
		}
		return deviceCustomList;
	}

	/**
	 * deviceid comes first in the parameters, but name is bound first so that it matches the order
	 * of the where clause. Returns the first match or null.
	 */
	public DeviceCustom deviceCustomByNameAndId(String deviceid, String name) {
		SQLiteDatabase sqliteDabase = openHelper.getReadableDatabase();
		String where = "name=? and deviceid=?";
		Cursor cusor = sqliteDabase.rawQuery("select * from devicecustom where " + where,
				new String[] { name, deviceid });
		DeviceCustom custom = null;
		try {
			while (cusor.moveToNext()) {
				custom = new DeviceCustom();
				custom.setId(cusor.getInt(cusor.getColumnIndex("_id")));
				custom.setDeviceId(cusor.getInt(cusor.getColumnIndex("deviceid")));
				custom.setName(cusor.getString(cusor.getColumnIndex("name")));
				custom.setModel(cusor.getString(cusor.getColumnIndex("model")));
				custom.setTemp(cusor.getString(cusor.getColumnIndex("temp")));
				custom.setSpleed(cusor.getString(cusor.getColumnIndex("spleed")));
				custom.setWindleftright(cusor.getString(cusor.getColumnIndex("windleftright")));
				custom.setWindupdown(cusor.getString(cusor.getColumnIndex("windupdown")));
				custom.setMute(cusor.getString(cusor.getColumnIndex("mute")));
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cusor.close();
			close();
		}
		return custom;
	}

	/**
	 * Rewrites the six setting columns of the devicecustom rows keyed by deviceId and name. It
	 * returns nothing, so a call that matches no row goes unnoticed.
	 */
	public void updateCustom(DeviceCustom custom) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String where = "deviceid=? and name=?";
		// An Object[] of bind arguments lets deviceId go in without first becoming text. The array
		// order must match the placeholders: the six settings first, then the two key columns.
		db.execSQL("update devicecustom set model = ?,temp=?,spleed=?,windleftright=?,windupdown=?,mute=? where " + where,
				new Object[] { custom.getModel(), custom.getTemp(), custom.getSpleed(), custom.getWindleftright(),
						custom.getWindupdown(), custom.getMute(), custom.getDeviceId(), custom.getName() });
		close();
	}

	/**
	 * Despite its name, this method filters on deviceid only and returns all custom rows for one
	 * device; an unknown id gives an empty list.
	 */
	public List<DeviceCustom> deviceCustomByName(String id) {
		SQLiteDatabase sqliteDabase = openHelper.getReadableDatabase();
		String where = "deviceid=?";
		Cursor cusor = sqliteDabase.rawQuery("select * from devicecustom where " + where,
				new String[] { id });
		List<DeviceCustom> deviceCustomList = new ArrayList<DeviceCustom>();
		try {
			while (cusor.moveToNext()) {
				DeviceCustom custom = new DeviceCustom();
				custom.setId(cusor.getInt(cusor.getColumnIndex("_id")));
				custom.setDeviceId(cusor.getInt(cusor.getColumnIndex("deviceid")));
				custom.setModel(cusor.getString(cusor.getColumnIndex("model")));
				custom.setTemp(cusor.getString(cusor.getColumnIndex("temp")));
				custom.setName(cusor.getString(cusor.getColumnIndex("name")));
				custom.setSpleed(cusor.getString(cusor.getColumnIndex("spleed")));
				custom.setWindleftright(cusor.getString(cusor.getColumnIndex("windleftright")));
				custom.setWindupdown(cusor.getString(cusor.getColumnIndex("windupdown")));
				custom.setMute(cusor.getString(cusor.getColumnIndex("mute")));
				deviceCustomList.add(custom);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cusor.close();
			close();
		}
		return deviceCustomList;
	}
	
	//查询该设备下指定名称、创建时间且已共享的共享表数据
		public List<DeviceShare> deviceShareByDeviceIDAndTime (String deviceid,String shareid,String createTime){
			// Matches one share name under one device with an exact createtime and a shardpower of
			// 1. Within this class only updateShare writes a non-empty createtime, so rows added
			// by insertShard match only an empty createTime until they are updated.
			List<DeviceShare> deviceShareList = new ArrayList<DeviceShare>();
			SQLiteDatabase sqliteDabase = openHelper.getReadableDatabase();
			String where = "deviceid=? and name = ? and createtime=? and shardpower = 1";
			Cursor cusor = sqliteDabase.rawQuery("select * from deviceshare where " + where,
					new String[] { deviceid,shareid,createTime });
			
			try {
				while (cusor.moveToNext()) {
					DeviceShare dShare = new DeviceShare();
					dShare.setId(cusor.getInt(cusor.getColumnIndex("_id")));
					dShare.setName(cusor.getString(cusor.getColumnIndex("name")));
					dShare.setDeviceId(cusor.getInt(cusor.getColumnIndex("deviceid")));
					dShare.setModel(cusor.getString(cusor.getColumnIndex("model")));
					dShare.setPower(cusor.getString(cusor.getColumnIndex("power")));
					dShare.setTime(cusor.getString(cusor.getColumnIndex("time")));
					dShare.setTemp(cusor.getString(cusor.getColumnIndex("temp")));
					dShare.setSpleed(cusor.getString(cusor.getColumnIndex("spleed")));
					dShare.setShardpower(cusor.getInt(cusor.getColumnIndex("shardpower")));
					dShare.setCreatetime(cusor.getString(cusor.getColumnIndex("createtime")));
					deviceShareList.add(dShare);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				cusor.close();
				close();
			}
			return deviceShareList;
		}
}
