/*
 * Shows one inspection record (a SIM) handed over through SharedData, lets the user edit its note
 * and category, attach up to ten camera photos and then save or delete it through SIMSqliteHelper.
 * Each time the fragment is shown, onHiddenChanged reloads the record, the category spinner and
 * any stored photos. Photo edits are kept only in memory in photoPathList, photoObjectMap and
 * photoDeleteStack until the send button writes the record, the photos and the deletions in that
 * order. Hiding the fragment clears that photo state. The category spinner lists database
 * categories minus a blocked set kept by BasicTypeManager, plus a trailing "自訂" entry that reveals
 * a free-text field.
 */
package tw.selnevio.mm.declmobile.search.basic;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tw.selnevio.mm.declmobile.R;
import tw.selnevio.mm.declmobile.component.SingleImageActivity;
import tw.selnevio.mm.declmobile.data.AccountPermission;
import tw.selnevio.mm.declmobile.data.MainData;
import tw.selnevio.mm.declmobile.data.MyLocation;
import tw.selnevio.mm.declmobile.data.SharedData;
import tw.selnevio.mm.declmobile.database.SIM;
import tw.selnevio.mm.declmobile.database.SIMSqliteHelper;
import tw.selnevio.mm.declmobile.database.SIM_PHOTO;
import tw.selnevio.mm.declmobile.search.SearchMainFragment;
import tw.selnevio.mm.declmobile.search.inspect.PhotoOperator;

public class AddBasicInspectFragment extends Fragment {

    //Constants
    private static final String TAG = "AddBasicInspectFragment";
    /**
     * The cap is checked against photoPathList, so photos loaded from the database count toward it
     * as well as newly taken ones.
     */
    final int MAX_IMAGE = 10;
    /**
     * Builds the timestamp prefix of each new photo file name. SimpleDateFormat is not
     * thread-safe, and this instance is only used on the UI thread in the camera click handler.
     */
    SimpleDateFormat file_time_format = new SimpleDateFormat("yyyyMMddHHmmss");

    //ScrollView
    ScrollView scrollView;

    //TextView
    TextView textView_lon, textView_lat;
    TextView textView_SECTION;
    TextView textView_LANDNO8;
    TextView textView_CREATEID;
    TextView textView_ADATE;

    //EditText
    EditText editText_CATEGORY;
    EditText editText_NOTE;

    //Button
    Button button_send;
    Button button_delete;
    Button button_cam;
    Button button_back;
    Button button_basic_type_edit;

    //Layout
    LinearLayout layout_cam_images;

    //Spinner
    Spinner spinner_CATEGORY;

    Context context;

    /**
     * Set by the camera button just before the capture intent starts, and read back in
     * onActivityResult to see whether the camera wrote a file there.
     */
    File tempPhotoFile;
    /**
     * The record being edited. A null SIM_SN marks a record not yet in the database; after a save
     * it carries a one-character prefix that the photo code strips with substring(1).
     */
    SIM currentData;
    List<String> photoPathList = new ArrayList<>();
    Map<String, SIM_PHOTO> photoObjectMap = new HashMap<>();
    /**
     * Photos removed in the UI. They are only marked deleted in the database when send is pressed,
     * and the stack is dropped if the fragment is hidden first.
     */
    List<SIM_PHOTO> photoDeleteStack = new ArrayList<>();
    /**
     * Kept so refreshPhotoLayout can inflate thumbnail rows long after onCreateView has returned.
     */
    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        //Binding view by xml file
        View root = inflater.inflate(R.layout.fragment_add_basic_inspect, container, false);

        //Menu
        root.findViewById(R.id.toolbar_imgbtn_drawer)
                .setOnClickListener(SearchMainFragment.getInstance().drawer_btn_onclick);

        textView_lon = root.findViewById(R.id.textView_lon);
        textView_lat = root.findViewById(R.id.textView_lat);
        textView_SECTION = root.findViewById(R.id.textView_SECTION);
        textView_LANDNO8 = root.findViewById(R.id.textView_LANDNO8);
        textView_CREATEID = root.findViewById(R.id.textView_CREATEID);
        textView_ADATE = root.findViewById(R.id.textView_ADATE);


        editText_NOTE = root.findViewById(R.id.editText_NOTE);
        editText_CATEGORY = root.findViewById(R.id.editText_CATEGORY);

        spinner_CATEGORY = root.findViewById(R.id.spinner_CATEGORY);

