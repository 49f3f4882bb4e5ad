/*
 * Runs the transfer declaration search, built like the replant one. A passing checkInputData lets
 * a click fill a DeclareUpload1 with year, period, land section code, land number and name. The
 * town's DeclaresSqliteHelper answers through getTransferData, and the adapter gets the list.
 */
package tw.selnevio.mm.declmobile.search.declare;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;

public class TransferDeclareFragment extends DeclareFragment {
    @Override
    public void setTitle(String title) {
        // Fixes the heading to the transfer search string resource; the argument is unused.
        super.setTitle(this.getResources().getString(R.string.title_transfer_declare_search));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        button_search.setOnClickListener(button_search_onclick);
    }

    View.OnClickListener button_search_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An invalid form makes the click do nothing, so no query is run.
            if(TransferDeclareFragment.this.checkInputData()) {
                DeclareUpload1 declareUpload1 = new DeclareUpload1();
                declareUpload1.SYY = "";
                declareUpload1.SPP = "";
                // 年期代碼：前三碼為年度，第四碼為期別
                if (selected_year_key != null && selected_year_key.length() == 4) {
                    // A key such as 1122 splits into SYY 112 and SPP 2.
                    declareUpload1.SYY = selected_year_key.substring(0, 3);
                    declareUpload1.SPP = selected_year_key.substring(3);
                }
                declareUpload1.DCL_LNDNO123 = TransferDeclareFragment.this.ctsn.getSectionCode();
                declareUpload1.DCL_LNDNO4 = TransferDeclareFragment.this.ctsn.getNumber();
                // The name text is read twice, into DCL_DCLNAM and RITNAM, with the same value.
                declareUpload1.DCL_DCLNAM = TransferDeclareFragment.this.editText_name.getText().toString();
                declareUpload1.RITNAM = TransferDeclareFragment.this.editText_name.getText().toString();

                List<DeclareUpload1> list =
                        DeclaresSqliteHelper.getInstance(TransferDeclareFragment.this.getActivity(),
                                        TransferDeclareFragment.this.ctsn.getTownCode())
                                .getTransferData(declareUpload1);
                TransferDeclareFragment.this.declareAdapter.setDeclareUpload1(list);
            }
        }
    };
}
