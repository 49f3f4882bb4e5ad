/*
 * Runs the replant declaration search. After checkInputData passes, a click fills a DeclareUpload1
 * probe with the year-period key, the land section code and number and the typed name. It queries
 * the town's DeclaresSqliteHelper through getReplantData and replaces the adapter's list with the
 * result.
 */
package tw.selnevio.mm.declmobile.search.declare;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;

public class ReplantDeclareFragment extends DeclareFragment {
    private final String TAG = "ReplantDeclareFragment";
    @Override
    public void setTitle(String title) {
        // Whatever title is passed in, the replant search string resource is shown.
        super.setTitle(this.getResources().getString(R.string.title_replant_declare_search));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener field is set when the fragment is built and is attached here, after the
        // parent's setup.
        button_search.setOnClickListener(button_search_onclick);
    }

    View.OnClickListener button_search_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(ReplantDeclareFragment.this.checkInputData()) {
                DeclareUpload1 declareUpload1 = new DeclareUpload1();
                // These empty defaults mean a null or non-four-character year key searches with
                // empty year and period strings instead of null.
                declareUpload1.SYY = "";
                declareUpload1.SPP = "";
                // 年期代碼：前三碼為年度，第四碼為期別
                if (selected_year_key != null && selected_year_key.length() == 4) {
                    declareUpload1.SYY = selected_year_key.substring(0, 3);
                    declareUpload1.SPP = selected_year_key.substring(3);
                }
                declareUpload1.DCL_LNDNO123 = ReplantDeclareFragment.this.ctsn.getSectionCode();
                declareUpload1.DCL_LNDNO4 = ReplantDeclareFragment.this.ctsn.getNumber();
                declareUpload1.DCL_DCLNAM = ReplantDeclareFragment.this.editText_name.getText().toString();
                // The one name field fills both the declarant name and RITNAM, so one typed name
                // serves as both criteria.
                declareUpload1.RITNAM = ReplantDeclareFragment.this.editText_name.getText().toString();

                List<DeclareUpload1> list =
                        DeclaresSqliteHelper.getInstance(ReplantDeclareFragment.this.getActivity(),
                                        ReplantDeclareFragment.this.ctsn.getTownCode())
                                .getReplantData(declareUpload1);
                ReplantDeclareFragment.this.declareAdapter.setDeclareUpload1(list);
            }
        }
    };
}
