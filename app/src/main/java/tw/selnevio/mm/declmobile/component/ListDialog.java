/*
 * Shows a map of key-to-label entries as a tappable list in a titleless dialog. Each row is tagged
 * with its key. A tap reads that key back, stores it and notifies the registered key listener. The
 * dialog then closes, so callers read getSelectedKey or getSelectedObject from inside that
 * callback or after it. show refuses to open when there is no data and shows a toast instead.
 */
package tw.selnevio.mm.declmobile.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import tw.selnevio.mm.declmobile.R;

public class ListDialog extends Dialog {
    private static final String TAG = "ListDialog";
    public String NAME;
    private Map<String, String> items;
    /**
     * Stays null until a row is tapped; each tap overwrites it with that row's key.
     */
    private String selected_key;
    /**
     * Kept here instead of being handed to the Dialog superclass, so hardware key events never
     * reach it; it is called only from the row click handler, with keyCode 0 and a null event.
     */
    private DialogInterface.OnKeyListener onKeyListener;


    public ListDialog(@NonNull Context context, String name) {
        super(context);
        Log.w(TAG, "ListDialog");
        NAME = name;
        init();
    }

    public ListDialog(@NonNull Context context, Map<String, String> items, String name) {
        super(context);
        Log.w(TAG, "ListDialog");
        NAME = name;
        this.items = items;
        init();
    }

    /**
     * requestWindowFeature has to come before setContentView, which Android requires before
     * content is added, and updateData must come after it because it looks up the list view in
     * that layout.
     */
    private void init() {
        Log.w(TAG, "init");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);
        if (items != null) updateData(items);
    }

    /**
     * Replaces the data and builds a fresh adapter on every call; rows follow the iteration order
     * of the map's keySet.
     */
    public void updateData(@NonNull Map<String, String> items) {
        this.items = items;
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ListDialogAdapter(getContext(), 0, items));
        listView.setOnItemClickListener(onItemClickListener);
    }

    public String getSelectedKey() {
        return selected_key;
    }

    public String getSelectedObject() {
        return items.get(selected_key);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The key comes from the tag set in getView, not from position, so the click resolves
            // to the same entry the row displayed.
            String key = (String) view.getTag();
            selected_key = key;
            Log.w(TAG, "onItemClick " + position + ", key = " + key + ", name = " + items.get(key));
            if (onKeyListener != null) {
                // Fires before dismiss, so a listener calling getSelectedKey already sees the new
                // key.
                onKeyListener.onKey(ListDialog.this, 0, null);
            }
            try {
                if (isShowing()) {
                    dismiss();
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    @Override
    public void show() {
        // A null or empty map shows a toast instead of an empty dialog.
        if (items != null && items.size() > 0)
            super.show();
        else
            Toast.makeText(getContext(), "無資料", Toast.LENGTH_SHORT).show();
    }

    private class ListDialogAdapter extends ArrayAdapter {
        String[] keys;
        Map<String, String> items;

        public ListDialogAdapter(@NonNull Context context, int resource, Map<String, String> items) {
            super(context, resource);

            // Snapshot of the keys taken once; labels are still looked up in the map on every
            // getView.
            keys = items.keySet().toArray(new String[items.size()]);

            this.items = items;
            // Filling the adapter with the keys makes getCount equal keys.length; resource 0 is
            // never used, because getView inflates its own row.
            addAll(keys);
        }


        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Reuses a recycled row when one is given; the item layout's root is cast to
                // TextView, so it must be one.
                v = getLayoutInflater().inflate(R.layout.dialog_list_item, parent, false);
            }
            TextView textView = (TextView) v;
            textView.setText(items.get(keys[position]));
            textView.setTag(keys[position]);
            return v;
        }
    }
}
