/*
 * Searches the locally stored crop declarations: on a search click that passes the base class's
 * input check, it builds a DeclareUpload1 filter from the selected period, land section, number
 * and name. It then queries the SQLite helper for the chosen town and gives the list to the shared
 * adapter.
 */
package tw.selnevio.mm.declmobile.search.declare;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;

public class CropDeclareFragment extends DeclareFragment {
	
	private final String TAG = "CropDeclareFragment";
	
	@Override
	public void setTitle(String title) {
		// Ignores the passed title and always uses the crop search title resource.
		super.setTitle(getResources().getString(R.string.title_crop_declare_search));
	}

	//button
	View.OnClickListener button_search_onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (checkInputData()) {
				DeclareUpload1 declareUpload1 = new DeclareUpload1();
				declareUpload1.SYY = "";//年
				declareUpload1.SPP = "";
				// Only a four-character key sets both fields, e.g. 1121 gives SYY 112 and SPP 1;
				// any other key leaves both empty.
				if (selected_year_key != null && selected_year_key.length() == 4) {
					declareUpload1.SYY = selected_year_key.substring(0, 3);//年
					declareUpload1.SPP = selected_year_key.substring(3);//期別
				}
				declareUpload1.DCL_LNDNO123 = ctsn.getSectionCode();// 段號
				declareUpload1.DCL_LNDNO4 = ctsn.getNumber();// 小段
				declareUpload1.DCL_DCLNAM = editText_name.getText().toString();// 姓名
				declareUpload1.RITNAM = editText_name.getText().toString();// 姓名

				DeclaresSqliteHelper declaresSqliteHelper = DeclaresSqliteHelper.getInstance(getActivity(), ctsn.getTownCode());
				List<DeclareUpload1> list = declaresSqliteHelper.getCropData(declareUpload1);
				declareAdapter.setDeclareUpload1(list);
			}
		}
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		button_search.setOnClickListener(button_search_onclick);
	}

}
