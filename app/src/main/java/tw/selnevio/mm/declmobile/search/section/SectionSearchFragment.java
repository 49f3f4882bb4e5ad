/*
 * Builds a search screen where the user picks a section and a land number, counts the matching
 * declaration records of six kinds, and opens the detail list for a kind that has at least one
 * match. onCreateView wires the selection controller, the buttons and the result rows. The search
 * button shows a progress dialog and starts a worker thread that runs updateResults. updateResults
 * fills the shared result lists, then posts the counts back to the UI thread and dismisses the
 * dialog. The row handler reads those same lists, so a row only opens after a search has filled
 * its list with at least one record. The locate, navigation and route-record buttons hand the
 * current selection to map actions.
 */
package tw.selnevio.mm.declmobile.search.section;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.data.MyUtility;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclareUpload2;
import tw.selnevio.mm.declmobile.database.DeclareUpload3;
import tw.selnevio.mm.declmobile.database.DeclareUpload4;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;
import tw.selnevio.mm.declmobile.map.MapMainFragment;
import tw.selnevio.mm.declmobile.search.Controller_CityTownSectionNumber;
import tw.selnevio.mm.declmobile.search.MapButtonAction;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;

public class SectionSearchFragment extends Fragment
{
	private final String TAG = SectionSearchFragment.class.getSimpleName();
	
	/**
	 * Holds the chosen city, town, section and number; every handler reads the selection from here
	 * instead of from views.
	 */
	Controller_CityTownSectionNumber ctsn;
	Button button_search;
	Button button_locate;
	Button button_gps_record;
	Button button_navi;
	
	LinearLayout layout_section_results;
	TextView textView_count_crop;
	TextView textView_count_transfer;
	TextView textView_count_corn;
	TextView textView_count_replant;
	TextView textView_count_transfer_replant;
	TextView textView_count_rent;

	/**
	 * Result lists are written by updateResults on the worker thread and read by rowOnclick; each
	 * is null before a search finishes or after one aborts.
	 */
	List<DeclareUpload1> dataCrop;
	List<DeclareUpload1> dataTransfer;
	List<DeclareUpload2> dataCorn;
	List<DeclareUpload1> dataReplant;
	List<DeclareUpload4> dataTransferReplant;
	List<DeclareUpload3> dataRent;

	Handler handler = new Handler();
	/**
	 * Created by the search click and dismissed by whichever exit updateResults takes.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_section_search, container, false);
		// The drawer button reuses the click handler owned by the parent search fragment's
		// singleton.
		rootView.findViewById(R.id.toolbar_imgbtn_drawer).setOnClickListener(SearchMainFragment.getInstance().drawer_btn_onclick);
		
		// HAS_DATA is passed as the controller's filter type for the pickers bound to this root
		// view.
		ctsn = new Controller_CityTownSectionNumber(getActivity(), rootView, Controller_CityTownSectionNumber.FilterType.HAS_DATA);

		button_search = (Button) rootView.findViewById(R.id.button_search);
		button_locate = (Button) rootView.findViewById(R.id.button_locate);
		button_gps_record = (Button) rootView.findViewById(R.id.button_gps_record);
	    button_navi = (Button) rootView.findViewById(R.id.button_navi);

		button_search.setOnClickListener(button_search_onclick);
	    button_locate.setOnClickListener(button_locate_onclick);
		button_navi.setOnClickListener(button_navi_onclick);
		button_gps_record.setOnClickListener(button_gps_record_onclick);

		layout_section_results = (LinearLayout) rootView.findViewById(R.id.layout_section_results);

		textView_count_crop	= (TextView) rootView.findViewById(R.id.textView_count_crop);
		textView_count_transfer	= (TextView) rootView.findViewById(R.id.textView_count_transfer);
		textView_count_corn = (TextView) rootView.findViewById(R.id.textView_count_corn);
		textView_count_replant = (TextView) rootView.findViewById(R.id.textView_count_replant);
		textView_count_rent = (TextView) rootView.findViewById(R.id.textView_count_rent);
		textView_count_transfer_replant = (TextView) rootView.findViewById(R.id.textView_count_transfer_replant);

		// All six rows share one listener, which tells them apart by view id.
		rootView.findViewById(R.id.view_row_crop).setOnClickListener(rowOnclick);
		rootView.findViewById(R.id.view_row_transfer).setOnClickListener(rowOnclick);
		rootView.findViewById(R.id.view_row_corn).setOnClickListener(rowOnclick);
		rootView.findViewById(R.id.view_row_replant).setOnClickListener(rowOnclick);
		rootView.findViewById(R.id.view_row_transfer_replant).setOnClickListener(rowOnclick);
		rootView.findViewById(R.id.view_row_rent).setOnClickListener(rowOnclick);

		// Each row is shown only when the account permission for its kind allows it; transfer and
		// replant are then hidden unconditionally.
		rootView.findViewById(R.id.view_row_crop).setVisibility(AccountPermission.isSupportCrop() ? View.VISIBLE:View.GONE);
		rootView.findViewById(R.id.view_row_corn).setVisibility(AccountPermission.isSupportCorn() ? View.VISIBLE:View.GONE);
		rootView.findViewById(R.id.view_row_transfer_replant).setVisibility(AccountPermission.isSupportTransferReplant() ? View.VISIBLE :View.GONE);
		rootView.findViewById(R.id.view_row_rent).setVisibility(AccountPermission.isSupportRent() ? View.VISIBLE:View.GONE);

		// disable them
		rootView.findViewById(R.id.view_row_transfer).setVisibility(View.GONE);
		rootView.findViewById(R.id.view_row_replant).setVisibility(View.GONE);

		return rootView;
	}
	
	/**
	 * Expects townCode to have at least three characters, or substring throws; its first character
	 * becomes the city code, its first three the town code, and the whole string the section code.
	 */
	public void showWithData(String townCode, String number) {
		ctsn.setNumber(number);
		ctsn.setCityCode(townCode.substring(0, 1));
		ctsn.setTownCode(townCode.substring(0, 3));
		ctsn.setSectionCode(townCode);
		// The search is triggered by a programmatic click 500 ms later, so the result path matches
		// a manual search.
		button_search.postDelayed(new Runnable() {
			@Override
			public void run() {
				button_search.callOnClick();
			}
		}, 500);
	}
	
