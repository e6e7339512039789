/*
 * Shows a titled list dialog of either ages or genders, chosen by dialogType, and passes the
 * tapped item to the target fragment. Type 1 fills the list with the strings "13" to "100", type 2
 * fills it with the two gender strings from resources, and any other type leaves it empty. The
 * caller must set a target fragment that implements SingleSelectListener. A tap calls setAgeGender
 * with the type and the item text, and the tap handler does not close the dialog.
 */
package com.synoto.icouch.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.icouch.adapter.CustomSingleSelectAdapter;
import com.synoto.icouch.interfaces.SingleSelectListener;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.quadator.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogSingleSelectItem extends DialogFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "DialogProfileSettings :";
    private SharedPreferences sharedPref;
    private Typeface typeface;
    private int dialogType;
    private String dialogTitle;
    /**
     * Cleared before each fill, so a view created again does not append a second copy of the
     * items.
     */
    private List<String> arrObj = new ArrayList<String>();

    /**
     * A single entry point sets the type and title used by onCreate.
     */
    public static DialogSingleSelectItem newInstance(int dialogType, String dialogTitle) {
        DialogSingleSelectItem fragment = new DialogSingleSelectItem();
        // Type and title go in the arguments, so a fragment the system recreates keeps them.
        Bundle args = new Bundle();
        args.putInt("DialogType", dialogType);
        args.putString("DialogTitle", dialogTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        dialogType = getArguments().getInt("DialogType");
        dialogTitle = getArguments().getString("DialogTitle");
        typeface = CustomFont.get(getActivity());
        sharedPref = getActivity().getSharedPreferences(
                "QuadatorSharedPref", Context.MODE_PRIVATE);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.dialog_single_select_item, container,false);
            TextView txtTitle = (TextView) view.findViewById(R.id.txt_dialog_title);
            txtTitle.setTypeface(typeface);
            txtTitle.setText(dialogTitle);
            ListView lvSingleSelect = (ListView) view.findViewById(R.id.lv_single_select);

            if (dialogType == 1) {
                arrObj.clear();
                // The range 13 to 100 inclusive gives 88 entries, so position 0 is age 13 and
                // position 87 is age 100.
                for (int i = 13; i <= 100; i++) {
                    arrObj.add("" + i);
                }
                Log.e(TAG, "ArrayAge arrObj : "+arrObj.size());
            } else if (dialogType == 2) {
                String[] arrGender = {getResources().getString(R.string.gender_male),getResources().getString(R.string.gender_female)};

                arrObj.clear();
                arrObj.addAll(Arrays.asList(arrGender));
                Log.e(TAG, "ArrayGender arrObj : "+arrObj.size());
            }

            ArrayAdapter<String> adapter = new CustomSingleSelectAdapter(getActivity(), arrObj);
            lvSingleSelect.setAdapter(adapter);
            lvSingleSelect.setOnItemClickListener(this);

            // Scrolls to position 12, which in the age list is "25" (13 + 12).
            lvSingleSelect.setSelection(12);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Only clicks from the list view reach setAgeGender; clicks from any other view fall
            // to default and do nothing.
            switch (parent.getId()) {
                case R.id.lv_single_select:
                    try{
                    	// The text is the item as shown, for example "25" or the gender string. If
                    	// the target fragment is missing or is not a SingleSelectListener, the
                    	// cast or call throws, and the inner catch logs it.
                    	String strSelected = parent.getItemAtPosition(position).toString();
                        ((SingleSelectListener)getTargetFragment()).setAgeGender(dialogType,strSelected);
                    }catch(Exception e){
                    	Log.e(TAG, e);
                    }
                    break;

                default:
                    break;

            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }
};
