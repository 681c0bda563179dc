/*
 * Shows the city names passed in the "city" string-array extra below a header row, and returns the
 * tapped name to the caller under KEY_CITY with RESULT_OK before closing.
 */
package com.dalveto.xiaoquan.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.member.adapter.SelectAreaAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActvity extends BaseActivity {

	private ListView mylistView;
	private String[] mylist;
	private SelectAreaAdapter adapter;
	private List<String> list = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_arealist_layout);
		
		initView();
	}

	private void initView() {
		
		createActionBar().createLeftBtn().createMainTitle("地区");
		
		View view = View.inflate(this, R.layout.select_arealist_head_layout, null);
		mylistView = (ListView) findViewById(R.id.mylist);
		mylistView.addHeaderView(view);
		
		mylist = (String[]) getIntent().getSerializableExtra("city");
		
		// With a missing or empty array no adapter is set, so there are no rows and nothing can be
		// picked.
		if (mylist != null && mylist.length > 0) {
			for (int i = 0; i < mylist.length; i++) {
				list.add(mylist[i]);
			}
			
			adapter = new SelectAreaAdapter(this, list);
			mylistView.setAdapter(adapter);
		}
		mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if (position-1 >= 0) {
					Intent intent = new 	Intent();
					// The header shifts every row by one, so tapping position 3 returns
					// list.get(2).
					intent.putExtra("KEY_CITY", list.get(position-1));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
}
