/*
 * Runs the transfer-replant declaration search, which adds spot-check and measure filters to the
 * shared form. After checkInputData passes, a click builds a DeclareUpload4 from the year key,
 * land section code and number, name, spot-check radio button, the declare-type button's tag and
 * cgpRule(). It then queries getTransferReplantData on the town's DeclaresSqliteHelper and gives
 * the list to the adapter.
 */
package tw.selnevio.mm.declmobile.search.declare;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.database.DeclareUpload4;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;

public class TransferReplantDeclareFragment extends DeclareFragment {
    private final String TAG = "TransferReplantDeclare";
    @Override
    public void setTitle(String title) {
        // The given title is replaced by the transfer-replant search string resource.
        super.setTitle(this.getResources().getString(R.string.title_transfer_replant_declare_search));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reveals the transfer-replant inputs and, below them, the cgp inputs read by cgpRule().
        view_transferReplant_items.setVisibility(View.VISIBLE);

        view_cgp_items.setVisibility(View.VISIBLE);
        TextView textView_year_or_crop = rootView.findViewById(R.id.textView_year_or_crop);
        // The year label also names crop, on a second line.
        textView_year_or_crop.setText("年次\n作物");

        button_search.setOnClickListener(button_search_onclick);


    }

    View.OnClickListener button_search_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label is computed before validation, so the log line is written even when
            // checkInputData fails.
            String isRndChk = radioButton_rndchk.isChecked() ? "抽查" : "全部";
            Log.e(TAG, isRndChk);
            if(TransferReplantDeclareFragment.this.checkInputData()) {
                DeclareUpload4 declareUpload4 = new DeclareUpload4();
                declareUpload4.SYY = "";
                declareUpload4.SPP = "";

                declareUpload4.RNDCHK_SYY = "";
                declareUpload4.RNDCHK_SPP = "";
                // 四碼為抽查年期（年度+期別），三碼僅為年度
                if (selected_year_key != null && selected_year_key.length() == 4) {
                    // For 1121, only RNDCHK_SYY 112 and RNDCHK_SPP 1 are set; for 112, only SYY
                    // 112; a null key or any other length leaves all four fields empty.
                    declareUpload4.RNDCHK_SYY = selected_year_key.substring(0, 3);
                    declareUpload4.RNDCHK_SPP = selected_year_key.substring(3);
                }
                if (selected_year_key != null && selected_year_key.length() == 3) {
                    declareUpload4.SYY = selected_year_key.substring(0, 3);
                    declareUpload4.SPP = "";
                }

                declareUpload4.DCL_LNDNO123 = TransferReplantDeclareFragment.this.ctsn.getSectionCode();
                declareUpload4.DCL_LNDNO4 = TransferReplantDeclareFragment.this.ctsn.getNumber();
                declareUpload4.DCL_DCLNAM = TransferReplantDeclareFragment.this.editText_name.getText().toString();
                declareUpload4.RITNAM = TransferReplantDeclareFragment.this.editText_name.getText().toString();

                // Spot-check mode is sent as Y when the radio button is checked and N otherwise.
                declareUpload4.IS_RNDCHK = radioButton_rndchk.isChecked() ? "Y":"N"; //Y,N

                // A tag of AH or AX is copied into MEASURES, and AH2 becomes MEASURES AH with
                // RES_STATUS B. A null or other tag leaves both fields as DeclareUpload4 sets
                // them.
                if(button_select_declare_type.getTag() !=null) {
                    if (button_select_declare_type.getTag().equals("AH") ||
                            button_select_declare_type.getTag().equals("AX")) {
                        declareUpload4.MEASURES = (String) button_select_declare_type.getTag();
                    } else if(button_select_declare_type.getTag().equals("AH2")) {
                        declareUpload4.MEASURES = "AH";
                        declareUpload4.RES_STATUS = "B";
                    }
                }
                // The cgp rule is taken from the cgp inputs made visible in onViewCreated.
                declareUpload4.cgp1 = TransferReplantDeclareFragment.this.cgpRule();

                List<DeclareUpload4> list =
                        DeclaresSqliteHelper.getInstance(
                                TransferReplantDeclareFragment.this.getActivity(),
                                        TransferReplantDeclareFragment.this.ctsn.getTownCode())
                                .getTransferReplantData(declareUpload4);
                TransferReplantDeclareFragment.this.declareAdapter.setDeclareUpload4(list);
            }
        }
    };
}
