/*
 * Keeps the app's local greenDAO database: region lookup tables for provinces, cities and
 * counties, per-user Abnormal records with a read flag, and per-user friend lists. Every
 * getInstance call reopens the air2-db database and rebinds the static DAOs that all instance
 * methods use. It also starts a background thread that seeds the region tables from the province,
 * city and county JSON assets when the city table is empty. getInstance must therefore run before
 * any query, since the DAOs are null until then. The update methods collapse a user's Abnormal
 * rows to one.
 */
package com.peldevo.baseapp.business.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peldevo.baseapp.Abnormal;
import com.peldevo.baseapp.AbnormalDao;
import com.peldevo.baseapp.City;
import com.peldevo.baseapp.CityDao;
import com.peldevo.baseapp.County;
import com.peldevo.baseapp.CountyDao;
import com.peldevo.baseapp.DaoMaster;
import com.peldevo.baseapp.DaoSession;
import com.peldevo.baseapp.Friend;
import com.peldevo.baseapp.FriendDao;
import com.peldevo.baseapp.Province;
import com.peldevo.baseapp.ProvinceDao;
import com.peldevo.baseapp.utils.PaserJson;
import com.telrivia.city.FileUtil;

import java.util.List;

public class DataBaseManager {

	private static ProvinceDao provinceDao = null;
	private static CityDao cityDao = null;
	private static CountyDao countyDao = null;
	private static AbnormalDao abnormalDao = null;
	private static FriendDao mFriendDao = null;
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;

	/**
	 * Created eagerly at class load; getInstance always returns this object.
	 */
	private static DataBaseManager dbManager = new DataBaseManager();

	private static SQLiteDatabase db;
	private static Context context = null;

	private DataBaseManager() {

	}

	public static DataBaseManager getInstance(Context ctx) {
		context = ctx;

		// DevOpenHelper is greenDAO's development helper, which drops and recreates all tables
		// when the schema version rises, so the region import runs again afterwards.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "air2-db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		provinceDao = daoSession.getProvinceDao();
		cityDao = daoSession.getCityDao();
		countyDao = daoSession.getCountyDao();
		abnormalDao = daoSession.getAbnormalDao();
		mFriendDao = daoSession.getFriendDao();
		
		// Each call starts another seeding thread. The lock inside the thread makes a later thread
		// wait for an earlier import and then skip, because the city rows are already there.
		initLocalData(ctx);

		return dbManager;
	}

	/**
	 * 城市表为空时在后台线程导入本地区域数据
	 */
	private static void initLocalData(Context context){
		new Thread(){
			@Override
			public void run() {

				// Only the city count is checked: if provinces were inserted but cities failed, a
				// later run inserts the provinces again. One import at a time, so that a second
				// call waits for the first one's rows instead of inserting them again.
				synchronized (DataBaseManager.class) {
					if(cityDao.count() == 0){
						addAreaToDB();
					}
				}


			};
		}.start();
	}