        button_cam = root.findViewById(R.id.button_cam);
        button_send = root.findViewById(R.id.button_send);
        button_delete = root.findViewById(R.id.button_delete);
        button_back = root.findViewById(R.id.button_back);
        button_basic_type_edit = root.findViewById(R.id.button_basic_type_edit);

        layout_cam_images = root.findViewById(R.id.layout_cam_image);

        button_back.setOnClickListener(button_back_onclick);
        button_send.setOnClickListener(button_send_onclick);
        button_delete.setOnClickListener(button_delete_onclick);
        button_cam.setOnClickListener(button_cam_onclick);
        button_basic_type_edit.setOnClickListener(button_basic_type_edit_onclick);

        //Default
        editText_CATEGORY.setVisibility(View.GONE);
        scrollView = root.findViewById(R.id.scrollView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context stays null until this point, and onHiddenChanged uses it as a guard, so a
        // visibility change that arrives before the view exists loads nothing.
        context = getActivity();
        //Run onHiddenChanged to load the data into the views.
        if (!isHidden()) {
            // The first show does not trigger onHiddenChanged, so it is called by hand here to
            // fill the views.
            onHiddenChanged(isHidden());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (context != null) {
            if (!hidden) {
                //Reset Scroll view
                scrollView.scrollTo(0, 0);
                // The caller must put the SIM under the key "DATA" in this bundle before showing
                // the fragment; with no bundle the views keep whatever they showed last.
                Bundle data = SharedData.FragmentBundle.get("FRAG_ADD_BASIC_INSPECT");
                if (data != null) {
                    //Get data from Bundle
                    SIM object = (SIM) data.getSerializable("DATA");

                    currentData = object;
                    // A null serial number means the record has never been saved, which decides
                    // between the add and edit paths here and in the send handler.
                    boolean isNewSimData = currentData.SIM_SN == null;
                    SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                    textView_ADATE.setText(date_format.format(object.ADATE));
                    textView_CREATEID.setText(object.CREATEID);
                    textView_LANDNO8.setText(object.LANDNO8);
                    textView_SECTION.setText(object.getDisplaySection());

                    textView_lat.setText(object.LAT + "");
                    textView_lon.setText(object.LON + "");

                    // The adapter is rebuilt on every show so that changes to the blocked list or
                    // the category table are picked up; the trailing "自訂" item is always last.
                    editText_CATEGORY.setText("");
                    List<String> item = getAllowCategoryList();
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, item);
                    spinner_CATEGORY.setAdapter(dataAdapter);
                    spinner_CATEGORY.setOnItemSelectedListener(onItemSelectedListener);
                    // New records start with blank fields and no delete button. Their photo state
                    // is already empty because hiding the fragment clears it.
                    if (isNewSimData) {
                        editText_CATEGORY.setText("");
                        editText_NOTE.setText("");
                        button_delete.setVisibility(View.GONE);
                    } else {
                        editText_NOTE.setText(object.NOTE);
                        // indexOf returns -1 when the stored category is blocked or no longer in
                        // the list. It is then shown as "自訂" with its text, so a save keeps it.
                        int position = item.indexOf(object.GATEGORY);
                        if (position < 0) {
                            // Example: categories [A, B, C] with B blocked give [A, C, 自訂]; a
                            // stored category B gives indexOf -1, so position becomes 2 and B is
                            // put into the free-text field.
                            position = item.size() - 1;
                            editText_CATEGORY.setText(object.GATEGORY);
                        }
                        spinner_CATEGORY.setSelection(position);
                        // Delete is offered only when isNewData reports true for the loaded
                        // record; otherwise it stays hidden.
                        button_delete.setVisibility(object.isNewData() ? View.VISIBLE : View.GONE);

                        Log.w(TAG, "Load database image");
                        // Photos are stored under the serial number without its first character,
                        // so the prefix is dropped whenever isNewData or isEditedData is true,
                        // matching the substring(1) used when the photos were saved.
                        String SIM_SN = object.isNewData() || object.isEditedData() ? object.SIM_SN.substring(1) : object.SIM_SN;
                        List<SIM_PHOTO> photos = SIMSqliteHelper.getInstance(getActivity(), AccountPermission.getAccountInfo().createid).
                                getSimPhoto(SIM_SN);
                        photoObjectMap.clear();
                        photoPathList.clear();
                        for (SIM_PHOTO photo : photos) {
                            String url = "";
                            // A photo file still in the local folder is shown from disk; otherwise
                            // its online link for the record's SECTION is used. Whichever URL is
                            // chosen becomes the key tying the row to its SIM_PHOTO.
                            if (new File(MainData.PHOTO_FOLDER + photo.PICPATH).exists()) {
                                url = "file://" + MainData.PHOTO_FOLDER + photo.PICPATH;
                            } else {
                                url = photo.getOnLineLink(currentData.SECTION);
                            }
                            photoPathList.add(url);
                            photoObjectMap.put(url, photo);
                        }
                        // Rebuilds the thumbnails from photoPathList; the maps were cleared just
                        // above, so photos from an earlier record are not carried over.
                        refreshPhotoLayout();
                    }
                }

            }
        }
        // The photo state is cleared whenever the fragment is hidden, so the next record starts
        // empty and photo deletions left with back are dropped.
        if (hidden) {
            // Clearing on hide also means a photo taken but not sent stays as a file on disk
            // without any database row from this screen.
            photoObjectMap.clear();
            photoPathList.clear();
            photoDeleteStack.clear();
            layout_cam_images.removeAllViews();
        }
    }

