package com.galtelin.sokoban;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class SkinListPreference extends ListPreference {

	String entryValues[];
	Context context;

	public SkinListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Built-in skin keys come first in resource order, then the names of listed skins that report
	 * valid. Invalid skins are nulled out so the second loop skips them.
	 */
	@Override
	public CharSequence[] getEntryValues() {
		Context context = getContext();
		String[] builtin = context.getResources().getStringArray(R.array.preferences_skin_entry_key_array);
		int totalSkinCount = builtin.length;
		Skin[] skins = Skin.listSkins(context);
		for (int i = 0; i < skins.length; i++)
			if (skins[i].isValid())
				totalSkinCount++;
			else
				skins[i] = null;

		String skinList[] = new String[totalSkinCount];
		int nextNonNull = 0;
		for (int i = 0; i < skinList.length; i++)
			if (i < builtin.length)
				skinList[i] = builtin[i];
			else {
				// This cannot run past the end: exactly as many non-null skins remain as slots
				// left after the built-ins.
				while (skins[nextNonNull] == null)
					nextNonNull++;
				skinList[i] = skins[nextNonNull++].getName();
			}

		return skinList;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// If the stored value matches no entry, the first item is preselected.
		int checkedItem = 0;
		entryValues = (String[]) getEntryValues();
		SkinListAdapter listAdapter = new SkinListAdapter(this, context);
		for (int i = 0; i < entryValues.length; i++)
			if (entryValues[i].equals(getValue()))
				checkedItem = i;

		builder.setSingleChoiceItems(listAdapter, checkedItem,
				new SkinSelectListener(this));
		// A null label leaves the dialog without a positive button.
		builder.setPositiveButton(null, null);
	}
}