	/**
	 * Imports provinces, then cities, then counties, each in its own insertInTx call. Any
	 * exception, such as a missing asset or bad JSON, is printed and the remaining steps are
	 * skipped. Because the city count alone gates a rerun, a county failure after the cities were
	 * stored is not retried on later launches.
	 */
	private static void addAreaToDB(){
		try {
			System.out.println("addAreaToDB----------------start:"+System.currentTimeMillis());
			String province_json_str = FileUtil.readAssets(context, "province.json");
			PaserJson<Province> proPJson = new PaserJson<Province>();
			List<Province> province_list = proPJson.getBeanList(province_json_str, Province.class);
			provinceDao.insertInTx(province_list);

			String city_json_str = FileUtil.readAssets(context, "city.json");
			PaserJson<City> cityPJson = new PaserJson<City>();
			List<City> city_list = cityPJson.getBeanList(city_json_str, City.class);
			cityDao.insertInTx(city_list);

			String county_json_str = FileUtil.readAssets(context, "county.json");
			PaserJson<County> countyPJson = new PaserJson<County>();
			List<County> couny_list = countyPJson.getBeanList(county_json_str, County.class);
			countyDao.insertInTx(couny_list);

			System.out.println("addAreaToDB----------------end:"+System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds an instance without opening anything, so it only works after getInstance has set the
	 * static DAOs.
	 */
	public DataBaseManager(Context context) {

	}

	/**
	 * 按照省份顺序查询出省份list
	 */
	public List<Province> getPro() {
		// Sorted by ProSort ascending; getCity uses CitySort the same way.
		List<Province> items = provinceDao.queryBuilder().orderAsc(ProvinceDao.Properties.ProSort).list();
		return items;
	}


	/**
	 * 按省份id顺序查询出城市list
	 */
	public List<City> getCity(String proId) {
		List<City> items = cityDao.queryBuilder().where(CityDao.Properties.ProID.eq(proId)).orderAsc(CityDao.Properties.CitySort).list();
		return items;
	}

	/**
	 * 按城市id顺序查询出区县list
	 */
	public List<County> getCounty(String cityId) {
		// No ordering is applied here, unlike getPro and getCity.
		List<County> items = countyDao.queryBuilder().where(CountyDao.Properties.CityID.eq(cityId)).list();
		return items;
	}
	
	/**
	 * 按区县id查询出区县list
	 */
	public List<County> getCountyById(String CountyId) {
		List<County> items = countyDao.queryBuilder().where(CountyDao.Properties.CountyId.eq(CountyId)).list();
		return items;
	}
	
	/**
	 * 按城市id查询出城市list
	 */
	public List<City> getCityById(String CityId) {
		List<City> items = cityDao.queryBuilder().where(CityDao.Properties.CityID.eq(CityId)).list();
		return items;
	}
	/**
	 * 按省份id查询出省份list
	 */
	public List<Province> getProvinceById(String ProvinceId) {
		List<Province> items = provinceDao.queryBuilder().where(ProvinceDao.Properties.ProID.eq(ProvinceId)).list();
		return items;
	}
	
	

	/**
	 * 插入异常信息
	 */
	public void insertAbnormal(Abnormal data) {
		try{
			// Any insert failure, such as a key conflict, is swallowed, so callers cannot tell
			// whether the row was stored.
			abnormalDao.insert(data);
		}catch(Exception e){
		}
	}
	/**
	 * 更新异常信息
	 */
	public void updateAbnormal(Abnormal data) {
		// A match for this user replaces that user's rows, leaving one row for the user.
		try{
			List<Abnormal> abnormals = abnormalDao.queryBuilder().where(AbnormalDao.Properties.User_id.eq(data.getUser_id())).list();
			switch (abnormals.size()) {
			case 0:
				insertAbnormal(data);
				break;
			default:
				// Deletion and reinsertion are separate steps, so if the insert then fails, the
				// user is left with no row.
				abnormalDao.deleteInTx(abnormals);
				insertAbnormal(data);
				break;
			}
		}catch(Exception e){
		}
	}

	/**
	 * 查询异常信息
	 */
	public Abnormal queryAbnormalById(String userId){
		Abnormal abnormal = null;
		try{
			List<Abnormal> abnormals = abnormalDao.queryBuilder().where(AbnormalDao.Properties.User_id.eq(userId)).list();
			// Returns null when the user has no row or the query throws. With several rows, the
			// first one listed is returned.
			switch (abnormals.size()) {
			case 0:
				Log.v("database","queryAbnormalById database is error");
				break;
			default:
				abnormal = abnormals.get(0);
				break;
			}
		}catch(Exception e){
		}
		return abnormal;

	}
	/**
	 * 查询并更新异常信息
	 */
	public Abnormal updateAbnormal(String userId){
		Abnormal abnormal = null;
		try{
			List<Abnormal> abnormals = abnormalDao.queryBuilder().where(AbnormalDao.Properties.User_id.eq(userId)).list();

			// Marks the user's record read and returns it. A single row is updated in place. With
			// several rows, all are deleted and the first is reinserted with isRead true, so a
			// user with 3 rows ends with 1.
			switch (abnormals.size()) {
			case 0:
				Log.v("database","updateAbnormal database is error");
				break;
			case 1:
				abnormals.get(0).setIsRead(true);
				abnormal = abnormals.get(0);
				abnormalDao.update(abnormals.get(0));
				break;
			default:
				abnormal = abnormals.get(0);
				abnormal.setIsRead(true);
				abnormalDao.deleteInTx(abnormals);
				insertAbnormal(abnormal);
				break;
			}

		}catch(Exception e){
		}
		return abnormal;
	}

	public void deleteAllAbnormal(){
		try {
			abnormalDao.deleteAll();
		} catch (Exception e) {
		}
	}

	/**
	 * Counts rows matching both the timestamp and the user id, and returns 0 on no match or on any
	 * query error.
	 */
	public int checkAbnormal(Abnormal data) {
		int size = 0;
		String timeStamp = data.getTimeStamp();
		try {
			size = abnormalDao.queryBuilder().where(
					AbnormalDao.Properties.TimeStamp.eq(timeStamp),
					AbnormalDao.Properties.User_id.eq(data.getUser_id())).list().size();
		} catch (Exception e) {
		}
		return size;
	}
	/**
	 * 查询未未读异常信息
	 */
	public List<Abnormal> searchUnreadAbnormalsByUserId(String userId){
		List<Abnormal> abnormals = abnormalDao.queryBuilder().where(AbnormalDao.Properties.User_id.eq(userId),AbnormalDao.Properties.IsRead.eq(false)).list();
		return abnormals;
	}
	/**
	 * 查询未未读异常信息
	 */
	public List<Abnormal> searchUnreadAbnormalSizesByUserId(String userId){
		// Runs the same query as searchUnreadAbnormalsByUserId and returns the list itself, not a
		// count.
		List<Abnormal> abnormals = abnormalDao.queryBuilder().where(AbnormalDao.Properties.User_id.eq(userId),AbnormalDao.Properties.IsRead.eq(false)).list();
		return abnormals;
	}
	/**
	 * 查询未读异常信息
	 */
	public List<Abnormal> searchUnreadAbnormals(){
		// Unlike the two methods above, this query covers every user.
		List<Abnormal> abnormals = abnormalDao.queryBuilder().where(AbnormalDao.Properties.IsRead.eq(false)).list();
		return abnormals;
	}
	
	/**
	 * 获取好友列表
	 */
	public List<Friend> getFriendList(String userId) {
		List<Friend> items = mFriendDao.queryBuilder().where(FriendDao.Properties.UserId.eq(userId)).list();
		return items;
	}
	
	/**
	 * 插入好友列表
	 */
	public void insertFriendList(List<Friend> friends){
		// A null list is ignored, and an insert exception is printed rather than thrown.
		if(null != friends){
			try {
				mFriendDao.insertInTx(friends);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除好友
	 * 
	 * @param friend
	 */
	public void deleteFriend(Friend friend) {
	
		if(null != friend){
			try {
				mFriendDao.deleteInTx(friend);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除好友
	 * 
	 * @param userId
	 */
	public void deleteFriendById(String userId, String parentUserId) {
	
		try {
			if(userId != null){
				// Both ids must match, so the same friend saved under another owner is kept. Each
				// match is deleted with its own call.
				List<Friend> items = mFriendDao.queryBuilder()
						.where(FriendDao.Properties.FriendId.eq(userId),FriendDao.Properties.UserId.eq(parentUserId)).list();
				for (Friend friend : items) {
					mFriendDao.delete(friend);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入某一个好友
	 */
	public void insertFriend(Friend friend,String parentUserId){
		try {
			// Removes any existing row for this friend and owner first, so the insert replaces
			// that row rather than adding a duplicate.
			deleteFriendById(friend.getFriendId(),parentUserId);
			if(null != friend){
				int size = mFriendDao.queryBuilder().build().list().size()+1;
				friend.setId(Long.getLong(String.valueOf(size)));
				mFriendDao.insert(friend);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
