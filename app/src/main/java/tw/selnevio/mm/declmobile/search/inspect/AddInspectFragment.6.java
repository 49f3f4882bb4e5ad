package tw.selnevio.mm.declmobile.search.inspect;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.database.DeclareUpload;
import tw.selnevio.mm.declmobile.database.DeclareUpload1;
import tw.selnevio.mm.declmobile.database.DeclareUpload2;
import tw.selnevio.mm.declmobile.database.DeclareUpload3;
import tw.selnevio.mm.declmobile.database.DeclareUpload4;
import tw.selnevio.mm.declmobile.database.DeclaresSqliteHelper;

public class AddInspectFragment extends Fragment {

	enum dcl_type {
		CROP(1),
		TRANSFER(2),
		CORN(3),
		REPLANT(4),
		RENT(5);

		private int value;

		private dcl_type(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	DeclareUpload orignalUploadData;
	Object data;
	LinearLayout layout_cam_images;
	Context context;
	LayoutInflater inflater;
	File tempPhotoFile;
	dcl_type m_dcl_type;

	// crop
	Button button_RICE_RES, button_RICE_RES_DCP;
	CheckBox checkBox_is_punish_CROP;
	// transfer
	Button button_res_status_transfer;

	// replant_crop
	TextView textView_SYY, textView_DCL_LNDNO123;

	// switchers
	View search_add_inspect_corn, search_add_inspect_rent,
			search_add_inspect_replant, search_add_inspect_crop,
			search_add_inspect_transfer;

	List<String> photoPathList = new ArrayList<>();
	List<String> photoNameList = new ArrayList<>();

	View.OnClickListener camImageOnClick;
	View.OnClickListener button_delete_cam_image_onclick;

	/**
	 * Picks the upload record type from DCL_TYPE and stores it in data. A type 2 or 4 record with
	 * a non-empty chgcd becomes a DeclareUpload4. Otherwise types 1, 2 and 4 become
	 * DeclareUpload1, type 3 becomes DeclareUpload2, and every other type becomes DeclareUpload3.
	 */
	private void transferData() {
		DeclaresSqliteHelper db = null;
		if (orignalUploadData.chgcd != null
				&& orignalUploadData.chgcd.isEmpty() == false
				&& (orignalUploadData.DCL_TYPE.equals("2") || orignalUploadData.DCL_TYPE
						.equals("4"))) {
			DeclareUpload4 transUploadData = new DeclareUpload4();
			transUploadData.SPP = this.orignalUploadData.SPP;
			transUploadData.SYY = this.orignalUploadData.SYY;
			transUploadData.PT_ID = this.orignalUploadData.PT_ID;
			transUploadData.EID = this.orignalUploadData.EID;
			transUploadData.DCL_PSTID = this.orignalUploadData.DCL_PSTID;
			transUploadData.DCL_OPID = this.orignalUploadData.DCL_OPID;
			transUploadData.DCL_LNDNO = this.orignalUploadData.DCL_LNDNO;
			transUploadData.DCL_LNDNO7 = this.orignalUploadData.DCL_LNDNO7;
			transUploadData.CROP = this.orignalUploadData.chgcd;

			// fall back to the land number prefix when no database matches the EID prefix
			db = DeclaresSqliteHelper.getInstance(context,
					this.orignalUploadData.EID.substring(0, 3).toUpperCase());
			if (db == null) {
				db = DeclaresSqliteHelper
						.getInstance(context,
								this.orignalUploadData.DCL_LNDNO.substring(0, 3)
										.toUpperCase());
			}

			// The lookup returns a new object that replaces transUploadData, so it must run after
			// the key fields above are set.
			transUploadData = db.getDeclareUpload4ByKey(transUploadData);

			data = transUploadData;

		} else if (orignalUploadData.DCL_TYPE.equals("1")
				|| orignalUploadData.DCL_TYPE.equals("2")
				|| orignalUploadData.DCL_TYPE.equals("4")) {
			DeclareUpload1 uploadData12 = new DeclareUpload1();
			uploadData12.SPP = this.orignalUploadData.SPP;
			uploadData12.SYY = this.orignalUploadData.SYY;
			uploadData12.PT_ID = this.orignalUploadData.PT_ID;
			uploadData12.EID = this.orignalUploadData.EID;
			uploadData12.DCL_PSTID = this.orignalUploadData.DCL_PSTID;
			uploadData12.DCL_OPID = this.orignalUploadData.DCL_OPID;
			uploadData12.DCL_LNDNO = this.orignalUploadData.DCL_LNDNO;
			uploadData12.DCL_LNDNO7 = this.orignalUploadData.DCL_LNDNO7;

			db = DeclaresSqliteHelper.getInstance(context,
					this.orignalUploadData.EID.substring(0, 3).toUpperCase());
			if (db == null) {
				db = DeclaresSqliteHelper
						.getInstance(context,
								this.orignalUploadData.DCL_LNDNO.substring(0, 3)
										.toUpperCase());
			}
			// The fields copied below are set after the lookup on purpose, so the values on the
			// screen replace what the database returned.
			uploadData12 = db.getDeclareUpload1ByKey(uploadData12);
			uploadData12.DCL_LNDNO123 = this.orignalUploadData.DCL_LNDNO123;
			uploadData12.DCL_LNDNO4 = this.orignalUploadData.DCL_LNDNO4;
			uploadData12.DCL_RCEARA = this.orignalUploadData.DCL_RCEARA;
			uploadData12.DCL_RCEARA2 = this.orignalUploadData.DCL_RCEARA2;
			uploadData12.DCL_RCEARA3 = this.orignalUploadData.DCL_RCEARA3;
			uploadData12.RICE_RES_DCP = this.orignalUploadData.RICE_RES_DCP;
			uploadData12.RICE_RES_OTHER = this.orignalUploadData.RICE_RES_OTHER;
			uploadData12.DCL_LNDCHRA = this.orignalUploadData.DCL_LNDCHRA;
			uploadData12.DCL_LNDAREA = this.orignalUploadData.DCL_LNDAREA;
			uploadData12.RICE_RES = this.orignalUploadData.RICE_RES;
			uploadData12.SAFETY_CHECK = this.orignalUploadData.SAFETY_CHECK;
			uploadData12.DCL_CHGA1 = this.orignalUploadData.DCL_CHGA1;
			uploadData12.DCL_CHGA2 = this.orignalUploadData.DCL_CHGA2;
			uploadData12.DCL_CHGA3 = this.orignalUploadData.DCL_CHGA3;
			uploadData12.ORG1 = this.orignalUploadData.ORG1;
			uploadData12.ORG2 = this.orignalUploadData.ORG2;
			uploadData12.ORG3 = this.orignalUploadData.ORG3;
			uploadData12.RES_DCP = this.orignalUploadData.RES_DCP;
			uploadData12.DCL_CHGCD1 = this.orignalUploadData.DCL_CHGCD1;
			uploadData12.DCL_CHGCD2 = this.orignalUploadData.DCL_CHGCD2;
			uploadData12.DCL_CHGCD3 = this.orignalUploadData.DCL_CHGCD3;
			uploadData12.RES = this.orignalUploadData.RES;

			data = uploadData12;
		} else if (orignalUploadData.DCL_TYPE.equals("3")) {
			DeclareUpload2 uploadData3 = new DeclareUpload2();
			uploadData3.SPP = this.orignalUploadData.SPP;
			uploadData3.SYY = this.orignalUploadData.SYY;
			uploadData3.PT_ID = this.orignalUploadData.PT_ID;
			uploadData3.EID = this.orignalUploadData.EID;
			uploadData3.DCL_PSTID = this.orignalUploadData.DCL_PSTID;
			uploadData3.DCL_OPID = this.orignalUploadData.DCL_OPID;
			uploadData3.DCL_LNDNO = this.orignalUploadData.DCL_LNDNO;
			uploadData3.DCL_LNDNO7 = this.orignalUploadData.DCL_LNDNO7;

			db = DeclaresSqliteHelper.getInstance(context,
					this.orignalUploadData.EID.substring(0, 3).toUpperCase());
			if (db == null) {
				db = DeclaresSqliteHelper
						.getInstance(context,
								this.orignalUploadData.DCL_LNDNO.substring(0, 3)
										.toUpperCase());
			}
			uploadData3 = db.getDeclareUpload2ByKey(uploadData3);
			uploadData3.DCL_LNDNO123 = this.orignalUploadData.DCL_LNDNO123;
			uploadData3.DCL_LNDNO4 = this.orignalUploadData.DCL_LNDNO4;
			
			// Type 3 takes its values from the _002 fields of the original record, not from the
			// unsuffixed fields.
			uploadData3.DCL_CHGA1 = this.orignalUploadData.DCL_CHGA1_002;
			uploadData3.RES_DCP = this.orignalUploadData.RES_DCP_002;
			uploadData3.RES_OTHER = this.orignalUploadData.RES_OTHER_002;
			uploadData3.DCL_LNDCHRA = this.orignalUploadData.DCL_LNDCHRA_002;
			uploadData3.DCL_LNDAREA = this.orignalUploadData.DCL_LNDAREA_002;
			uploadData3.DCL_CHGCD1 = this.orignalUploadData.DCL_CHGCD1_002;
			uploadData3.RES = this.orignalUploadData.RES_002;

			data = uploadData3;
		} 
		else {

			DeclareUpload3 uploadData20 = new DeclareUpload3();
			uploadData20.SPP = this.orignalUploadData.SPP;
			uploadData20.SYY = this.orignalUploadData.SYY;
			uploadData20.PT_ID = this.orignalUploadData.PT_ID;
			uploadData20.EID = this.orignalUploadData.EID;
			uploadData20.DCL_PSTID = this.orignalUploadData.DCL_PSTID;
			uploadData20.dcl_opid = this.orignalUploadData.DCL_OPID;
			uploadData20.DCL_LNDNO123 = this.orignalUploadData.DCL_LNDNO123;
			uploadData20.DCL_LNDNO4 = this.orignalUploadData.DCL_LNDNO4;

			// This branch tries the prefixes in the reverse order: DCL_LNDNO123 first, then EID.
			db = DeclaresSqliteHelper.getInstance(context,
					this.orignalUploadData.DCL_LNDNO123.substring(0, 3).toUpperCase());
			if (db == null) {
				db = DeclaresSqliteHelper
						.getInstance(context,
								this.orignalUploadData.EID.substring(0, 3)
										.toUpperCase());
			}
			uploadData20 = db.getDeclareUpload3ByKey(uploadData20);
			// The r_ fields are copied only after the lookup, so they replace the stored values.
			uploadData20.pass = this.orignalUploadData.r_pass;
			uploadData20.dcl_chga = this.orignalUploadData.r_dcl_chga;
			uploadData20.reason = this.orignalUploadData.r_reason;
			uploadData20.safety_check = this.orignalUploadData.r_safety_check;

			data = uploadData20;
		}
	}

	/**
	 * An unknown or null code shows the prompt text and sets an empty tag. Callers can tell
	 * "nothing selected" by the empty tag, not by the button text.
	 */
	private void setButtonTextAndTag(Button button,
			Map<String, String> namedValueMap, String codeValue) {
		if (namedValueMap == null || codeValue == null
				|| namedValueMap.get(codeValue) == null) {
			button.setText("請選擇");
			button.setTag("");
		} else {
			button.setText(namedValueMap.get(codeValue));
			button.setTag(codeValue);
		}
	}

	/**
	 * Every section is hidden first, so only the section for the given type stays visible.
	 */
	private void showAddView(dcl_type type) {
		search_add_inspect_crop.setVisibility(View.GONE);
		search_add_inspect_transfer.setVisibility(View.GONE);
		search_add_inspect_corn.setVisibility(View.GONE);
		search_add_inspect_replant.setVisibility(View.GONE);
		search_add_inspect_rent.setVisibility(View.GONE);

		switch (type) {
		case CROP:
			search_add_inspect_crop.setVisibility(View.VISIBLE);
			break;
		case TRANSFER:
			search_add_inspect_transfer.setVisibility(View.VISIBLE);
			break;
		case CORN:
			search_add_inspect_corn.setVisibility(View.VISIBLE);
			break;
		case REPLANT:
			search_add_inspect_replant.setVisibility(View.VISIBLE);
			break;
		case RENT:
			search_add_inspect_rent.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.w("AddInspectFragment", "onActivityResult");
		// The camera request uses this fragment's hashCode as its request code, so results for
		// other requests are ignored. An existing file counts as a photo taken, and the result
		// code is not checked.
		if (requestCode == this.hashCode()) {
			if (tempPhotoFile.exists()) {
				photoPathList.add("file://" + tempPhotoFile.getAbsolutePath());
				photoNameList.add(tempPhotoFile.getName());
				// The file is resized in place after its path is recorded. The layout refresh
				// comes last so it loads the resized file.
				PhotoOperator.resizeImageFile(tempPhotoFile);
				this.refreshPhotoLayout();
			} else {
				Log.e("AddInspectFragment", "didn't take photo");
			}
		} else {
			Log.d("AddInspectFragment", "different request code");
		}
	}

	private void refreshPhotoLayout() {
		Log.w("AddInspectFragment", "refreshPhotoLayout");
		// The whole list is rebuilt from photoPathList each time, so the list is the only source
		// of which photos are shown.
		layout_cam_images.removeAllViews();
		for (String path : photoPathList) {
			Log.d("AddInspectFragment", path);
			View v = inflater.inflate(R.layout.view_inspect_cam_image,
					layout_cam_images, false);
			Button button_cam_img_delete = (Button) v
					.findViewById(R.id.button_cam_img_delete);
			// Both the delete button and the image carry the path as their tag, so the shared
			// listeners can tell which photo was clicked.
			button_cam_img_delete.setTag(path);
			button_cam_img_delete.setOnClickListener(button_delete_cam_image_onclick);

			ImageView imageView_cam = (ImageView) v
					.findViewById(R.id.imageView_cam);
			imageView_cam.setTag(path);
			imageView_cam.setOnClickListener(camImageOnClick);
			// Local files skip the memory and network caches. A resized file at the same path
			// would otherwise show a stale cached image.
			if(path.contains("file:")){
				Log.w("AddInspectFragment", "load without cache");
				Picasso.with(this.context).load(path).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView_cam);
			}else{
				Picasso.with(this.context).load(path).into(imageView_cam);
			}

			layout_cam_images.addView(v);
		}
	}
	
	// return false for error input value
	private boolean checkAllType() {
		Log.e("AddInspectFragment", "checkAllType, m_dcl_type = " + m_dcl_type);
		// TRANSFER and REPLANT first fill in derived values, then validate, then compute a result
		// rule. An empty rule counts as invalid input. A failed check clears any earlier rule
		// result.
		switch (m_dcl_type) {
		case CROP:
			return this.checkCropInputData();
		case TRANSFER:
			boolean checkResult = false;
			this.autoUpdateValueTransfer();
			checkResult = this.checkTransferInputData();
			if (checkResult) {
				String ruleResult = this.setResRuleTransfer();
				if (ruleResult.length() == 0) {
					Toast.makeText(this.context, "無符合之核定結果", Toast.LENGTH_LONG)
							.show();
					return false;
				}
				return true;
			} else {
				this.clearResRuleTransfer();
				return false;
			}
		case CORN:
			return this.checkCornInputData();
		case REPLANT:
			// checkResult is declared in the TRANSFER case, and that declaration is visible here
			// because both cases share the switch block.
			checkResult = false;
			this.autoUpdateValueReplant();
			checkResult = this.checkReplantInputData();
			if (checkResult) {
				String ruleResult = this.setResRuleReplant();
				if (ruleResult.length() == 0) {
					Toast.makeText(this.context, "無符合之核定結果", Toast.LENGTH_LONG)
							.show();
					return false;
				}
				return true;
			} else {
				this.clearResRuleReplant();
				return false;
			}
		case RENT:
			return this.checkRentInputData();
		default:
			return false;
		}
	}
	
	
	// crop update
	private void updateCropPunish() { // 作物違規與否
		// The tag must be a non-null String, since switching on a null String throws.
		String resStatus = (String) button_RICE_RES_DCP.getTag();
		switch (resStatus) {
		case "\u518d\u751f\u7a3b":
		case "\u505c\u704c\u4f11\u8015":
			checkBox_is_punish_CROP.setChecked(false);
			checkBox_is_punish_CROP.setEnabled(false);
			break;
		case "\u672a\u7a2e\u690d":
		case "\u7a2e\u690d\u5176\u5b83\u77ed\u671f\u4f5c\u7269":
			checkBox_is_punish_CROP.setChecked(true);
			checkBox_is_punish_CROP.setEnabled(false);
			break;
		// Other statuses leave the checked state as it is. The box is enabled only when the
		// RICE_RES button text is not the pass label. It is never disabled here.
		default:
			if (!button_RICE_RES
					.getText().toString().equals("合格"))
				checkBox_is_punish_CROP.setEnabled(true);
			break;
		}
	}

	// return empty map if not found
	private Map<String, String> getFilteredCrop(String cropCode) {
		// kind stays empty unless data is a DeclareUpload1 or a DeclareUpload4. With an empty
		// kind, no branch below matches and the empty map is returned.
		String kind = "";
		if(data instanceof DeclareUpload1){
			kind = ((DeclareUpload1) data).chgcd1_type;
		}
		if(data instanceof DeclareUpload4){
			kind = ((DeclareUpload4) data).DCL_KIND; 
		}
		// A crop code with no group returns an empty map, whatever the kind.
		String group = MainData.CropGroupMapping.get(cropCode);
		// A TreeMap keeps entries sorted by code. Where groups overlap, a later putAll replaces an
		// earlier entry with the same code.
		Map<String, String> filteredCrop = new TreeMap<String, String>();
		if (group == null) {
			return filteredCrop;
		}
		if (kind.equals("03")) {
			// Kind 03 needs a site status to be chosen first. Without one, the user gets a toast
			// and an empty map.
			if (this.button_res_status_transfer.getTag() == null) {
				Toast.makeText(context, "請先選擇現地勘查情形",Toast.LENGTH_LONG).show();
				return filteredCrop;
			}
			String resStatus = this.button_res_status_transfer.getTag().toString();
			switch (resStatus) {
			case "U" :
				if (group.equals("H") || group.equals("K")) {
					filteredCrop.putAll(MainData.CropGroupData.get("H"));
					filteredCrop.putAll(MainData.CropGroupData.get("I"));
					filteredCrop.putAll(MainData.CropGroupData.get("J"));
					filteredCrop.putAll(MainData.CropGroupData.get("K"));
				} else if (group.equals("I") || group.equals("J")) {
					filteredCrop.putAll(MainData.CropGroupData.get("I"));
					filteredCrop.putAll(MainData.CropGroupData.get("J"));
				} else {
					filteredCrop.putAll(MainData.CropGroupData.get("H"));
					filteredCrop.putAll(MainData.CropGroupData.get("K"));
				}
				break;
			case "C" :
				filteredCrop.putAll(MainData.CropGroupData.get("I"));
				filteredCrop.putAll(MainData.CropGroupData.get("J"));
				break;
			case "T" :
			case "H" :
				// This keeps only the current crop. If the code has no entry in CropData, the
				// value is null.
				filteredCrop.put(cropCode, MainData.CropData.get(cropCode));
				break;
			default :
				if (group.equals("I") || group.equals("J")) {
					filteredCrop.putAll(MainData.CropGroupData.get("I"));
					filteredCrop.putAll(MainData.CropGroupData.get("J"));
				} else {
					filteredCrop.putAll(MainData.CropGroupData.get("H"));
					filteredCrop.putAll(MainData.CropGroupData.get("K"));
				}
			}
		
		}
		else if (kind.equals("02")) {
			filteredCrop.put(cropCode, MainData.CropData.get(cropCode));
		}
		else if (kind.equals("01") ) {
			switch (group) {
			case "S":
				filteredCrop.putAll(MainData.CropGroupData.get("S"));
				filteredCrop.putAll(MainData.CropGroupData.get("T"));
				break;
			case "L":
			case "P":
				filteredCrop.putAll(MainData.CropGroupData.get("L"));
				filteredCrop.putAll(MainData.CropGroupData.get("P"));
				break;
			case "I":
				filteredCrop.putAll(MainData.CropGroupData.get("I"));
				filteredCrop.putAll(MainData.CropGroupData.get("J"));
				break;
			case "J":
				filteredCrop.putAll(MainData.CropGroupData.get("J"));
				filteredCrop.putAll(MainData.CropGroupData.get("I"));
				break;
			case "N":
			case "C":
			case "T":
				// Here the map held in MainData is returned itself, not copied. A caller that
				// changes the result changes that shared map.
				filteredCrop = MainData.CropGroupData.get(group);
				break;
			case "H":
			case "K":
				filteredCrop.putAll(MainData.CropGroupData.get("H"));
				filteredCrop.putAll(MainData.CropGroupData.get("I"));
				filteredCrop.putAll(MainData.CropGroupData.get("J"));
				filteredCrop.putAll(MainData.CropGroupData.get("K"));
				break;
			case "O":
				// Group O depends on the year shown and the first character of DCL_LNDNO123, which
				// must not be empty.
				filteredCrop = MainData.getCrop_O_GroupData(
						this.textView_SYY.getText().toString(), this.textView_DCL_LNDNO123
								.getText().toString().substring(0, 1)
								.toUpperCase());
				break;
			default:
				filteredCrop.put(cropCode, MainData.CropData.get(cropCode));
			}
		}

		return filteredCrop;
	}

}
