/*
 * Searches the locally stored corn declarations: when the search button is clicked and the base
 * class's input check passes, it builds a DeclareUpload2 filter from the selected period, land
 * section, number and name. It then queries the chosen town's SQLite helper and hands the
 * resulting list to the shared adapter.
 */
package tw.selnevio.mm.declmobile.search.declare;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.database.DeclareUpload2;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;

public class CornDeclareFragment extends DeclareFragment {
	
	@Override
	public void setTitle(String title) {
		// The passed title is ignored; the corn search title resource is always used.
		super.setTitle(getResources().getString(R.string.title_corn_declare_search));
	}

	//button
	View.OnClickListener button_search_onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (checkInputData()) {
				DeclareUpload2 declareUpload2 = new DeclareUpload2();
				declareUpload2.SYY = "";
				declareUpload2.SPP = "";
				declareUpload2.rndchk_syy = "";
				declareUpload2.rndchk_spp = "";
				// A four-character key is split into a three-character year and a one-character
				// period for the rotation fields, e.g. 1121 gives rndchk_syy 112 and rndchk_spp 1;
				// other lengths keep the empty defaults set above.
				if (selected_year_key != null && selected_year_key.length() == 4) {
					declareUpload2.rndchk_syy = selected_year_key.substring(0, 3);// 年
					declareUpload2.rndchk_spp = selected_year_key.substring(3);// 期別
				}
				// A three-character key fills only SYY, so the period stays empty.
				if (selected_year_key != null && selected_year_key.length() == 3) {
					declareUpload2.SYY = selected_year_key.substring(0, 3);// 年
					declareUpload2.SPP = "";
				}
				declareUpload2.DCL_LNDNO123 = ctsn.getSectionCode();// 段號
				declareUpload2.DCL_LNDNO4 = ctsn.getNumber();// 小段
				declareUpload2.DCL_DCLNAM = editText_name.getText().toString();// 姓名
				declareUpload2.RITNAM = editText_name.getText().toString();// 姓名

				declareUpload2.is_rndchk = radioButton_rndchk.isChecked() ? "Y" : "N";// 輪作
				declareUpload2.cgp1 = cgpRule();// 產銷
				
				DeclaresSqliteHelper declaresSqliteHelper = DeclaresSqliteHelper.getInstance(getActivity(), ctsn.getTownCode());
				List<DeclareUpload2> list = declaresSqliteHelper.getCornData(declareUpload2);
				declareAdapter.setDeclareUpload2(list);
			}
		}
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Corn search shows the cgp and transferReplant sections and hides the declaration type
		// selector.
		view_cgp_items.setVisibility(View.VISIBLE);
		view_transferReplant_items.setVisibility(View.VISIBLE);
		view_declare_type.setVisibility(View.GONE);
		
		button_search.setOnClickListener(button_search_onclick);
	}

}