    /**
     * Returns the categories from the database in their stored order with every blocked name
     * removed, then appends "自訂". An empty or null blocked set leaves the list unchanged apart
     * from that entry.
     */
    private List<String> getAllowCategoryList() {
        List<String> allItem = SIMSqliteHelper.getInstance(getActivity(), AccountPermission.getAccountInfo().createid).getCategoryList();

        //Get black list and remove it
        Set<String> blackList = BasicTypeManager.getManager(getActivity()).getBlockedList();
        if (null != blackList && blackList.size() > 0) {
            for (String s: blackList) {
                allItem.remove(s);
            }
        }

        // The custom entry must stay last, because onHiddenChanged falls back to index size()-1
        // for a category that is not in the list.
        allItem.add("自訂");
        return allItem;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w(TAG, "onActivityResult");
        // The fragment's own hashCode serves as the request code, so only results from the capture
        // intent started in the camera handler are handled.
        if (requestCode == this.hashCode()) {
            // Success is judged by whether the target file exists, not by resultCode, so a
            // cancelled capture that wrote no file is only logged.
            if (tempPhotoFile.exists()) {
                String url = "file://" + tempPhotoFile.getAbsolutePath();
                photoPathList.add(url);

                SIM_PHOTO photo = new SIM_PHOTO();
                photo.PHOTO_DATE = new Date();
                photo.PICPATH = tempPhotoFile.getName();
                Location location = MyLocation.getLocation();
                if (null != location) {
                    photo.LAT = location.getLatitude();
                    photo.LON = location.getLongitude();
                }
                photoObjectMap.put(url, photo);
                // The file is resized in place after its SIM_PHOTO is built from the file name,
                // current time and last known location; refreshPhotoLayout then reloads it without
                // cache.
                PhotoOperator.resizeImageFile(tempPhotoFile);
                refreshPhotoLayout();
            } else {
                Log.e(TAG, "didn't take photo");
            }

        } else {
            Log.d(TAG, "different request code");
        }
    }

