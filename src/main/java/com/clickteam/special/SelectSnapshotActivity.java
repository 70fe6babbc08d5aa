/*
 * Builds its screen in code as a single list, with one row per snapshot in the order the caller
 * sent them, and answers with the tapped row's snapshot.
 */
package com.clickteam.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the snapshots of the extra "snapshotmetaList" (the versions in a conflict) and finishes
 * with the one picked in "snapshotmeta", handing back "conflictId" and "retrycount" as given.
 */
public class SelectSnapshotActivity extends Activity {
	private ArrayList<SnapshotMetadata> snapshots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must send this extra, because a null list would make the size call below
		// throw.
		snapshots = getIntent().getParcelableArrayListExtra("snapshotmetaList");

		ArrayList<String> rows = new ArrayList<String>(snapshots.size());
		for (SnapshotMetadata meta : snapshots) {
			// A row holds the description, a line break and the last-modified time, which is in
			// milliseconds as Date expects, shown in the device's default date and time format.
			rows.add(meta.getDescription() + "\n"
					+ DateFormat.getDateTimeInstance().format(new Date(meta.getLastModifiedTimestamp())));
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// The position indexes snapshots directly, because the rows were built from that
				// list in the same order.
				result.putExtra("snapshotmeta", snapshots.get(position));
				result.putExtra("conflictId", getIntent().getStringExtra("conflictId"));
				// A request without a retry count is answered with 0.
				result.putExtra("retrycount", getIntent().getIntExtra("retrycount", 0));
				setResult(RESULT_OK, result);
				finish();
			}
		});
		setContentView(list);
	}
}
