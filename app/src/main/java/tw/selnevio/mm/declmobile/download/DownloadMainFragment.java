/*
 * Lets a user pick a city and town, lists each town's download state, and starts downloads or
 * deletions of its declare, inspect, land, map and satellite data. Account permission from
 * AccountPermission fixes the city, and for town accounts narrows the towns, before updateList
 * rebuilds the rows from selected_city_key and selected_town_key. Row buttons in
 * DownloadArrayAdapter confirm through an AlertDialog and then hand a URL, a target path and an
 * optional unzip folder to a DownloadTask; declare downloads first pass through a SyncDialog.
 * Completion listeners post their toasts and list refresh through handler, and a deletion sets
 * isNeedRestart for checkRestart to act on.
 */
package tw.selnevio.mm.declmobile.download;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.RestartAppService;
import tw.selnevio.mm.declmobile.component.ListDialog;
import tw.selnevio.mm.declmobile.component.SyncDialog;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DeclareUploadSqliteHelper;

	/**
	 * Keeps the current city and town selection in plain fields; onCreateView must run before any
	 * listener fires, because it creates the buttons, dialogs and adapter those listeners use.
	 */
	public class DownloadMainFragment extends Fragment {
		
		private final String TAG = DownloadMainFragment.class.getSimpleName() ;
		
		//region Member Value
		ListView 			listView ;
		//endregion
		
		//region Button 
		String selected_city_key , selected_town_key , downloading_town_key ; 
		private Button button_city  	, button_town ;
		/**
		 * Placeholder text put back on the town button whenever a new city is chosen.
		 */
		private final String BUTTON_DEFAULT_TEXT = "請選擇" ;
		//endregion
		
		ListDialog 			dialog_city  , dialog_town ;
		DownloadArrayAdapter 	downloadArrayAdapter ;
		
		/**
		 * Built with the no-argument constructor, so it posts to the looper of the thread that
		 * constructs the fragment; every completion listener below routes its toast and list
		 * refresh through it.
		 */
		Handler handler = new Handler() ;
		
		String AppDatabasePath ;
		
		/**
		 * Formats a file's last-modified time as year-month-day for the status columns in getView.
		 */
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd") ;
		
		// 若有刪除資料，則需要重新啟動程式
		boolean isNeedRestart = false ;
		
		//region OnClick Listener
		
		
		View.OnClickListener  button_city_onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 顯示縣市Dialog
				dialog_city.show() ;
			}
		} ; 
		
		View.OnClickListener  button_town_onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				//判斷是否縣市有選好
				if ( selected_city_key == null )
				{
					// checkPermission presets the city for CITY and TOWN accounts, so this message
					// mostly appears for other account types.
					Toast.makeText( getActivity() , "請先選擇縣市" , Toast.LENGTH_SHORT ).show() ;
				}
				else
				{
					// 如果是鄉鎮帳號，則只能選認領之鄉鎮，且縣市會自動帶入
					if( AccountPermission.getPermission() ==  AccountPermission.PermissionType.TOWN )
					{
						// Town code to town name map for the chosen city, the same source
						// updateList uses for its rows.
						Map<String,String> map = MainData.TownData.get( selected_city_key ) ;
						Map<String,String> allowedTownMap = new TreeMap<String,String>() ;
						
						// With a near-town list, only towns present in both the city's map and
						// that list are offered; the TreeMap keeps them sorted by town code.
						if( AccountPermission.getNearTownList().size() > 0 )
						{
							for( String i : map.keySet() )
							{
								if( AccountPermission.getNearTownList().contains(i) )
									allowedTownMap.put( i , map.get(i) ) ;
							}
						}
						else
						{
							Log.e(TAG, "button_town_onclick, near town list is empty") ;
							
							// Without near towns, the account's own town, the first three
							// characters of eid, is the only choice; for an eid of "ABC12" that is
							// key "ABC".
							String eidTownKey = AccountPermission.getAccountInfo().eid.substring(0, 3) ;
							allowedTownMap.put( eidTownKey , map.get( eidTownKey ) ) ;
						}
						
						// 顯示鄉鎮Dialog 
						dialog_town.updateData( allowedTownMap ) ;
						dialog_town.show() ;
					}
					else
					{
						// 顯示鄉鎮Dialog
						dialog_town.updateData( MainData.TownData.get( selected_city_key ) ) ;
						// Other account types may pick any town of the chosen city.
						dialog_town.show() ;
					}
				}
			}

			
		} ;
		
		
		//endregion
		
		//region  Dialog Listener
		DialogInterface.OnKeyListener dialog_onkeylistener = new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent)
			{
				// The cast holds because only dialog_city and dialog_town register this listener,
				// both in onCreateView.
				ListDialog ld  = (ListDialog)dialog ;
				
				// NAME is the string each ListDialog was given at construction, so it tells which
				// selection changed.
				switch ( ld.NAME) {
					case "DIALOG_CITY" :
						selected_city_key = ld.getSelectedKey() ;
						button_city.setText( MainData.CityData.get( selected_city_key) ) ;
						
						// 因為重新選縣市，所以鄉鎮部分需要回到"請選擇"，selected_town_key 也需要重置
						button_town.setText( BUTTON_DEFAULT_TEXT ) ;
						// Clearing the town makes updateList fall back to listing every town of
						// the new city instead of a town that may belong to the old one.
						selected_town_key = null ;
						
						break ;
					case "DIALOG_TOWN":
						selected_town_key = ld.getSelectedKey() ;
						// The button shows the town's name looked up under the current city, not
						// its code.
						button_town.setText( MainData.TownData.get(selected_city_key).get(selected_town_key)  ) ;
						break ;
				}
				
				
				// Runs after every key event either dialog reports, so the list always matches the
				// latest selection.
				updateList() ;
				
				// Returning false leaves the key event unconsumed, so the dialog still handles it
				// normally.
				return false ;
			}
	
		} ;
		//endregion
		
		//region Download Complete Lisenter
		DownloadTask.OnCompleteLisenter  onCompleteLisenter = new DownloadTask.OnCompleteLisenter()
		{
			@Override
			public void OnComplete(boolean Synce)
			{
				// Synce is true on success; on success the list is refreshed so the new file shows
				// as downloaded.
				if( Synce )
				{
					handler.post( new Runnable()
					{
						@Override
						public void run()
						{
							// The screen may be gone by the time a download ends.
							if( getActivity() == null ) return ;
							// The null check above skips all UI work once the fragment is no
							// longer attached to an activity.
							Toast.makeText( getActivity() , "下載完成" , Toast.LENGTH_SHORT ).show() ;
							updateList() ;
						}
					});
					
				}
				else
				{
					handler.post( new Runnable()
					{
						@Override
						public void run()
						{
							if( getActivity() == null ) return ;
							Toast.makeText( getActivity() , "下載失敗" , Toast.LENGTH_SHORT ).show() ;
						}
					});
				}
			}
		};
		
		DownloadTask.OnCompleteLisenter  onDeclareCompleteLisenter = new DownloadTask.OnCompleteLisenter()
		{
			@Override
			public void OnComplete(boolean Synce)
			{
				if( Synce )
				{
					handler.post( new Runnable()
					{
						@Override
						public void run()
						{
							if( getActivity() == null ) return ;
							Toast.makeText( getActivity() , "下載完成" , Toast.LENGTH_SHORT ).show() ;
							updateList() ;
							// After a declare download the shared data is reloaded from its
							// database, following the list refresh.
							MainData.loadMainSqlite(getActivity()) ;
						}
					});
					
				}
				else
				{
					handler.post( new Runnable()
					{
						@Override
						public void run()
						{
							if( getActivity() == null ) return ;
							Toast.makeText( getActivity() , "下載失敗" , Toast.LENGTH_SHORT ).show() ;
						}
					});
				}
			}
		};
		
		DownloadTask.OnCompleteLisenter  onInspectCompleteLisenter = new DownloadTask.OnCompleteLisenter()
		{
			@Override
			public void OnComplete(boolean Synce)
			{
				if( Synce )
				{
					handler.post( new Runnable()
					{
						@Override
						public void run()
						{
							// 下載勘查資料後，移除該鄉鎮的 DeclareUploadSqliteHelper 實例
							DeclareUploadSqliteHelper.removeInstanceByTownCode( downloading_town_key ) ;
							
							// The helper removal above runs before this check, so it happens even
							// when the fragment has been detached; only the toast and refresh are
							// skipped.
							if( getActivity() == null ) return ;
							Toast.makeText( getActivity() , "下載完成" , Toast.LENGTH_SHORT ).show() ;
							
							updateList() ;
							
						}
					});
					
				}
				else
				{
					handler.post( new Runnable()
					{
						@Override
						public void run()
						{
							if( getActivity() == null ) return ;
							Toast.makeText( getActivity() , "下載失敗" , Toast.LENGTH_SHORT ).show() ;
						}
					});
				}
			}
		};
		//endregion
		
		
		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
		{
			// Refreshed on each view creation from MainData.DATABASE_FOLDER.
			AppDatabasePath = MainData.DATABASE_FOLDER ;
			
			View view = inflater.inflate( R.layout.fragment_download_main , container , false ) ;
			
			// Set button
			button_city = (Button) view.findViewById( R.id.button_select_city ) ;
			button_town = (Button) view.findViewById( R.id.button_select_town ) ;
			button_city.setOnClickListener( button_city_onclick ) ;
			button_town.setOnClickListener( button_town_onclick ) ;
			
			// Set Dialog
			dialog_city = new ListDialog( getActivity() ,  MainData.CityData , "DIALOG_CITY" ) ;
			// Created without data; button_town_onclick fills it with updateData before every
			// show.
			dialog_town = new ListDialog(getActivity() , "DIALOG_TOWN") ;
			dialog_city.setOnKeyListener( dialog_onkeylistener );
			dialog_town.setOnKeyListener( dialog_onkeylistener );
			
			// Set ListView
			listView = (ListView) view.findViewById( R.id.listView ) ;
			listView.setDividerHeight( 0 );
			
			// 檢查帳號權限，來鎖住指定的縣市/鄉鎮
			checkPermission() ;
			
			// Set Adapter
			downloadArrayAdapter = new DownloadArrayAdapter( getActivity() );
			// The adapter must exist before updateList, which feeds it; checkPermission above has
			// already set selected_city_key for CITY and TOWN accounts, so this first fill can
			// list that city's towns.
			listView.setAdapter(downloadArrayAdapter);
			
			// 更新 ListView
			updateList() ;
			
			return view ;
		}
		
		/**
		 * Shows a non-cancelable notice only when a deletion has happened; its single button
		 * starts RestartAppService and then ends the process.
		 */
		public void checkRestart()
		{
			// 需要重新啟動
			if( isNeedRestart )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() ) ;
				builder.setCancelable( false ).setTitle("提示").setMessage("刪除資料後，系統將重新啟動").setPositiveButton("確定" , new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 啟動RestartAppService
						getActivity().startService( new Intent( getActivity() , RestartAppService.class) ) ;
						// The process ends right after the service start request, so nothing after
						// this line in the app runs.
						System.exit(0) ;
					}
				}).create().show() ;
				// The flag is cleared as soon as the dialog is shown, so one deletion batch
				// produces one notice.
				isNeedRestart = false ;
			}
		}
		
		//region Class DownloadArrayAdapter
		public class DownloadArrayAdapter extends ArrayAdapter<DownloadInfo>
		{
			/**
			 * Download 按鈕的Listener，因四個按鈕處理方式非常類似，所以列為獨立Listener
			 * */
			private View.OnClickListener button_onclick = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// 取得 目前Root View的tag
						int pos = (int)((View)v.getParent()).getTag() ;
						// The position is the tag getView puts on the row root, so these four
						// buttons must be direct children of that root view.
						Log.w(TAG, "download item click position = " + pos) ;
						
						// 取得DownloadInfo
						final DownloadInfo info = getItem( pos ) ;
						
						// The message starts with the town name and each case appends its data
						// kind, giving the confirmation text and the DownloadTask label.
						String msg = info.TOWN_NAME ;
						String fURL , fPath , fUnZipPath ;
						switch ( v.getId() )
						{
							// 申報資料
							case R.id.row_download_declare :
								
								AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() ) ;
								
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// The declare button goes through the sync path without
										// the map downloads.
										DownloadAndSyncDeclareData( info , false ) ;
									}
								} ;
								builder.setTitle("提示").setMessage("是否下載申報資料及同步調查資料").setNegativeButton("否" , null).setPositiveButton("是" , listener).create().show() ;
								
								// Returns early because the declare download does not use the
								// generic confirm-and-download path below.
								return;
								
							// 地籍圖
							case R.id.row_download_land :
								msg += "地籍圖" ;
								fURL = info.getLandmapDownloadLink() ;
								// Each town gets its own zip in the cache folder; town key "ABC"
								// gives "<cache>/abc_landmap.zip".
								fPath = getActivity().getCacheDir().getAbsolutePath() + "/" + info.TOWN_KEY.toLowerCase() + "_landmap.zip" ;
								// The land zip is unpacked into the folder holding the declare
								// file, next to the declare data.
								fUnZipPath = info.declareFile.getParentFile().getAbsolutePath() ;
								
								break;
								
							// 電子地圖
							case R.id.row_download_map :
								msg += "電子地圖" ;
								fURL = info.getMapDownloadLink() ;
								fPath = info.mapFile.getAbsolutePath() ;
								// A null unzip path means the file is saved as-is at mapFile's
								// location.
								fUnZipPath = null ;
								
								break;
								
							// 航照圖
							case R.id.row_download_satellite :
								msg += "航照圖" ;
								fURL = info.getSatelliteDownloadLink() ;
								fPath = info.satelliteFile.getAbsolutePath() ;
								fUnZipPath = null ;
								
								break;
								
							default:
								// Any other view id leaves both paths null, so the check below
								// skips the download.
								fURL = null ;
								fPath = null ;
								fUnZipPath = null ;
								break;
						}
						
						// Only land, map and satellite reach this point with a URL and path.
						if( fURL != null && fPath != null)
						{
							// Copies into final locals so the dialog listener below can capture
							// them.
							final String downloadURL = fURL ;
							final String downloadPath = fPath ;
							final String downloadUnZipPath = fUnZipPath ;
							final String downloadMsg = msg ;
							
							// 在確認鍵後顯示正在下載訊息
							DialogInterface.OnClickListener downloadListiner = new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Toast.makeText( getActivity() , "即將開始下載" , Toast.LENGTH_SHORT ).show() ;
									
									DownloadTask downloadTask = new DownloadTask(
											getActivity() ,
											downloadURL ,
											downloadPath ,
											downloadUnZipPath ,
											downloadMsg
										) ;
									// Generic downloads share onCompleteLisenter, which only
									// toasts and refreshes the list.
									downloadTask.setOnCompleteLisenter( onCompleteLisenter ) ;
									downloadTask.start() ;
								}
							} ;
							
							AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() ) ;
							builder.setTitle("提示").setMessage("是否下載" + msg ).setNegativeButton("否" , null).setPositiveButton("是" , downloadListiner).create().show() ;
						}
					}
				} ;
			
			private View.OnClickListener  button_downloadall_onclick = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Download-all and delete-all sit one level deeper than the four row buttons,
					// so the row tag is read from the grandparent.
					int pos = (int)((View)v.getParent().getParent()).getTag() ;
					
					// 取得DownloadInfo
					final DownloadInfo info = getItem( pos ) ;
					
					String msg = "是否下載" + info.TOWN_NAME + "全部資料" ;
					
					AlertDialog.Builder builder = new AlertDialog.Builder( getActivity()) ;
					
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// true asks the sync path to also fetch land, map and satellite after
							// the sync succeeds.
							DownloadAndSyncDeclareData( info , true ) ;
						}
					} ;
					
					builder.setTitle("提示").setMessage(msg).setNegativeButton("否" , null).setPositiveButton("是" , listener).create().show() ;
				}
			} ;
			
			private View.OnClickListener  button_deletedall_onclick = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int pos = (int)((View)v.getParent().getParent()).getTag() ;
					
					// 取得DownloadInfo
					final DownloadInfo info = getItem( pos ) ;
					
					String msg = "是否刪除" + info.TOWN_NAME + "全部資料" ;
					
					AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() ) ;
					
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Deletes the town's files, refreshes the row so its status shows not
							// downloaded, and marks that a restart is needed for checkRestart.
							info.deleteTown() ;
							updateList() ;
							isNeedRestart = true ;
						}
					} ;
					
					builder.setTitle("提示").setMessage( msg ).setIcon( android.R.drawable.ic_delete).setNegativeButton("否" , null).setPositiveButton("是" , listener).create().show() ;
				}
			} ;
			
			//region Constructor
			public DownloadArrayAdapter( Context context)
			{
				// Starts empty; updateList fills it through updateData.
				super(context, R.layout.download_listview_item  ,  new ArrayList<>() ) ;
			}
			//endregion
			
			/**
			 * 重新設定 listview 的資料
			 * @param data 鄉鎮資料清單
			 * */
			public void updateData( List<DownloadInfo> data)
			{
				// Replaces the whole list, so rows from a previous city or town never linger.
				this.clear() ;
				this.addAll( data ) ;
			}
			
			@Override
			public View getView( int position , View convertView, ViewGroup parent)
			{
				Log.w(TAG, "getView " + position);
				
				// Rows are recycled, so every tag, text, visibility and listener below is set on
				// each call rather than only on a fresh inflate.
				if( convertView == null )
				{
					convertView = getActivity().getLayoutInflater().inflate( R.layout.download_listview_item , parent , false ) ;
				}
				
				// 設定row tag，用來當作View.setOnClickListener()的判斷
				convertView.setTag( position );
				
				// 設定 不同view的內容
				((TextView)convertView.findViewById(R.id.textView_town)).setText( this.getItem(position).TOWN_NAME );
				
				// 設定 監聽器
				convertView.findViewById( R.id.row_download_declare ).setOnClickListener( button_onclick );
				// All four data buttons share button_onclick, which tells them apart by view id.
				convertView.findViewById( R.id.row_download_land ).setOnClickListener( button_onclick );
				convertView.findViewById( R.id.row_download_map ).setOnClickListener( button_onclick );
				convertView.findViewById( R.id.row_download_satellite ).setOnClickListener( button_onclick );
				convertView.findViewById( R.id.row_download_all ).setOnClickListener( button_downloadall_onclick );
				
				DownloadInfo row = this.getItem( position ) ;
				
				// The declare button is removed from the layout with GONE for towns the account
				// may not download declare data for.
				if( !isSupportDeclareDownload( row ) )
					convertView.findViewById( R.id.row_download_declare ).setVisibility( View.GONE );
				else
					convertView.findViewById( R.id.row_download_declare ).setVisibility( View.VISIBLE );
				
				// 刪除按鈕，如果沒有資料則隱藏
				if ( !row.isExistDeclare && !row.isExistLand && !row.isExistMap && !row.isExistSatellite )
				{
					// INVISIBLE keeps the delete button's space, so the row layout does not shift
					// when a town has no data.
					convertView.findViewById( R.id.row_delete_all ).setVisibility( View.INVISIBLE ) ;
				}
				else
				{
					// 顯示刪除按鈕，並且註冊監聽器
					convertView.findViewById( R.id.row_delete_all ).setVisibility( View.VISIBLE );
					// The delete listener is only attached when at least one of the four data
					// files exists.
					convertView.findViewById( R.id.row_delete_all ).setOnClickListener( button_deletedall_onclick );
				}
				
				// Download status
				// 申報資料及同步調查資料都有下載過，才算是有下載過申報資料
				if( row.isExistDeclare && row.isExistInspect )
				{
					((TextView)convertView.findViewById( R.id.textView_date_download_declare)).setText(simpleDateFormat.format(new Date( row.declareFile.lastModified() ))) ;
					((TextView)convertView.findViewById( R.id.textView_download_declare)).setText( getString(R.string.status_download_yes) );
				}
				else
				{
					((TextView)convertView.findViewById( R.id.textView_date_download_declare)).setText("") ;
					((TextView)convertView.findViewById( R.id.textView_download_declare)).setText( getString(R.string.status_download_no) );
				}
				// Land, map and satellite each depend only on their own file; the date shown is
				// that file's last-modified time, and blank when absent.
				if( row.isExistLand )
				{
					((TextView)convertView.findViewById( R.id.textView_date_download_land)).setText(simpleDateFormat.format(new Date( row.landFile.lastModified() ))) ;
					((TextView)convertView.findViewById( R.id.textView_download_land)).setText( getString(R.string.status_download_yes) );
				}
				else
				{
					((TextView)convertView.findViewById( R.id.textView_date_download_land)).setText("") ;
					((TextView)convertView.findViewById( R.id.textView_download_land)).setText( getString(R.string.status_download_no) );
				}
				if( row.isExistMap )
				{
					((TextView)convertView.findViewById( R.id.textView_date_download_map)).setText(simpleDateFormat.format(new Date( row.mapFile.lastModified() ))) ;
					((TextView)convertView.findViewById( R.id.textView_download_map)).setText( getString(R.string.status_download_yes) );
				}
				else
				{
					((TextView)convertView.findViewById( R.id.textView_date_download_map)).setText("") ;
					((TextView)convertView.findViewById( R.id.textView_download_map)).setText( getString(R.string.status_download_no) );
				}
				if( row.isExistSatellite )
				{
					((TextView)convertView.findViewById( R.id.textView_date_download_satellite)).setText(simpleDateFormat.format(new Date( row.satelliteFile.lastModified() ))) ;
					((TextView)convertView.findViewById( R.id.textView_download_satellite)).setText( getString(R.string.status_download_yes) );
				}
				else
				{
					((TextView)convertView.findViewById( R.id.textView_date_download_satellite)).setText("") ;
					((TextView)convertView.findViewById( R.id.textView_download_satellite)).setText( getString(R.string.status_download_no) );
				}
				// Returns the same row view it was given when one was recycled.
				return convertView ;
			}
		}
		//endregion
		
		/**
		 * 判斷帳號權限，作出自動設定，例如縣市帳號則無法選擇縣市這個按鈕，設定時要將縣市自動帶入
		 * */
		private void checkPermission()
		{
			// Permission types other than CITY and TOWN leave the city button enabled and no city
			// preset.
			switch ( AccountPermission.getPermission() )
			{
				case CITY :
					button_city.setEnabled( false );
					// A city account's city comes straight from its city_code.
					selected_city_key = AccountPermission.getAccountInfo().city_code ;
					button_city.setText( MainData.CityData.get( selected_city_key ) ) ;
					break ;
				case TOWN :
					button_city.setEnabled( false );
					// A town account's city is the first character of eid, while its town is the
					// first three; for eid "ABC12" the city key is "A" and the town key "ABC".
					selected_city_key = AccountPermission.getAccountInfo().eid.substring( 0 , 1 ) ;
					button_city.setText( MainData.CityData.get( selected_city_key ) ) ;
					break ;
			}
		}
		
		/**
		 * 更新ListView的資料顯示
		 * */
		private void updateList()
		{
			// Picks one of three cases in order: an explicit town, a town account's allowed towns,
			// or every town of the city; with no city the list stays empty and the adapter is
			// cleared.
			Log.w(TAG, "updateList start");
			
			List<DownloadInfo> list = new ArrayList<DownloadInfo>() ;
			// 顯示指定鄉鎮
			if (selected_city_key != null && selected_town_key != null)
			{
				// With both keys set, exactly one row is shown, whatever the account type.
				list.add( new DownloadInfo(getActivity() ,  selected_city_key , selected_town_key) ) ;
			}
			// 鄉鎮帳號
			else if ( selected_city_key != null && AccountPermission.getPermission() == AccountPermission.PermissionType.TOWN )
			{
				// 鄉鎮帳號，列出鄰近的鄉鎮
				Map<String,String> map = MainData.TownData.get( selected_city_key ) ;
				
				// A town account sees the city's towns that appear in its near-town list, matching
				// the choices button_town_onclick offers.
				if( AccountPermission.getNearTownList().size() > 0 )
				{
					for( String i : map.keySet() )
					{
						if( AccountPermission.getNearTownList().contains(i) )
							list.add( new DownloadInfo(getActivity() ,  selected_city_key , i) ) ;
					}
				}
				else
				{
					Log.e(TAG, "near town list is empty") ;
					
					// With no near towns only the account's own town, the first three characters
					// of eid, is listed.
					String eidTownKey = AccountPermission.getAccountInfo().eid.substring(0, 3) ;
					list.add( new DownloadInfo(getActivity() ,  selected_city_key , eidTownKey ) ) ;
				}
			}
			// 顯示指定縣市的所有鄉鎮
			else if( selected_city_key != null  )
			{
				// All towns of the chosen city, one row per key of the city's map.
				Map<String,String> map = MainData.TownData.get( selected_city_key ) ;
				for( String i : map.keySet() )
					list.add( new DownloadInfo(getActivity() ,  selected_city_key , i  ) ) ;
			}
			
			// Handing over the new list replaces whatever rows were shown before.
			downloadArrayAdapter.updateData( list );
		}
		
		/**
		 * 鄉鎮是否有支援申報資料的編輯
		 * 基本帳號不開放。
		 * 鄉鎮帳號，只開放給他所認領的鄉鎮。
		 * @param item 要判斷的 {@link DownloadInfo} 資料
		 * */
		private boolean isSupportDeclareDownload( final DownloadInfo item )
		{
			// Basic accounts never get declare downloads, whatever their permission type.
			if( AccountPermission.isBasicAccount() )
				return false ;
			
			if( AccountPermission.getPermission() == AccountPermission.PermissionType.TOWN )
			{
				// A town account may only download declare data for its own town, the first three
				// characters of eid, so near towns lose the declare button.
				String eid = AccountPermission.getAccountInfo().eid.substring( 0 , 3 ) ;
				if( !item.TOWN_KEY.equals(eid) )
					return false;
			}
			
			return  true;
		}
		
		/** 下載並且同步申報資料
		 * @param isDownloadAll 是否要一次下載全部資料，包括申報資料及圖資
		 * */
		private void DownloadAndSyncDeclareData( final DownloadInfo info , final boolean isDownloadAll)
		{
			// The town whose inspect download the inspect callback cleans up: a later click on
			// another row's map buttons no longer changes it.
			downloading_town_key = info.TOWN_KEY ;
			// Declare downloads wait for an inspect sync; the dialog reports its outcome through
			// the key listener set below.
			SyncDialog syncDialog = new SyncDialog(getActivity() , SyncDialog.SyncType.Inspect ) ;
			syncDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// keyCode 為 1 表示同步成功
					if( keyCode != 1 )
					{
						// On a failed sync nothing is downloaded, including the map data requested
						// by download-all.
						Toast.makeText( getActivity() , "同步失敗，請檢查網路連線" , Toast.LENGTH_SHORT ).show() ;
					}
					else
					{
						// The declare and inspect downloads are only started when the account may
						// download declare data for this town.
						if( isSupportDeclareDownload(info) )
						{
							Toast.makeText( getActivity() , "同步成功，即將開始下載申報/勘查資料" , Toast.LENGTH_SHORT ).show() ;
							
							// 開始下載申報資料
							String fURL = info.getDeclareDownloadLink() ;
							// Town key "ABC" gives "<cache>/abc_declare.zip", which is unpacked
							// into the folder holding declareFile.
							String fPath = getActivity().getCacheDir().getAbsolutePath() + "/" + info.TOWN_KEY.toLowerCase() + "_declare.zip" ;
							String fUnZipPath = info.declareFile.getParentFile().getAbsolutePath() ;
							String fMsg = info.TOWN_NAME + "申報資料" ;
							DownloadTask downloadTask = new DownloadTask(
									getActivity() ,
									fURL ,
									fPath ,
									fUnZipPath ,
									fMsg
							) ;
							// The declare listener also reloads the main database after a
							// successful download.
							downloadTask.setOnCompleteLisenter( onDeclareCompleteLisenter ) ;
							downloadTask.start() ;
							
							// 下載同步勘查資料
							fURL = info.getInspectDownloadLink() ;
							// Inspect data is written directly to inspectFile with no unzip step.
							fPath = info.inspectFile.getAbsolutePath() ;
							Log.e(TAG, "inspectFile : " + fPath);
							fUnZipPath = null ;
							fMsg = info.TOWN_NAME + "勘查資料" ;
							downloadTask = new DownloadTask(
									getActivity() ,
									fURL ,
									fPath ,
									fUnZipPath ,
									fMsg
							) ;
							// The inspect listener drops the town's DeclareUploadSqliteHelper
							// instance using downloading_town_key, the town of the latest
							// declare or download-all.
							downloadTask.setOnCompleteLisenter( onInspectCompleteLisenter ) ;
							// Each download gets its own task and listener, so each one toasts its
							// own result.
							downloadTask.start() ;
						}
						
						// 如果需要下載全部資料
						if( isDownloadAll)
						{
							// The map downloads run whether or not declare data was allowed, so
							// download-all still fetches maps for a town without declare rights.
							String fURL , fPath , fUnZipPath , fMsg ;
							DownloadTask downloadTask ;
							// 開始下載地籍圖
							fURL = info.getLandmapDownloadLink() ;
							// Each town's land zip has its own cache path, the one a single row's
							// land download uses too, so two towns' downloads never share a file.
							fPath = getActivity().getCacheDir().getAbsolutePath() + "/" + info.TOWN_KEY.toLowerCase() + "_landmap.zip" ;
							// Land data unpacks into the declare folder, the same as a single-row
							// land download.
							fUnZipPath = info.declareFile.getParentFile().getAbsolutePath() ;
							fMsg = info.TOWN_NAME + "地籍圖" ;
							downloadTask = new DownloadTask(
									getActivity() ,
									fURL ,
									fPath ,
									fUnZipPath ,
									fMsg
							) ;
							downloadTask.setOnCompleteLisenter( onCompleteLisenter ) ;
							downloadTask.start() ;
							
							// 開始下載電子地圖
							fURL = info.getMapDownloadLink() ;
							fPath = info.mapFile.getAbsolutePath() ;
							fUnZipPath = null ;
							fMsg = info.TOWN_NAME + "電子地圖" ;
							downloadTask = new DownloadTask(
									getActivity() ,
									fURL ,
									fPath ,
									fUnZipPath ,
									fMsg
							) ;
							downloadTask.setOnCompleteLisenter( onCompleteLisenter ) ;
							downloadTask.start() ;
							
							// 開始下載航照圖
							fURL = info.getSatelliteDownloadLink() ;
							fPath = info.satelliteFile.getAbsolutePath() ;
							fUnZipPath = null ;
							fMsg = info.TOWN_NAME + "航照圖" ;
							downloadTask = new DownloadTask(
									getActivity() ,
									fURL ,
									fPath ,
									fUnZipPath ,
									fMsg
							) ;
							downloadTask.setOnCompleteLisenter( onCompleteLisenter ) ;
							downloadTask.start() ;
						}
					}
					
					// Returning false leaves the key event for the dialog's own handling.
					return false ;
				}
			});
			
			// The dialog is shown only after its listener is attached, so its result is never
			// missed.
			syncDialog.show() ;
		}
	}