    /**
     * Copies the form into currentData, adds or edits the record, stores photos that are local
     * files, marks removed photos deleted, and closes the screen on success. Photo rows are
     * written even when the record save returned false.
     */
    View.OnClickListener button_send_onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Must be read before the serial number is assigned below, since that assignment makes
            // it non-null.
            boolean isNewSimData = currentData.SIM_SN == null;
            //Setting NOTE
            currentData.NOTE = editText_NOTE.getText().toString().replace("'", "");
            //Setting CATEGORY
            if (editText_CATEGORY.getVisibility() == View.VISIBLE) {
                // The text field is visible only while "自訂" is selected, so its content replaces
                // the spinner value in that case alone.
                currentData.GATEGORY = editText_CATEGORY.getText().toString();
            } else {
                currentData.GATEGORY = (String) spinner_CATEGORY.getSelectedItem();
            }
            boolean result = false;
            if (isNewSimData) {
                //New data, create SIM_SN from ADATE and CREATEID
                SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss");
                // Example: a record with CREATEID A01 gets "*", the 14-digit ADATE timestamp, "_"
                // and A01. The leading "*" is the character later stripped for photo rows.
                currentData.SIM_SN = "*" + date_format.format(currentData.ADATE) + "_" + currentData.CREATEID;
                SIMSqliteHelper helper = SIMSqliteHelper.getInstance(getActivity(), AccountPermission.getAccountInfo().createid);
                result = helper.addSimData(currentData);
            } else {
                if (!(currentData.isNewData() || currentData.isEditedData())) {
                    // A record loaded from the server gets a "$" prefix on its first edit; records
                    // already prefixed keep theirs, so the prefix is never doubled.
                    currentData.SIM_SN = "$" + currentData.SIM_SN;
                }
                SIMSqliteHelper helper = SIMSqliteHelper.getInstance(getActivity(), AccountPermission.getAccountInfo().createid);
                result = helper.editSimData(currentData);
            }
            //Save photo
            for (String url : photoPathList) {
                // Only entries that resolve to an existing local file are linked to the saved
                // serial number, stored and stamped with SECTION and LANDNO8 text; online photos
                // are left as they are.
                File file = new File(url.replace("file://", ""));
                if (file.exists()){
                    photoObjectMap.get(url).SIM_SN = currentData.SIM_SN.substring(1);
                    SIMSqliteHelper.getInstance(getActivity(), AccountPermission.getAccountInfo().createid).addSimPhoto(photoObjectMap.get(url));
                    try {
                        PhotoOperator.WriteSimImageText(file, photoObjectMap.get(url), currentData.SECTION, textView_LANDNO8.getText().toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            //Delete photo
            for (SIM_PHOTO photo : photoDeleteStack) {
                // Deletions are applied by file name after the additions, using the SIM_PHOTO
                // objects collected by the thumbnail delete buttons.
                SIMSqliteHelper.getInstance(getActivity(), AccountPermission.getAccountInfo().createid).markDeletePhotoByName(photo.PICPATH);
            }


            if (result) {
                Toast.makeText(getActivity(), "編輯勘查成功", Toast.LENGTH_LONG).show();
                // Going back hides this fragment, which clears the photo state before the search
                // list is refreshed.
                button_back.performClick();
                BasicInspectFragment.refreshSearchResult();
            } else {
                Toast.makeText(getActivity(), "新增勘查失敗", Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * Shows the free-text category field only while the "自訂" entry is selected; the send handler
     * relies on that visibility to choose its source.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (parent.getItemAtPosition(position).equals("自訂")) {
                editText_CATEGORY.setVisibility(View.VISIBLE);
            } else {
                editText_CATEGORY.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    View.OnClickListener button_back_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchMainFragment.getInstance().showBackFragment();
        }
    };
    View.OnClickListener button_delete_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation first, then deletes the record and its photo rows using the
            // full serial number, prefix included. The photo deletion runs whatever the record
            // deletion returns.
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_menu_delete)
                    .setMessage("是否確定刪除資料？")
                    .setNegativeButton("否", null)
                    .setPositiveButton( "是", new DialogInterface.OnClickListener()  {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.w(TAG, "Start delete data");
                            SIMSqliteHelper helper = SIMSqliteHelper.getInstance(getActivity(), AccountPermission.getAccountInfo().createid);
                            boolean result = helper.deleteSimData(currentData.SIM_SN);
                            helper.deleteSimPhotoBySN(currentData.SIM_SN);
                            if (result) {
                                Toast.makeText(getActivity(), "刪除成功", Toast.LENGTH_LONG).show();
                                button_back.callOnClick();
                                BasicInspectFragment.refreshSearchResult();
                            } else {
                                Toast.makeText(getActivity(), "刪除失敗", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .create()
                    .show();
        }
    };

    View.OnClickListener button_cam_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.w(TAG, "camera button click");
            Date current_date = new Date();
            // Refuses a new capture once ten URLs are listed, counting both stored and new photos.
            if (photoPathList.size() >= MAX_IMAGE) {
                Toast.makeText(getActivity(), "已達照片數量上限", Toast.LENGTH_LONG).show();
            } else {
                // New photos are named from the current time, SECTION and LANDNO8 and written
                // straight into the shared photo folder, so two captures in the same second for
                // one parcel would share a file name.
                String filePath = file_time_format.format(current_date) + "_" + currentData.SECTION + "_" + currentData.LANDNO8 + ".jpg";
                String newPath = MainData.PHOTO_FOLDER + filePath;
                tempPhotoFile = new File(newPath);
                Log.w(TAG, "new path --> " + newPath);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
                    startActivityForResult(intent, AddBasicInspectFragment.this.hashCode());
                } else {
                    // Android 7.0+ needs a content:// URI from the FileProvider
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(
                                    context, context.getPackageName() + ".fileprovider",
                                    tempPhotoFile));
                    startActivityForResult(intent, AddBasicInspectFragment.this.hashCode());
                }
            }
        }
    };

    View.OnClickListener camImageOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "camImageOnClick, " + v.getTag());
            Intent intent = new Intent(context, SingleImageActivity.class);
            // The tag set in refreshPhotoLayout is the photo's URL, which SingleImageActivity
            // receives under "URL".
            intent.putExtra("URL", v.getTag().toString());
            startActivity(intent);
        }
    };

    View.OnClickListener button_delete_cam_image_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.w(TAG, "delete image, " + v.getTag());

            // The delete button's tag is the row's URL, so indexOf finds its slot. The SIM_PHOTO
            // is stacked for deletion on send, and the list and map entries are removed now.
            int position = photoPathList.indexOf(v.getTag());
            String url = photoPathList.get(position);
            photoDeleteStack.add(photoObjectMap.get(url));
            photoPathList.remove(position);
            photoObjectMap.remove(url);

            refreshPhotoLayout();
        }
    };



    /**
     * Rebuilds every thumbnail row from photoPathList, tagging both the image and its delete
     * button with the URL so the click handlers can find the entry.
     */
    private void refreshPhotoLayout() {
        Log.w(TAG, "refreshPhotoLayout");
        layout_cam_images.removeAllViews();
        for (String url : photoPathList) {
            Log.d(TAG, url);
            View cam_image = inflater.inflate(R.layout.view_inspect_cam_image, layout_cam_images, false);
            Button btn_delete = cam_image.findViewById(R.id.button_cam_img_delete);
            btn_delete.setTag(url);
            btn_delete.setOnClickListener(button_delete_cam_image_onclick);

            ImageView imageView = cam_image.findViewById(R.id.imageView_cam);
            imageView.setTag(url);
            imageView.setOnClickListener(camImageOnClick);
            // Local files skip Picasso's memory and network caches so a resized or rewritten file
            // at the same path shows its current content; online links use the caches.
            if (url.contains("file:")) {
                Log.w(TAG, "load without cache");
                Picasso.with(context)
                        .load(url)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imageView);
            } else {
                Picasso.with(context)
                        .load(url)
                        .into(imageView);
            }
            layout_cam_images.addView(cam_image);
        }
    }


    /**
     * Opens a checklist of all database categories with unblocked ones ticked. Done turns the
     * unticked names into the new blocked set, saves it, and rebuilds the spinner from the
     * filtered list.
     */
    View.OnClickListener button_basic_type_edit_onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.w(TAG, "button_basic_type_edit_onclick");
            //Setup black list
            Set<String> blackList = BasicTypeManager.getManager(getActivity()).getBlockedList();
            //Get category list
            final List<String> listItems = SIMSqliteHelper.getInstance(getActivity(), AccountPermission.getAccountInfo().createid).getCategoryList();
            int item_count = listItems.size();
            // With no categories there is nothing to show, so the dialog is skipped and the user
            // is told.
            if (item_count == 0) {
                Log.e(TAG, "empty category");
                Toast.makeText(getActivity(), "類別清單為空白", Toast.LENGTH_LONG).show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("請勾選要顯示的類別");
            // A null blocked set from the manager means every category starts ticked.
            final boolean[] checkedItems = new boolean[item_count];
            if (blackList != null) {
                for (int i = 0; i < listItems.size(); i++) {
                    checkedItems[i] = !blackList.contains(listItems.get(i));
                }
            } else {
                for (int i = 0; i < item_count; i++) {
                    checkedItems[i] = true;
                }
            }
            // AlertDialog writes each tick into checkedItems itself, so this listener only logs;
            // the Done button reads the array afterwards.
            builder.setMultiChoiceItems(listItems.toArray(new String[listItems.size()]), checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                // indexSelected is the index of the clicked item
                @Override
                public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                    Log.d(TAG, "Position: " + indexSelected + " Value: " + listItems.get(indexSelected) + " State: " + (isChecked ? "checked" : "unchecked"));

                }
            });
            builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    //Save black list
                    Set<String> blackList = new HashSet<String>();
                    for (int i = 0; i < checkedItems.length; i++) {
                        if (!checkedItems[i]) {
                            //If won't show, add to black list.
                            blackList.add(listItems.get(i));
                        }
                    }
                    // Replaces the stored blocked set completely. Example: with [A, B, C] and only
                    // B unticked, the set becomes {B} and the spinner shows [A, C, 自訂].
                    BasicTypeManager.getManager(getActivity()).setBlockedList(blackList);
                    List<String> item = getAllowCategoryList();
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, item);
                    // Setting a new adapter drops the earlier selection, so the category has to be
                    // picked again before sending.
                    spinner_CATEGORY.setAdapter(dataAdapter);
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            });

            builder.create().show();
        }
    };

}
