/*
 * Runs the rent declaration search. Once the inherited form passes checkInputData, a click copies
 * the year-period key, the land section code and number, the typed name and the cgpRule() result
 * into a DeclareUpload3 probe. It then asks the DeclaresSqliteHelper for the chosen land's town
 * for matching rent rows and hands the list to the shared adapter.
 */
package tw.selnevio.mm.declmobile.search.declare;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.database.DeclareUpload3;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;

public class RentDeclareFragment extends DeclareFragment {
    private final String TAG = "RentDeclareFragment";
    @Override
    public void setTitle(String title) {
        // The passed title is ignored, and the rent search string resource is always used.
        super.setTitle(this.getResources().getString(R.string.title_rent_declare_search));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the cgp inputs, whose state cgpRule() reads during a search.
        view_cgp_items.setVisibility(View.VISIBLE);

        TextView textView_name = view.findViewById(R.id.textView_name);
        // The name field is relabelled on two lines, with lessor above and lessee in parentheses.
        textView_name.setText("出租人\n(承租人)");
        button_search.setOnClickListener(button_search_onclick);
    }

    View.OnClickListener button_search_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(RentDeclareFragment.this.checkInputData()) {
                DeclareUpload3 declareUpload3 = new DeclareUpload3();
                declareUpload3.SYY = "";
                declareUpload3.SPP = "";
                // 年期代碼：前三碼為年度，第四碼為期別
                if (selected_year_key != null && selected_year_key.length() == 4) {
                    // For a key of 1121, SYY is 112 and SPP is 1; a null key or any other length
                    // leaves both empty.
                    declareUpload3.SYY = selected_year_key.substring(0, 3);
                    declareUpload3.SPP = selected_year_key.substring(3);
                }
                declareUpload3.DCL_LNDNO123 = RentDeclareFragment.this.ctsn.getSectionCode();
                declareUpload3.DCL_LNDNO4 = RentDeclareFragment.this.ctsn.getNumber();
                declareUpload3.dcl_pstnam = RentDeclareFragment.this.editText_name.getText().toString();
                declareUpload3.cgp1 = RentDeclareFragment.this.cgpRule();

                List<DeclareUpload3> list = DeclaresSqliteHelper.getInstance(RentDeclareFragment.this.getActivity(),
                                RentDeclareFragment.this.ctsn.getTownCode()).getRentData(declareUpload3);
                RentDeclareFragment.this.declareAdapter.setDeclareUpload3(list);
            }
        }
    };
}