	private View.OnClickListener button_search_onclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The dialog is shown on the UI thread before the query starts, because updateResults
			// dismisses it when it finishes.
			progressDialog = ProgressDialog.show(getActivity(), "申報資料", "查詢中...");
			Thread t1 = new Thread(new Runnable() {
				@Override
				public void run() {
					updateResults();
				}
			});
			t1.start();
		}
	};

	private View.OnClickListener button_locate_onclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Locating needs a section code; without one only a toast is shown.
			if (ctsn.getSectionCode() != null) {
				String number = ctsn.getNumber();
				number = checkNumber(number);
				if (number == null)
					return;
				// The period value is built from the current date: for example, in August 2024,
				// 2024 - 1911 gives "113" and month 8 gives "2", so "1132" is passed.
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				
				String sYear = String.valueOf(year - 1911);
				String sPeriod = String.valueOf(month >= 7 ? 2 : 1);
				MapMainFragment.getInstance().switchWithData(
		        		ctsn.getSectionCode(), number, sYear + sPeriod);
			} else {
				Toast.makeText(getActivity(), "請檢查輸入資料", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private View.OnClickListener button_navi_onclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The number is normalized the same way as for locating; a null result stops here
			// after checkNumber has shown its toast.
			String number = ctsn.getNumber();
			number = checkNumber(number);
			if (number == null)
				return;
			MapButtonAction action = new MapButtonAction(getActivity(), ctsn.getSectionCode(), number, null);
			// The navigation handler is called directly with a null dialog and index 0 instead of
			// being attached to a dialog.
			action.onNaviClick.onClick(null, 0);
		}
	};

	private View.OnClickListener button_gps_record_onclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Route recording needs no selection, so every location argument is null.
			MapButtonAction action = new MapButtonAction(getActivity(), null, null, null);
			action.onRecordRouteClick.onClick(null, 0);
		}
	};

	/**
	 * Pads a short number to four digits and appends "0000", for example "12" becomes "00120000".
	 * Numbers longer than four characters are returned unchanged. A short value that does not
	 * parse, including the empty string, shows a toast and returns null.
	 */
	String checkNumber(String number) {
		if (number.length() <= 4) {
            try {
                number = String.format("%04d", Integer.parseInt(number)) + "0000";
            } catch (Exception e) {
                Toast.makeText(getActivity(), "請檢查地號", Toast.LENGTH_SHORT).show();
                return null;
            }
		}

		return number;
	}

	/**
	 * update results
	 */
	private void updateResults() {
		// Held from the start: this runs on a worker thread, which may end after the screen
		// has left its activity.
		final Activity activity = getActivity();
		// Clearing the lists first makes the rows report no data if this search aborts below.
		dataCorn = null;
		dataCrop = null;
		dataTransfer = null;
		dataReplant = null;
		dataTransferReplant = null;
		dataRent = null;

		DeclareUpload1 data1 = new DeclareUpload1();
		DeclareUpload2 data2 = new DeclareUpload2();
		DeclareUpload3 data3 = new DeclareUpload3();
		DeclareUpload4 data4 = new DeclareUpload4();

		// Without a section the search stops, and the dialog must still be dismissed on the UI
		// thread.
		if (ctsn.getSectionCode() == null) {
			MyUtility.ToastNow(activity, "請檢查輸入資料");
			activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception from dismissing the dialog is ignored.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                }
            });
			return;
		} else {
			// One query object serves the crop, transfer and replant lookups; only the section and
			// number are filled, the other fields are set to empty strings.
			data1.SYY = "";
			data1.SPP = "";
			data1.DCL_LNDNO123 = ctsn.getSectionCode();
			data1.DCL_LNDNO4 = ctsn.getNumber();
			data1.DCL_DCLNAM = "";
		}

		// The helper instance is keyed by town code; a null helper ends the search with a toast
		// and dismisses the dialog.
		DeclaresSqliteHelper helper = DeclaresSqliteHelper.getInstance(activity, ctsn.getTownCode());
		if (helper == null) {
			MyUtility.ToastNow(activity, "未下載申報資料");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                }
            });
			return;
		}
		dataCrop = helper.getCropData(data1);
		dataTransfer = helper.getTransferData(data1);
		dataReplant = helper.getReplantData(data1);

		// The corn lookup takes its own record type with three extra fields, which are also set to
		// empty strings.
		data2.SYY = "";
		data2.SPP = "";
		data2.DCL_LNDNO123 = ctsn.getSectionCode();
		data2.DCL_LNDNO4 = ctsn.getNumber();
		data2.DCL_DCLNAM = "";
        data2.is_rndchk = "";
        data2.rndchk_spp = "";
        data2.rndchk_syy = "";
		dataCorn = helper.getCornData(data2);

		// The rent lookup uses a third record type, with its own name field set empty.
		data3.SYY = "";
		data3.SPP = "";
		data3.DCL_LNDNO123 = ctsn.getSectionCode();
		data3.DCL_LNDNO4 = ctsn.getNumber();
		data3.dcl_pstnam = "";
		dataRent = helper.getRentData(data3);

		data4.SYY = "";
		data4.SPP = "";
		data4.RNDCHK_SYY = "";
		data4.RNDCHK_SPP = "";
		data4.DCL_LNDNO123 = ctsn.getSectionCode();
		data4.DCL_LNDNO4 = ctsn.getNumber();
		data4.DCL_DCLNAM = "";
		// The transfer-replant count combines two lookups that differ only in MEASURES, "AH" and
		// then "AX", so the row shows their total.
		data4.MEASURES = "AH";
		data4.IS_RNDCHK = "";
		dataTransferReplant = helper.getTransferReplantData(data4);

        data4.MEASURES = "AX";
        dataTransferReplant.addAll(helper.getTransferReplantData(data4));

		// The views can be changed only on the UI thread, so the counts and the dialog dismissal
		// are posted there once all queries have returned.
		activity.runOnUiThread(new Runnable()
		{
		    @Override
		    public void run()
		    {
		    	textView_count_crop	.setText("" + dataCrop.size());
		    	textView_count_transfer	.setText("" + dataTransfer.size());
		    	textView_count_corn .setText("" + dataCorn.size());
		    	textView_count_replant	.setText("" + dataReplant.size());
		    	textView_count_transfer_replant.setText("" + dataTransferReplant.size());
		    	textView_count_rent .setText("" + dataRent.size());

				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {

				}
		    }
		});
	}
	
	View.OnClickListener rowOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The bundle carries the raw number from the controller, not the padded form from
			// checkNumber.
			Bundle bundle = new Bundle();
			bundle.putString("CITY", ctsn.getCityCode());
			bundle.putString("TOWN", ctsn.getTownCode());
			bundle.putString("SECTION", ctsn.getSectionCode());
			bundle.putString("NUMBER", ctsn.getNumber());
			boolean isNotFound = false;
			// A row opens its detail fragment by name only when its list holds at least one
			// record; an empty or null list, or an unknown id, ends in the not-found toast.
			switch (view.getId()) {
			case R.id.view_row_crop:
				if (dataCrop == null || dataCrop.size() <= 0)
					isNotFound = true;
				else
					SearchMainFragment.getInstance().showFragment("FRAG_CROP_DECLARE_MAIN", bundle);
				break;
			case R.id.view_row_transfer:
				if (dataTransfer == null || dataTransfer.size() <= 0)
					isNotFound = true;
				else 
					SearchMainFragment.getInstance().showFragment("FRAG_TRANSFER_DECLARE_MAIN", bundle);
				break;
			case R.id.view_row_corn:
				if (dataCorn == null || dataCorn.size() <= 0)
					isNotFound = true;
				else 
					SearchMainFragment.getInstance().showFragment("FRAG_CORN_DECLARE_MAIN", bundle);
				break;
			case R.id.view_row_replant:
				if (dataReplant == null || dataReplant.size() <= 0)
					isNotFound = true;
				else 
					SearchMainFragment.getInstance().showFragment("FRAG_REPLANT_DECLARE_MAIN", bundle);
				break;
			case R.id.view_row_transfer_replant:
				if (dataTransferReplant == null || dataTransferReplant.size() <= 0)
					isNotFound = true;
				else 
					SearchMainFragment.getInstance().showFragment("FRAG_TRANSFER_REPLANT_DECLARE_MAIN", bundle);
				break;
			case R.id.view_row_rent:
				if (dataRent == null || dataRent.size() <= 0)
					isNotFound = true;
				else 
					SearchMainFragment.getInstance().showFragment("FRAG_RENT_DECLARE_MAIN", bundle);
				break;
			default:
				isNotFound = true;
				break;
			}
			if (isNotFound)
				Toast.makeText(getActivity(), "查無資料，請重新設定查詢條件", Toast.LENGTH_SHORT).show();
		}
	};
}
