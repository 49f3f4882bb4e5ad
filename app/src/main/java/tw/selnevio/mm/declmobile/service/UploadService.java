/*
 * Uploads locally stored declaration photos and records, and separately SIM photos and records, to
 * the server through Uploader. After each item uploads successfully, its SQLite helper records its
 * new ID or serial so the item is not sent again. onStartCommand starts a single background thread
 * that calls SyncAllData every ten minutes; SyncSIMData is not called by that loop. Both sync
 * methods count failed items and return true only when that count stays zero.
 */
package tw.selnevio.mm.declmobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.List;

import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DECL_PHOTO;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;
import tw.selnevio.mm.declmobile.database.SIM;
import tw.selnevio.mm.declmobile.database.SIMSqliteHelper;
import tw.selnevio.mm.declmobile.database.SIM_PHOTO;
import tw.selnevio.mm.declmobile.download.DownloadInfo;
import tw.selnevio.mm.declmobile.net.Uploader;

public class UploadService extends Service {
	private static final String TAG = "UploadService";
	/**
	 * Static, so repeated starts or a new service instance never launch a second upload loop;
	 * nothing here sets it back to null.
	 */
	private static Thread thread = null;
	public UploadService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// TODO: Return the communication channel to the service.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int startMode = super.onStartCommand(intent, START_STICKY, startId);
		if(thread == null){
			thread = new Thread(runnable);
			thread.start();
		}
		return startMode;
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			while (true) {
				Log.w(TAG, "start upload checking");
				SyncAllData(UploadService.this);
				try {
					// 10 * 60 * 1000 = 600000 ms, so a check runs every ten minutes; an interrupt
					// only cuts one wait short and the loop keeps running.
					Thread.sleep(10 * 60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Returns false if any upload failed, and also if an exception is thrown, which abandons every
	 * town not yet scanned.
	 */
	public static boolean SyncAllData(Context context) {
		boolean isSuccess = false;
		try {
			List<DownloadInfo> downloadInfoList = DownloadInfo.getAllDownloadInfo(context);
			int failCount = 0;
			for (DownloadInfo info : downloadInfoList) {
				Log.w(TAG, "start scan " + info.CITY_NAME + info.TOWN_NAME);
                // A town without an inspection database is skipped and does not count as a
                // failure.
                if(!info.isExistInspect){
                    Log.w(TAG, info.CITY_NAME + " database is not exist");
                    continue;
                }

				DeclareUploadSqliteHelper uploadHelper = DeclareUploadSqliteHelper.getInstance(context, info.TOWN_KEY.toUpperCase(), null);

				List<DECL_PHOTO> unSyncPhotoList = uploadHelper.getUnSyncPhotoData();
				// sync all photos
				Log.w(TAG, "find unsync photo : " + unSyncPhotoList.size());
				for (DECL_PHOTO mPhoto : unSyncPhotoList) {
					// A null serial means the photo never reached the server. Both the image and
					// its record upload are attempted even if the image fails, and the local ID is
					// updated only when both succeed.
					if (mPhoto.decl_photo_sn == null) {
						Log.w(TAG, "find new photo");
						boolean uploadImageResult = Uploader.uploadImage(MainData.PHOTO_FOLDER + mPhoto.flnam, mPhoto);
						boolean uploadRecordResult = Uploader.uploadImageRecord(mPhoto);
						if (!uploadImageResult || !uploadRecordResult)
							failCount++;
						else
							DeclareUploadSqliteHelper.getInstance(context, info.TOWN_KEY, null).updatePhotoID(mPhoto);
					} else {
						// A "DEL" serial marks a local deletion; the server delete is sent on
						// every pass and never affects failCount.
						if (mPhoto.decl_photo_sn.equals("DEL")) {
							Log.w(TAG, "find deleted photo");
							// don't need to check result
							Uploader.deleteImageRecord(mPhoto);
						}
					}
				}

                List<DeclareUpload> unSyncData = DeclareUploadSqliteHelper.getInstance(context, info.TOWN_KEY.toUpperCase(), null).getUnSyncData();
				// sync data
				Log.w(TAG, "find unsync data : " + unSyncData.size());
				for (DeclareUpload mData : unSyncData) {
					boolean uploadResult = false;
					// A null SERIAL_NO means insert and "-1" means update. Any other serial leaves
					// uploadResult false, so it is counted as a failure.
					if (mData.SERIAL_NO == null) {
						uploadResult = Uploader.uploadDeclareUploadRecord(mData);
					} else if (mData.SERIAL_NO.equals("-1")) {
						uploadResult = Uploader.updateDeclareUploadRecord(mData);
					}

					if (uploadResult) {
						DeclareUploadSqliteHelper.getInstance(context, info.TOWN_KEY, null).updateDeclareUploadID(mData);
					} else
						failCount++;
				}
			}
			if (failCount == 0)
				isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public static boolean SyncSIMData(Context context, String userId) {
		// With no SIM database file there is nothing to sync, and this is reported as success.
		File file = new File(SIMSqliteHelper.MakePath());
		if (!file.exists())
			return true;

		SIMSqliteHelper mSIMSQLiteHelper = SIMSqliteHelper.getInstance(context, userId);
		List<SIM_PHOTO> simPhotoList = mSIMSQLiteHelper.getUnsyncSimPhoto();

		int failCount = 0;
		for (SIM_PHOTO mSIMPhoto : simPhotoList) {
			if (mSIMPhoto.isNewData()) {
				String FullPath = MainData.PHOTO_FOLDER + mSIMPhoto.PICPATH;
				// The SIM is looked up by SIM_SN without its first character. A photo with no
				// matching SIM is skipped without being counted as a failure.
				SIM sim = mSIMSQLiteHelper.getSIMDataBySN(mSIMPhoto.SIM_SN.substring(1));
				if (sim == null) {
					Log.e(TAG, "photo match sim = null");
					continue;
				}
				boolean uploadImageResult = Uploader.uploadSimImage(FullPath, sim.SECTION);
				boolean uploadRecordResult = false;
				// The record is uploaded only after its image succeeds, so a failed image never
				// leaves a server record without a file.
				if (uploadImageResult)
					uploadRecordResult = Uploader.uploadSIMPhotoRecord(mSIMPhoto);

				if (uploadImageResult && uploadRecordResult)
					mSIMSQLiteHelper.updateSimPhotoSN(mSIMPhoto.SIM_SN);
				else
					failCount++;
			} else if (mSIMPhoto.isMarkDelete()) {
				// The local row is removed only after the server delete succeeds, so a failed
				// delete is retried on the next call.
				boolean uploadResult = Uploader.deleteSimPhotoRecord(mSIMPhoto);
				if (uploadResult)
					mSIMSQLiteHelper.deleteSimPhotoByFileName(mSIMPhoto.PICPATH);
				else
					failCount++;
			}
		}

		List<SIM> unsyncRecords = mSIMSQLiteHelper.getUnsyncSIMData();
		for (SIM sim : unsyncRecords) {
			// records without a new ("*") or update ("$") prefix count as failures
			boolean uploadResult = false;
			if (sim.SIM_SN.startsWith("*"))
				uploadResult = Uploader.uploadSIMRecord(sim);
			else if (sim.SIM_SN.startsWith("$"))
				uploadResult = Uploader.updateSIMRecord(sim);

			if(uploadResult)
				mSIMSQLiteHelper.updateSimSN(sim.SIM_SN);
			else
				failCount++;
		}

        if(failCount != 0)
            return false;
        else
            return true;
	}
}
